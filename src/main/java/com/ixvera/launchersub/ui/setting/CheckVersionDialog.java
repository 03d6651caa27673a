/*
 * Shows the update prompt as an untitled activity in a system alert window whose width is the
 * screen width less 40 dp. Both dialog buttons report to this activity's onClick.
 */
package com.ixvera.launchersub.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ImageUtil;

/**
 * 
 * 版本更新提示框
 * 
 */
public class CheckVersionDialog extends Activity implements View.OnClickListener {
	public static final String UPDATE_ENTITY_KEY = "update_entity_key";
	private TextView mContentTV;
	private TextView mVersionTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// TYPE_SYSTEM_ALERT places the window above other apps and needs the system alert window
		// permission.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setContentView(R.layout.activity_dialog_layout);
		update();
		mVersionTV = (TextView) findViewById(R.id.version_tv);
		mContentTV = (TextView) findViewById(R.id.dialog_content);
		findViewById(R.id.dialog_ensure_btn).setOnClickListener(this);
		findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void update() {
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// For example, a screen 1080 px wide, where dip2px returns 120 for 40 dp, gives a window
		// 960 px wide.
		int w = DeviceInfo.getWidth(this) - ImageUtil.dip2px(this, 40);
		params.width = w;
		getWindow().setAttributes(params);
	}
}
