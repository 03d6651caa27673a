package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of the list titles and dialog tips; the lists recolour a title by its read state.
 */
public class XRTextView extends TextView {

	public XRTextView(Context context) {
		super(context);
	}

	public XRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setXRTextColor(int color) {
		setTextColor(color);
	}
}
