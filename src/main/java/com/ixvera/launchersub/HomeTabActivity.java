package com.ixvera.launchersub;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.base.BaseFragmentActivity;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.AlarmContentObserver;
import com.ixvera.launchersub.framework.manager.AlarmManager;
import com.ixvera.launchersub.framework.manager.AppsManager;
import com.ixvera.launchersub.ui.adapter.PagarFragmentAdapter;
import com.ixvera.launchersub.ui.home.MainFragment;
import com.ixvera.launchersub.ui.home.QuickContactFragment;
import com.ixvera.launchersub.ui.setting.LauncherSettingActivity;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.TimeUtil;

/**
 * Launcher home screen with two ViewPager pages: 0 is quick contacts and 1 is the main page. Back
 * and the indicator icons both assume index 1 is home.
 */
public class HomeTabActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	public interface MainTabAction {
		/** 快捷联系 **/
		String TAG_FRIENDS = "quick_contact";
		/** 主页面 **/
		String TAG_PICTURE = "home";
		/** 快捷应用 **/
		String TAG_MORE = "quick_apps";
	}

	/**
	 * Message codes for this activity's own handler. They must stay distinct from 257 and 258,
	 * which handleStateSendMessage also switches on.
	 */
	private static final int LOAD_ALARM = 8;
	private static final int START_STEP_SER = 7;

	private ViewPager mViewPager;
	private PagarFragmentAdapter mPagarFragmentAdapter;
	private final BroadcastReceiver mApplicationsReceiver = new ApplicationsIntentReceiver();
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_tab_layout);
		// The flag is looked up by reflection. Where the field is missing, the exception is
		// ignored and the window simply does not request a menu key.
		try {
			getWindow().addFlags(
					WindowManager.LayoutParams.class.getField(
							"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (Exception e) {
		}

		mViewPager = (ViewPager) findViewById(R.id.home_tab_pager);

		initView();
		initCustomMenu();
		
		// The full app list is loaded only while "image_app_name" is still empty, and it runs 300
		// ms after create.
		if(TextUtils.isEmpty(SPUtil.getInstance().getString("image_app_name", ""))){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AppsManager.getInstance(KnowApp.getContext()).loadAllApps(true);
				}
			}, 300);
		}
        initData();
		registerIntentReceivers();
		
		AlarmContentObserver mAlarmContentObserver = AlarmContentObserver.getInstance(KnowApp.getContext());
        mAlarmContentObserver.registerContentObserver();
        mAlarmContentObserver.startAlaram();
        startAlarmre();
	}

	private void initView() {
		mPagarFragmentAdapter = new PagarFragmentAdapter(this,
				getSupportFragmentManager(), mViewPager);

		Bundle args = new Bundle();
		mPagarFragmentAdapter.addTab(MainTabAction.TAG_FRIENDS,
				QuickContactFragment.class, args);
		mPagarFragmentAdapter.addTab(MainTabAction.TAG_PICTURE,
				MainFragment.class, args);
		mViewPager.setAdapter(mPagarFragmentAdapter);
		mViewPager.setOnPageChangeListener(this);

		// Requires the addTab order above, because index 1 is MainFragment.
		mViewPager.setCurrentItem(1);

	}
	
	/**
	 * The key listener returns true for every key, so the dialog consumes all key presses. Menu or
	 * Back only closes it.
	 */
	private void initCustomMenu() {
		dialog = new Dialog(this, R.style.dialog);
		LayoutInflater popLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = popLayoutInflater.inflate(R.layout.custom_menu_layout, null);
		v.setOnKeyListener(new View.OnKeyListener() {		// 处理返回键
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				if (action == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
							&& dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				return true;
			}
		});
		v.findViewById(R.id.preference_layout).setOnClickListener(
				new View.OnClickListener() {			// 设置
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeTabActivity.this,
								LauncherSettingActivity.class);
						startActivityForResult(intent, 1);
						dialog.dismiss();
					}
				});
		v.findViewById(R.id.system_setting_layout).setOnClickListener(
				new View.OnClickListener() {		// 系统设置
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivityForResult(intent, 2);
						dialog.dismiss();
					}
				});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.x = 80;
		layoutParams.y = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		dialog.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Staggered startup: 257 at 2000 ms and 258 at 2500 ms go to fragment 1 (MainFragment). The step
	 * service starts at 500 ms and alarms load at 5500 ms.
	 */
	private void initData() {
		BaseFragment fragment = (BaseFragment) mPagarFragmentAdapter.getItem(1);
		Message msg = new Message();
		msg.what = 257;
		fragment.getmHandler().sendMessageDelayed(msg, 2000);
		Message msgSms = new Message();
		msgSms.what = 258;
		fragment.getmHandler().sendMessageDelayed(msgSms, 2500);
		// 启动计步服务
		mHandler.sendEmptyMessageDelayed(START_STEP_SER, 500);
		mHandler.sendEmptyMessageDelayed(LOAD_ALARM, 5500);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Relaunching the home activity interrupts any ongoing speech.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(TTSManager.getInstance().isSpeaking()){
	    	TTSManager.getInstance().stopByListener();
	    }
	}

	/**
	 * Alarm maintenance runs on a new thread so it stays off the UI thread.
	 */
	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		case 257:
			sendFragRunUiMsg(1, 257);
			break;
		case 258:
			sendFragRunUiMsg(1, 258);
			break;
		case START_STEP_SER:
			Intent aIntent = new Intent("com.ixvera.launchersub.step");
			aIntent.setPackage(getPackageName());
			startService(aIntent);
			break;
		case LOAD_ALARM:
			final AlarmManager mAlarmManager = new AlarmManager();
			new Thread(new Runnable() {
				@Override
				public void run() {
					mAlarmManager.maintainNextTime(); // 更新下次闹钟
					mAlarmManager.updateAlarmNotify(); // 更新闹钟状态栏
				}
			}).start();
			break;
		}
	}
	
	/**
	 * The position must be an added tab index, either 0 or 1.
	 */
	public void sendFragRunUiMsg(int position, int what) {
		BaseFragment friendsFragment = (BaseFragment) mPagarFragmentAdapter
				.getItem(position);
		if (null != friendsFragment) {
			Message msg = new Message();
			msg.what = what;
			friendsFragment.getmHandler().sendMessage(msg);
		}
	}

	/**
	 * Back is always consumed and never leaves this activity. It only returns to page 1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (dialog == null) {
				initCustomMenu();
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			} else {
				dialog.show();
			}
			processed = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {// 处理back键
			if (mViewPager.getCurrentItem() != 1) {
				mViewPager.setCurrentItem(1);
			}
			processed = true;
		}

		if (!processed) {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	/**
	 * These broadcasts carry a "package:" URI, so without the scheme the filter matches none of
	 * them.
	 */
	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);
	}

	/**
	 * Undoes every registration made in onCreate, before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mApplicationsReceiver);
		AlarmContentObserver mAlarmContentObserver = AlarmContentObserver.getInstance(KnowApp.getContext());
        mAlarmContentObserver.unRegisterContentObserver();
		mAlarmContentObserver.stopAlaram();
        stopAlarmre();
        super.onDestroy();

	}

	private class ApplicationsIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packgename = intent.getDataString().substring(8);
				LogUtil.i("Home", "安装了:" + packgename + "包名的程序");
				AppsManager.getInstance(KnowApp.getContext()).changeApp(false,
						packgename); // 改变应用
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// Drops the 8-character "package:" prefix, e.g. "package:com.example.app" becomes
				// "com.example.app".
				String packgename = intent.getDataString().substring(8);
				LogUtil.i("Home", "卸载了:" + packgename + "包名的程序");
				AppsManager.getInstance(KnowApp.getContext()).changeApp(true,
						packgename); // 改变应用
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		if (position == ViewPager.SCROLL_STATE_DRAGGING) {
			// 正在拖动页面不能让背景滚动
			MainFragment.isRefresh = false;
		} else if (position == ViewPager.SCROLL_STATE_IDLE) {
			if (mPostion == 1) {
				MainFragment.isRefresh = true;
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/**
	 * The last page reported by onPageSelected. The initial setCurrentItem(1) sets it to 1.
	 */
	private int mPostion;

	@Override
	public void onPageSelected(int position) {
		if(position == 1)
			MainFragment.isRefresh = true;
		else
			MainFragment.isRefresh = false;
		mPostion = position;
		// The selected page's indicator gets the _r icon and the other gets the _s icon.
		ImageView page0 = (ImageView) this.findViewById(R.id.page0);
		ImageView page1 = (ImageView) this.findViewById(R.id.page1);
		switch (position) {
		case 0:
			page0.setImageResource(R.drawable.new_home_add_contacts_icon_r);
			page1.setImageResource(R.drawable.new_home_add_contacts_icon_s);
			break;
		case 1: // 图片
			page0.setImageResource(R.drawable.new_home_add_contacts_icon_s);
			page1.setImageResource(R.drawable.new_home_add_contacts_icon_r);
			break;
		
		}

	}
	
	/**
	 * Weekly repeating version-check broadcast. If this week's trigger has already passed, it
	 * moves one week ahead. For example, a trigger 1 hour in the past fires again in 7 days minus
	 * 1 hour.
	 */
	private void startAlarmre() {
		long sysTime = System.currentTimeMillis();
		android.app.AlarmManager am = (android.app.AlarmManager) getSystemService(ALARM_SERVICE);

		// 每周定时检查版本
		Intent checkI = new Intent();
		checkI.setAction("com.ixvera.launchersub.checkversion");
		// stopAlarmre rebuilds this with the same action and request code 0 so that cancel matches
		// it.
		PendingIntent pCheck = PendingIntent.getBroadcast(this, 0, checkI, 0);

		long triggerAtTime = TimeUtil.getWeekDay(6, 17);
		if(sysTime > triggerAtTime){
			triggerAtTime += android.app.AlarmManager.INTERVAL_DAY*7;
		}

		am.setRepeating(android.app.AlarmManager.RTC_WAKEUP, triggerAtTime,
				android.app.AlarmManager.INTERVAL_DAY*7, pCheck);
	}
	
	private static final long INTERVAL = 1000*60*60*12;
	
	private void stopAlarmre(){
		android.app.AlarmManager am = (android.app.AlarmManager)getSystemService(ALARM_SERVICE);

		Intent checkI = new Intent();
		checkI.setAction("com.ixvera.launchersub.checkversion");
		PendingIntent pCheck = PendingIntent.getBroadcast(this, 0, checkI, 0);
		am.cancel(pCheck);
    }

}
