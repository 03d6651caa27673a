/*
 * Handles two broadcast actions. The version-check action posts a version request, and when the
 * server reports a newer version than the installed one it shows an update notification that opens
 * the about screen; the outcome is stored as a boolean preference. The alarm action loads the
 * alarm by id, updates its stored state, plays a sound and speaks its description, and asks the
 * floating window service to show it. Both the speech and the screen wake lock run on their own
 * threads, so onReceive returns without waiting for them.
 */
package com.ixvera.launchersub.framework.bl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.AlarmManager;
import com.ixvera.launchersub.framework.manager.SoundManager;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqCheckVersion;
import com.ixvera.launchersub.framework.protocol.res.ResUpgrade;
import com.ixvera.launchersub.ui.setting.AboutActivity;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.NotifyManager;
import com.ixvera.launchersub.util.SPUtil;

public class LauncherReceiver extends BroadcastReceiver {

	private static final String TAG = "SMSReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG, "action:" + action);
		if ("com.ixvera.launchersub.checkversion".equals(action)) {
			LogUtil.d(TAG, "onReceive.check_version");
			checkVersion();
		} else if ("com.ixvera.launchersub.hxalmanac".equals(action)) {
			// The id falls back to 0 when the extra is absent. If no alarm is found, nothing is
			// spoken or shown, but setWakeLock still runs and wakes the screen.
			int alId = intent.getIntExtra("al_id", 0);
			LogUtil.i("AlarmContentObserver", "onReceive.almanac alId:" + alId);
			AlarmManager alarmManager = new AlarmManager();
			AlarmModel model = alarmManager.queryAlarmModelById(alId);
			if (model != null) {
				// This runs before the speech and the floating window, so the stored alarm is
				// updated even if a later step throws.
				alarmManager.updateAlarmModelRemain(model.getId(),
						model.getAlarmType());
				String desc = model.getDesc();
				ttsSpeak(context, "晨光提醒您," + desc);
				Intent showIntent = new Intent(context,
						FloatingWindowService.class);
				showIntent.putExtra("operation", FloatingWindowService.OPERATION_SHOW);
				// The whole model travels in the intent, so the service gets it without querying
				// it again.
				showIntent.putExtra("alarm_key", model);
				context.startService(showIntent);
			}
			setWakeLock();
		}
	}

	private void checkVersion() {
		HttpCohesion.getInstance().post(
				new ReqCheckVersion(KnowApp.getContext()), ResUpgrade.class,
				new HttpListener() {

					@Override
					public void onSucess(int resId, Object object) {
						ResUpgrade resUpgrade = (ResUpgrade) object;
						checkUpdate(resUpgrade);
					}

					// A failed request writes nothing, so the stored "is_exits_app" flag keeps
					// whatever value the last successful check gave it.
					@Override
					public void onFailure(int resId, String strMsg) {

					}
				});
	}

	private void checkUpdate(ResUpgrade resUpgrade) {
		// Versions are compared part by part between the dots, numerically where both parts are
		// numbers. "2.0" is newer than "1.9", and "1.10" is newer than "1.9".
		if (AboutActivity.compareVersion(resUpgrade.getVersion(),
				DeviceInfo.getAppVersionName(KnowApp.getContext())) > 0) {
			NotifyManager.getInstance(KnowApp.getContext()).showNofify(
					R.drawable.ic_launcher,"晨光老人健康桌面","桌面更新","晨光老人健康桌面有新版本，是否需要更新?",AboutActivity.class);
			// The flag is true only while the server version is strictly newer. An equal or older
			// version clears it.
			SPUtil.getInstance().saveBoolean("is_exits_app", true);
		} else {
			SPUtil.getInstance().saveBoolean("is_exits_app", false);
		}
	}

	private void ttsSpeak(Context context, String content) {
		final SoundManager manager = SoundManager.getSoundManager(KnowApp
				.getContext());
		final String speakContent = content;
		// The thread waits 1.5 s, plays sound 13, waits another 1.2 s, stops any speech in
		// progress and then speaks. Speech therefore starts about 2.7 s after the broadcast. An
		// interrupt only shortens a wait.
		Thread ttsSpeak = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.currentThread().sleep(1500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				manager.playSound(13);
				try {
					Thread.currentThread().sleep(1200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				TTSManager.getInstance().stopByListener();
				TTSManager.getInstance().speak(KnowApp.getContext(),
						speakContent);
			}
		});
		ttsSpeak.start();
	}

	private void setWakeLock() {
		Thread r = new Thread(new Runnable() {

			@Override
			public void run() {
				PowerManager pm = (PowerManager) KnowApp.getContext()
						.getSystemService(Context.POWER_SERVICE);
				// A dim screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, not just the
				// CPU. The lock is held for 15 s and then released by the same thread, or released
				// sooner if the sleep is interrupted.
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
				wl.acquire();
				try {
					Thread.currentThread().sleep(15000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				wl.release();
			}
		});
		r.start();
	}
}
