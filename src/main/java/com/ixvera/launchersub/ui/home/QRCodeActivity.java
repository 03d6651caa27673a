/*
 * Builds its whole screen in code with no layout file: a single TextView fills the window and
 * shows the down_add string, centred.
 */
package com.ixvera.launchersub.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ixvera.launchersub.R;

/**
 * The quick bar's download entry: shows where this app can be downloaded.
 */
public class QRCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView addressTv = new TextView(this);
		addressTv.setText(R.string.down_add);
		// Sized in sp, so the text follows the user's font-scale setting.
		addressTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		addressTv.setGravity(Gravity.CENTER);
		setContentView(addressTv);
	}
}
