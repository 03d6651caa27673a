package com.ixvera.launchersub.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvera.launchersub.R;

/**
 * The settings' share row: hands this app's name and download address to the platform's share
 * chooser, then closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.down_add));
		startActivity(Intent.createChooser(intent, getString(R.string._share)));
		finish();
	}
}
