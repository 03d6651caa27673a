/*
 * Shows the disclaimer screen with a titled header whose left button sends clicks to this
 * activity, and any click handled here leaves the screen through back navigation.
 */
package com.ixvera.launchersub.app.family.login;

import android.os.Bundle;
import android.view.View;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HeadControll;

/**
 * 申明
 */
public class DisclaimerActivity extends BaseActivity {
	private HeadControll mHeadControll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);
		mHeadControll = (HeadControll) findViewById(R.id.disclaimer_head_controll);
		mHeadControll.setLeftTitle("免责声明");
		mHeadControll.setLeftBtnClickAndIcon(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		onBackPressed();
	}

}
