/*
 * Offers three volume levels for the music stream through a RadioGroup. The preselected button is
 * derived from the current volume in thirds of the stream maximum. Each later selection sets a
 * fixed stream volume.
 */
package com.ixvera.launchersub.ui.setting;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HeadControll;

/**
 * 音量大小设置界面
 */
public class SettingVolumeSizeActivity extends BaseActivity {

	private HeadControll mHeadControll;
	private RadioButton mRB1;
	private RadioButton mRB2;
	private RadioButton mRB3;
	
	private RadioGroup group; 
	private AudioManager mAudioManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume_size_layout);
		
		mHeadControll = (HeadControll) findViewById(R.id.setting_volume_size_head_ly);
		mHeadControll.setLeftTitle(R.string.volume_size_title);
		mHeadControll.setLeftBtnClickAndIcon(this);
		
		init();
	}
	private void init() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currRing = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, max 15 gives size 5: a current volume of 0–4 selects button 1, 5–9 selects
		// button 2, and 10–15 selects button 3.
		final int size = max / 3;
		group = (RadioGroup) findViewById(R.id.volume_rg);
		mRB1 = (RadioButton) findViewById(R.id.volume_rb_1);
		mRB2 = (RadioButton) findViewById(R.id.volume_rb_2);
		mRB3 = (RadioButton) findViewById(R.id.volume_rb_3);
		// Checked before the listener is set, so opening the screen leaves the volume as it is.
		// If max is below 3, size is 0 and the third button is always chosen.
		if(currRing < size) {
			mRB1.setChecked(true);
		}else if (currRing < size*2) {
			mRB2.setChecked(true);
		}else {
			mRB3.setChecked(true);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.volume_rb_1:
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							size/2, 0);
					break;

				case R.id.volume_rb_2:
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							max/2, 0);
					break;
					
				case R.id.volume_rb_3:
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max,
							0);
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Closes with finish() directly instead of onBackPressed.
			finish();
			break;
		}
	}

}
