/*
 * Two checkboxes act as a single choice that is stored as the "speech_accent" flag, where true
 * means the second box. initView reflects the saved flag. Each pick rewrites both boxes and the
 * flag, then calls resetInit on the IatManager instance.
 */
package com.ixvera.launchersub.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.IatManager;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.SPUtil;

/**
 * 说话语言类
 *
 */
public class SettingSpeechActivity extends BaseActivity{
	private HeadControll mHeadControll;
	private CheckBox putongCb;
	private CheckBox yveyuCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_speech_layout);
		initView();
		setListener();
	}
	private void setListener(){
		putongCb.setOnClickListener(this);
		yveyuCb.setOnClickListener(this);
	}
	private void initView(){
		mHeadControll = (HeadControll)findViewById(R.id.setting_speech_head_ly);
		putongCb = (CheckBox)findViewById(R.id.setting_speech_putong_cb);
		yveyuCb = (CheckBox)findViewById(R.id.setting_speech_yveyu_cb);
		// When the flag is unset it defaults to false, so the first box starts checked.
		if(SPUtil.getInstance().getBoolean("speech_accent", false)){
			putongCb.setChecked(false);
			yveyuCb.setChecked(true);
		}
		else{
			putongCb.setChecked(true);
			yveyuCb.setChecked(false);
		}
		
		mHeadControll.setLeftTitle("说话语言");
		mHeadControll.setLeftBtnClickAndIcon(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.setting_speech_putong_layout:
		case R.id.setting_speech_putong_cb:
			// Tapping an already checked box first unchecks it through CompoundButton's own
			// toggle, and this line checks it again.
			putongCb.setChecked(true);
			yveyuCb.setChecked(false);
			// The flag is written before resetInit runs.
			SPUtil.getInstance().saveBoolean("speech_accent", false);
			IatManager.getInstance(this).resetInit();
			break;
		case R.id.setting_speech_yveyu_layout:
		case R.id.setting_speech_yveyu_cb:
			putongCb.setChecked(false);
			yveyuCb.setChecked(true);
			SPUtil.getInstance().saveBoolean("speech_accent", true);
			IatManager.getInstance(this).resetInit();
			break;
		}
	}
}
