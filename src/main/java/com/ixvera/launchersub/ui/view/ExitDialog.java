package com.ixvera.launchersub.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * Dialog built from a layout and a theme. The content view and window size are set here, so
 * callers can find its views before show().
 */
public class ExitDialog extends Dialog {

	/**
	 * @param width  window width in px
	 * @param height window height in px, or -2 for WRAP_CONTENT
	 */
	public ExitDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}
}
