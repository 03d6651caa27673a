/*
 * Binds one checkbox to the stored "sound_effect" flag. The flag defaults to true, and every
 * change of the checkbox, whether from a tap or a row toggle, is written straight back.
 */
package com.ixvera.launchersub.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.SPUtil;

/**
 * 触摸功能设置
 *
 */
public class SettingSoundEffectActivity extends BaseActivity {
	private HeadControll mHeadControll;
	private CheckBox mEffectCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_effect_layout);
		initView();
		setListener();
	}
	
	private void initView(){
		mHeadControll = (HeadControll)findViewById(R.id.setting_effect_head_ly);
		mHeadControll.setLeftTitle("触摸振动设置");
		mHeadControll.setLeftBtnClickAndIcon(this);
		
		mEffectCb = (CheckBox)findViewById(R.id.setting_effect_cb);
		// Set before the listener is attached, so loading the saved value does not write it again.
		mEffectCb.setChecked(SPUtil.getInstance().getBoolean("sound_effect", true));
	}
	private void setListener(){
		mEffectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SPUtil.getInstance().saveBoolean("sound_effect", isChecked);
			}
		});
	}	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.setting_effect_layout:
			// toggle fires onCheckedChanged, which saves the new value.
			mEffectCb.toggle();
			break;
		}
	}	
}
