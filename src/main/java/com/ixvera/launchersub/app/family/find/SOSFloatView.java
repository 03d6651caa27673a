/*
 * Shows an SOS alert as a system-alert overlay window and plays a raw sound repeatedly at maximum
 * music volume. createFloatView sets the audio mode from the "phone_state" preference, saves the
 * current music volume, raises it to the maximum and starts the player. It then calls createLayout
 * to inflate and attach the window, fills the texts from the SOSModel and wires two buttons. Both
 * buttons release the player, reset the audio mode, remove the window, restore the saved volume
 * and drop the sender's key from the "window_state" preferences; reply also dials the model's
 * phone. wm and params are static, so every instance shares them and each createLayout call
 * replaces them.
 */
package com.ixvera.launchersub.app.family.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.SOSModel;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.Util;

/**
 * 
 * @ClassName: SOSFloatView 
 * @Description: SOS悬浮窗
 *
 */
public class SOSFloatView {
	public static final String SOS_STATE_SET = "sos_state_set";
	private static WindowManager.LayoutParams params;
	private static WindowManager wm;
	
	private TextView nameTv;
	private TextView contentTv;
	private TextView timeTv;
	
	private RelativeLayout cancelBtn;
	private RelativeLayout replyBtn;
	
	private LinearLayout layout;
	private MediaPlayer sosPlayer;
	private AudioManager audioManager;
	
	private int currentVolume;
	/**
	 * Incremented before the check on each completion, so starting at 1 the sound plays 14 times:
	 * the first play, then restarts while count is 2 through 14. It is never reset.
	 */
	private int count = 1;

	public void createFloatView(final Context context, final SOSModel model){
		// Audio errors are caught and printed so the window is still shown; createLayout runs
		// outside the try.
		try {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			boolean state = SPUtil.getInstance().getBoolean("phone_state", false);
			if (state) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}

			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);// 获取系统声音对象
			// Saved before raising to the maximum so either button can restore it.
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
					AudioManager.FLAG_PLAY_SOUND);

			sosPlayer = MediaPlayer.create(context, R.raw.sos);
			sosPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each completion drops the mode back to normal, so only the first play uses
					// the in-call mode.
					if (audioManager != null) {
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}

					if (sosPlayer != null) {
						count++;
						if (count < 15) {
							sosPlayer.start();
						}
					}
				}
			});
			sosPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must run before the texts are set, because it assigns the views and the window manager
		// used below.
		createLayout(context);
		nameTv.setText(context.getString(R.string.sos_name, model.getName()));
		contentTv.setText(context.getString(R.string.sos_content, model.getAddress()));
		timeTv.setText(context.getString(R.string.sos_time, model.getTime()));
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (sosPlayer != null) {
					sosPlayer.release();
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);
				wm.removeView(layout);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
				SharedPreferences sharedPreferences = context.getSharedPreferences("window_state", Context.MODE_PRIVATE);
				// The sender id is used as the key; commit writes synchronously.
				sharedPreferences.edit().remove(String.valueOf(model.getSenderId())).commit();
			}
			
		});
		
		replyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sosPlayer != null) {
					sosPlayer.release();
				}
				audioManager.setMode(AudioManager.MODE_NORMAL);
				// The call starts before the window is removed.
				Util.callPhone(context, model.getPhone());
				wm.removeView(layout);
				SharedPreferences sharedPreferences = context.getSharedPreferences("window_state", Context.MODE_PRIVATE);
				sharedPreferences.edit().remove(String.valueOf(model.getSenderId())).commit();
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
			}
		});
	}
	
	/** 
	 * @Title: createLayout
	 * @Description: 弹出窗口
	 **/ 
	private void createLayout(Context context) {
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_sos, null, false);
		nameTv = (TextView) layout.findViewById(R.id.sos_name_tv);
		contentTv = (TextView) layout.findViewById(R.id.sos_content_tv);
		timeTv = (TextView) layout.findViewById(R.id.sos_time_tv);
		
		cancelBtn = (RelativeLayout) layout.findViewById(R.id.sos_cancel_btn);
		replyBtn = (RelativeLayout) layout.findViewById(R.id.sos_reply_btn);
		
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		params = new WindowManager.LayoutParams();  
		// A system-alert window type needs the overlay permission. The flags let touches outside
		// the window reach whatever is behind it and keep key focus away from the window.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; 
	    params.format = 1;  
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	    // 300 dp is converted to pixels for the window width; the height follows the content.
	    params.width = ImageUtil.dip2px(context, 300);  
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;  
	    params.gravity = Gravity.CENTER;
	    wm.addView(layout, params);  
	}  
}
