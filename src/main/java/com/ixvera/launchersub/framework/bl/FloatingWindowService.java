package com.ixvera.launchersub.framework.bl;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.app.family.model.AlarmModel;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.TimeUtil;

/**
 * Shows a fired reminder in a window over other apps. Extra "operation" 1 shows the AlarmModel
 * of extra "alarm_key" (its text and time); the close button removes the window and stops the
 * service.
 */
public class FloatingWindowService extends Service {

	public static final int OPERATION_SHOW = 1;

	private WindowManager mWindowManager;
	private View mFloatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("operation", 0) == OPERATION_SHOW && intent.getExtras() != null) {
			AlarmModel model = (AlarmModel) intent.getExtras().get("alarm_key");
			if (model != null) {
				show(model);
			}
		}
		if (mFloatView == null) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void show(AlarmModel model) {
		removeWindow();
		int pad = ImageUtil.dip2px(this, 16);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("提醒");
		title.setTextColor(Color.rgb(0xE0, 0x60, 0x00));
		title.setTextSize(22);
		layout.addView(title);

		TextView desc = new TextView(this);
		desc.setText(model.getDesc());
		desc.setTextColor(Color.BLACK);
		desc.setTextSize(24);
		desc.setPadding(0, pad / 2, 0, pad / 2);
		layout.addView(desc);

		TextView time = new TextView(this);
		time.setText(TimeUtil.getConvenFormat(model.getNextTime()));
		time.setTextColor(Color.DKGRAY);
		time.setTextSize(18);
		layout.addView(time);

		Button close = new Button(this);
		close.setText("关闭");
		close.setTextSize(22);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeWindow();
				stopSelf();
			}
		});
		layout.addView(close);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		try {
			mWindowManager.addView(layout, params);
			mFloatView = layout;
		} catch (RuntimeException e) {
			// No permission to draw over other apps: the reminder is still spoken.
			e.printStackTrace();
		}
	}

	private void removeWindow() {
		if (mFloatView != null) {
			try {
				mWindowManager.removeView(mFloatView);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mFloatView = null;
		}
	}

	@Override
	public void onDestroy() {
		removeWindow();
		super.onDestroy();
	}
}
