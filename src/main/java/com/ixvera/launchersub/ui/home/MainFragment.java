/*
 * Drives a launcher home screen that shows a digit-image clock with solar, lunar and weekday
 * dates, a weather panel, six shortcut tiles and an SOS button that texts emergency contacts and
 * repeats a spoken alert. Two handlers share the work: mMainHandler runs the weather, clock-colon
 * and text-speech install messages, while SOS_REFRESH and HEALHT_REFRESH are posted to
 * getmHandler() and handled in handleStateSendMessage. A registered time broadcast receiver
 * refreshes the clock each minute, retriggers weather loading after four hours and speaks an
 * hourly chime. Weather comes from WeatherManager callbacks that post to mMainHandler, with
 * preference-cached day entries as the fallback. One exitDialog field is reused by the three SOS
 * dialogs, and their button IDs decide which onClick branch runs.
 */
package com.ixvera.launchersub.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.almanac.AlmanacManager;
import com.ixvera.launchersub.app.almanac.AlmanacTabActivity;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.app.weather.WeatherActivity;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.iflytek.IflytekUtil;
import com.ixvera.launchersub.framework.iflytek.TTSListener;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.AlarmManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.protocol.req.ReqSOS;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.setting.SettingSosActivity;
import com.ixvera.launchersub.ui.view.BlockLinearLayout;
import com.ixvera.launchersub.ui.view.ExitDialog;
import com.ixvera.launchersub.ui.view.RotateAnimation;
import com.ixvera.launchersub.ui.view.XRTextView;
import com.ixvera.launchersub.util.AppUtil;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ErrorCode;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.Lunar;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.TimeUtil;
import com.ixvera.launchersub.util.Util;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainFragment extends BaseFragment implements View.OnLongClickListener,RotateAnimation.InterpolatedTimeListener{
	
	/**
	 * Extra key that tells WeatherActivity whether the weather was just spoken from the home
	 * screen.
	 */
	public static boolean isRefresh = true;
	public static final String IS_VOICE = "is_voice";
	/**
	 * True while a WeatherManager load is in flight; the time receiver checks it so a minute tick
	 * never starts a second load.
	 */
	private boolean isRefreshWeather = false;
	/**
	 * Consecutive weather failures; every third failure stamps refreshTime and resets this to 0,
	 * which starts the four-hour wait before the next automatic load.
	 */
	private int errCount = 0;
	private Context mContext;
	//获取时间ID
	private int[] numberView = { R.id.weather_time0_iv, R.id.weather_time1_iv, R.id.weather_time2_iv,
			R.id.weather_time3_iv };
	/**
	 * numberIcon is indexed by digit value, so index 7 gives the "seven" image; updateTime pairs
	 * it with the four ImageViews in numberView.
	 */
	private int[] numberIcon = { R.drawable.time_zero, R.drawable.time_one, R.drawable.time_two,
			R.drawable.time_three, R.drawable.time_four, R.drawable.time_five, R.drawable.time_six,
			R.drawable.time_seven, R.drawable.time_eight, R.drawable.time_nine };
	private TextView solarTv, lunarTv, weekTv, tempTv, locTv,mCloudyTV;
	private ImageView weatherIv,sosIV, mTimePointIv;
	private TextView mhealthTextView;
	private View weatherLayout;
	private RelativeLayout weatherRl, mphotoView, healthView, timeLayout;
	private ProgressBar weatherRefreshPb;
    private Lunar lunar;
    
    
	/**
	 * These four what-codes are handled by mMainHandler; SOS_REFRESH and HEALHT_REFRESH below go
	 * through getmHandler() instead.
	 */
	private static final int MSG_UPDATE_WEATHER = 16;
	private static final int MSG_REFRESH_WEATHER = 17;
	private static final int START_POINT = 20;
	private static final int WEATHER_ANIM = 21;
	private Date nowDate;
	private Dialog dialog;
	
	private Animation mWeatherAnimation;
	
	/**
	 * Install-prompt codes: MSG_TTS_TIPINSTALL opens the install dialog, MSG_TTS_INSTALL installs
	 * the bundled speech package.
	 */
	private static final int MSG_TTS_TIPINSTALL = 0x0121;
	private static final int MSG_TTS_INSTALL = 0x0131;
	
	/**
	 * View IDs given to the BlockLinearLayout cells of the first and third tile rows so onClick
	 * can tell them apart; the middle row uses album_view and health_view.
	 */
	private static final int ID_1 = 0x0501;
	private static final int ID_2 = 0x0502;
	private static final int ID_3 = 0x0503;
	private static final int ID_4 = 0x0504;
	private static final int ID_5 = 0x0505;
	private static final int ID_6 = 0x0506;
	/**语音播报是否可用*/
	private boolean isInstallTTS;
	/**
	 * Screen opened when the user cancels the speech-library install; callers set its class just
	 * before posting MSG_TTS_TIPINSTALL so the user still reaches the page they asked for.
	 */
	private Intent ttsCancelIntent;
	
	/**
	 * Posted to getmHandler() and handled in handleStateSendMessage, not in mMainHandler.
	 */
	private final int SOS_REFRESH= 0x5051;
	private final int HEALHT_REFRESH = 0x5052;
	private final int TEST = 0x5053;
	
	/**
	 * First row holds the phone and SMS tiles, third row holds camera and apps; the middle row is
	 * built from separate RelativeLayouts.
	 */
	private BlockLinearLayout firstLayout,thirdLayout;
	private ImageView telIV,msgIV;
	RotateAnimation rotateAnim;
	/**
	 * True while the SOS alarm speech loop runs; SmsTTSListener repeats the alert only while this
	 * stays set, and the stop button clears it.
	 */
	private boolean isSpek=false;
	/**
	 * Shared by sosTip, showSoSTip and showSoSDialog; onClick decides what to do from the ID of
	 * the button that was pressed.
	 */
	private ExitDialog exitDialog;
	/**
	 * True only between onResume and onPause, so the minute tick redraws the clock only while the
	 * fragment is visible.
	 */
	private boolean isShow = false;
	/**
	 * Time of the last successful weather load (or third failure). It starts at 0, so after a
	 * failed first load each minute tick retries until errCount reaches 3.
	 */
	private long refreshTime;
	
	/**
	 * Latch so interpolatedTime swaps the health tile face once per rotation; HEALHT_REFRESH
	 * clears it before each new run.
	 */
	private boolean enableRefresh = false;
	/**
	 * voiceWeather sets it false after finding cached weather; the next voice-enabled success then
	 * resets it to true instead of speaking a second time, and onFail also resets it.
	 */
	private boolean isNeedShowDialog = true; // 为false时跳过下一次天气播报
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	/**
	 * The order matters: views are found before listeners are attached and before the weather
	 * callback can post to the handler, and nowDate is set before updateTime reads it. The colon
	 * blink starts after 2 seconds, and initData fills the tiles last.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		weatherLayout = inflater.inflate(R.layout.fragment_main_layout, container, false);
		initCompoments(inflater, container);
		setlistener();
		updateWeatherData(false);
		nowDate = new Date();
		updateTime();
		registerClock();
		mMainHandler.sendEmptyMessageDelayed(START_POINT,2 * 1000);
        initData();
		return weatherLayout;
	}
	/**
	 * Restarts the health tile flip after 1.5 s. WEATHER_ANIM is removed before it is sent because
	 * each WEATHER_ANIM message posts the next one, and a second send would run two animation
	 * chains.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isShow = true;
		updateTime();
		mMainHandler.sendEmptyMessage(257);
		mMainHandler.sendEmptyMessageDelayed(258, 500);
		getmHandler().sendEmptyMessageDelayed(HEALHT_REFRESH, 1500);
		mMainHandler.removeMessages(WEATHER_ANIM);
		mMainHandler.sendEmptyMessage(WEATHER_ANIM);
	}
	
	/**
	 * Stops both self-rescheduling loops, health flip and weather animation, while hidden;
	 * onResume starts them again.
	 */
	@Override
	public void onPause() {
		isShow = false;
		getmHandler().removeMessages(HEALHT_REFRESH);
		mMainHandler.removeMessages(WEATHER_ANIM);
		super.onPause();
	}

	/**
	 * Unregisters the receiver registered in onCreateView; each view creation registers it again,
	 * so the two calls must stay paired.
	 */
	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(timeReceiver);
		mMainHandler.removeMessages(WEATHER_ANIM);
		super.onDestroyView();
	}

	/**
	 * Builds six tile models in position order 0 to 5. setData turns position into row position/2
	 * and column position%2 and skips row 1, so album and health models are built but not applied.
	 */
	private void initData(){
		ApplicationInfo infoModel = null;
		for (int i = 0; i < 6; i++) {
			
			switch (i) {
			case 0:
				infoModel = new ApplicationInfo();
				infoModel.name="";
				infoModel.title = "电话";
				infoModel.icon = mActivity.getResources().getDrawable(R.drawable.new_home_telephone_icon);
				break;
			case 1:
				infoModel = new ApplicationInfo();
				infoModel.name="";
				infoModel.title = "短信";
				infoModel.icon = mActivity.getResources().getDrawable(R.drawable.new_home_short_message_icon);
				break;
			case 2:
				infoModel = new ApplicationInfo();
				infoModel.name="";
				infoModel.title = "相册";
				infoModel.icon = mActivity.getResources().getDrawable(R.drawable.new_home_photo_icon);
				break;
			case 3:
				infoModel = new ApplicationInfo();
				infoModel.name="";
				infoModel.title = "颐宁健康";
				infoModel.icon = mActivity.getResources().getDrawable(R.drawable.new_home_health_icon);
				break;
			case 4:
				infoModel = new ApplicationInfo();
				infoModel.name="";
				infoModel.title = "相机";
				infoModel.icon = mActivity.getResources().getDrawable(R.drawable.new_home_camera_icon);
				break;
			case 5:
				infoModel = new ApplicationInfo();
				infoModel.name="";
				infoModel.title = "百宝箱";
				infoModel.icon = mActivity.getResources().getDrawable(R.drawable.new_home_kjava_icon);
				break;
			default:
				break;
			}
			
			setData(i,infoModel);
		}
		
		// Read after setData has filled the first row's cells.
		telIV = firstLayout.getFirstImageView();
		msgIV = firstLayout.getSecondImageView();
		
		ttsCancelIntent = new Intent();
	}
	/**
	 * Receives ACTION_TIME_TICK each minute and ACTION_TIME_CHANGED when the clock is set, so
	 * nowDate is refreshed on both before any use.
	 */
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			nowDate = new Date();

			// A manual clock change can move alarm times, so the next alarm is recomputed and its
			// notification updated on a separate thread, off the main thread.
			if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
				final AlarmManager mAlarmManager=new AlarmManager();
				new Thread(new Runnable(){
					@Override
					public void run() {
						mAlarmManager.maintainNextTime();
						mAlarmManager.updateAlarmNotify();
					}}).start();			
			} 
			
			LogUtil.d("BaseFragment", "--receive time clock--" + (System.currentTimeMillis() - refreshTime));
			if (isShow) {
				updateTime();
			}

			// 距上次刷新超过4小时则自动刷新天气
			if ((System.currentTimeMillis() - refreshTime) > (4 * 60 * 60 * 1000L) && !isRefreshWeather
					&& AppUtil.isConnectInternet(mContext)) {
			    updateWeatherData(false);
			}
			
			// The chime needs the ticker_time setting (default true), a local hour from 9 to 21,
			// and epoch milliseconds modulo one hour below 30000, meaning the first 30 seconds
			// after a UTC hour boundary; a minute tick in that window lets it through.
			int currHour = Integer.parseInt(TimeUtil.getHourTime(nowDate));
			// 9点到21点之间整点后30秒内报时
			if (!(SPUtil.getInstance().getBoolean("ticker_time", true) && currHour >= 9 && currHour <= 21
					&& System.currentTimeMillis() % 3600000L < 30000L)) {
				return;
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			Integer time = Integer.valueOf(sdf.format(nowDate));
			String sub = "";
			// 9 to 12 give the morning label, 15 to 17 afternoon, and 18 to 21 fall to default as
			// evening. 13 and 14 leave sub empty, so no chime is spoken at those hours.
			switch (time) {
			case 9:
			case 10:
			case 11:
			case 12:
				sub = "上午";
				break;
			case 13:
			case 14:
				break;
			case 15:
			case 16:
			case 17:
				sub = "下午";
				break;
			default:
				sub = "晚上";
				break;
			}
			// Reformats as a 12-hour value and strips a leading zero, so 15:00 becomes "03" and
			// then "3".
			sdf = new SimpleDateFormat("hh");
			String hour = sdf.format(nowDate);
			if (hour.startsWith("0")) {
				hour = hour.substring(1);
			}
			// Speaks only if nothing else is speaking, so the chime never cuts off an SOS alert or
			// a weather report.
			if (!StringUtil.isEmpty(sub)) {
				if (!TTSManager.getInstance().isSpeaking())
					TTSManager.getInstance().speak(mContext, "颐宁向您问候，现在是，" + sub + hour + "点正");
			}

		
		}
	};

	/**
	 * Must be paired with the unregister in onDestroyView.
	 */
	private void registerClock() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mContext.registerReceiver(timeReceiver, intentFilter);
	}
	/**
	 * Both BlockLinearLayout rows receive this fragment as click and long-click listener, with IDs
	 * ID_1, ID_2, ID_5 and ID_6.
	 */
	private void setlistener(){
		timeLayout.setOnClickListener(this);
		weatherRl.setOnClickListener(this);
		firstLayout.setFirstListener(ID_1, this, this);
		firstLayout.setSecondListener(ID_2, this, this);
		mphotoView.setOnClickListener(this);
		healthView.setOnClickListener(this);
		thirdLayout.setFirstListener(ID_5, this, this);
		thirdLayout.setSecondListener(ID_6, this, this);
	}
    /**
     * Handles tile launches, weather and clock taps, and the buttons of the three SOS dialogs;
     * every dialog button branch first checks that exitDialog is not null.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Stop button of the SOS alarm dialog. Clearing isSpek ends the SmsTTSListener repeat loop
        // after the current utterance.
        case R.id.sos1_stop_btn:
        	if (exitDialog != null && exitDialog.isShowing()) {
				if (isSpek) {
					TTSManager.getInstance().stop();
					isSpek = false;
				}
				exitDialog.dismiss();
				exitDialog = null;
			}
        	break;
        // 172 and 173 are the IDs sosTip gives its buttons, so its confirm runs sos() here and not
        // the settings jump under exit_sure.
        case 172:
			// 呼救确认按钮
			if(exitDialog != null)
			{
				exitDialog.dismiss();
				sos();
			}
			break;
		case 173:
			// 呼救取消按钮
			if(exitDialog != null)
			{
				exitDialog.dismiss();
			}
			break;
	    // Launch order: the configured dialer component, then the hbzs component, then the system
	    // dial screen. Launch failures are caught and only printed.
	    case ID_1:
			// 电话
			try {
				String name = SPUtil.getInstance().getString("dial_app_name", "");
				String packageName = SPUtil.getInstance().getString("dial_app_packagename", "");
				if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(packageName))) {
					Intent imgIntent = new Intent();
					ComponentName component = new ComponentName(packageName, name);
					imgIntent.setComponent(component);
					imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(imgIntent);
				} else {
					name = SPUtil.getInstance().getString("hbzs_app_name", "");
					packageName = SPUtil.getInstance().getString("hbzs_app_packagename", "");
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName)) {
						Intent imgIntent = new Intent();
						ComponentName component = new ComponentName(packageName, name);
						imgIntent.setComponent(component);
						imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(imgIntent);
					} else {
						Intent intent = new Intent(Intent.ACTION_DIAL, null);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Same preference order as the phone tile; the last fallback opens the stock messaging
		// conversation list by explicit class name.
		case ID_2:
			// 短信
			try {
				String name = SPUtil.getInstance().getString("mms_app_name", "");
				String packageName = SPUtil.getInstance().getString("mms_app_packagename", "");
				if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(packageName))) {
					Intent imgIntent = new Intent();
					ComponentName component = new ComponentName(packageName, name);
					imgIntent.setComponent(component);
					imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(imgIntent);
				} else {
					name = SPUtil.getInstance().getString("hbzs_app_name", "");
					packageName = SPUtil.getInstance().getString("hbzs_app_packagename", "");
					if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName)) {
						Intent imgIntent = new Intent();
						ComponentName component = new ComponentName(packageName, name);
						imgIntent.setComponent(component);
						imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(imgIntent);
					} else {
						Intent intent1 = new Intent();
						intent1.setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
						mActivity.startActivity(intent1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Does nothing unless both the camera component name and package were saved in
		// preferences.
		case ID_5: {
			// 相机
	
			String cameraName = SPUtil.getInstance().getString("camera_app_name", "");
			String packageName = SPUtil.getInstance().getString("camera_app_packagename", "");
			if ((!TextUtils.isEmpty(cameraName)) && (!TextUtils.isEmpty(packageName))) {
				Intent imgIntent = new Intent();
				ComponentName component = new ComponentName(packageName, cameraName);
				imgIntent.setComponent(component);
				imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mActivity.startActivity(imgIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		}
		case ID_6:
			//应用
			
			Intent toolIntent = new Intent(mContext, AppTabActivity.class);
			mActivity.startActivity(toolIntent);
			break;
		// Reached only from showSoSTip, which keeps the original button IDs; it stops speech and
		// opens SOS contact settings.
		case R.id.exit_sure:
			TTSManager.getInstance().stop();
			if (exitDialog != null) {
				exitDialog.dismiss();
				exitDialog=null;
				Intent setSosIntent=new Intent(mContext,SettingSosActivity.class);
				mContext.startActivity(setSosIntent);
			}
			break;
		case R.id.exit_cancel:
			if (exitDialog != null) {
				exitDialog.dismiss();
				exitDialog=null;
			}
			break;
        case R.id.weather_layout:
		     // 天气刷新
		     boolean isvoice = voiceWeather();
		       // voiceWeather has already spoken cached weather if it could. Passing !isvoice
		       // makes the load speak only when that did not happen, so the report is not read
		       // twice.
		       if(AppUtil.isConnectInternet(mContext)){
		     	   updateWeatherData(!isvoice);
		     	   refreshBar(true);
		     	   // Fallback that hides the progress bar after 10 s in case no callback hides it
		     	   // first.
		     	   Message pbmsg=mMainHandler.obtainMessage(MSG_REFRESH_WEATHER);
		     	   pbmsg.obj=false;
		     	   mMainHandler.sendMessageDelayed(pbmsg, 10*1000);
		     	   // Opens WeatherActivity only when the last speech attempt did not report an
		     	   // engine or language error.
		     	   if (isInstallTTS) {
		     		    Intent intent=new Intent(mContext,WeatherActivity.class);
					    intent.putExtra(IS_VOICE, isvoice);
					    mContext.startActivity(intent);
				   }
		     	}
             
		       break;
		case R.id.weather_time_ll:
			String timeStr = calculate();
			int status = TTSManager.getInstance().speak(mContext, timeStr);
			// 语音库不可用时提示安装
			if (TTSManager.ERROR_ENGINE == status || TTSManager.ERROR_LANGUAGE == status) {
				// The almanac screen opens either way: right away when speech works, or through
				// ttsCancelIntent if the install prompt is cancelled.
				mMainHandler.sendEmptyMessage(MSG_TTS_TIPINSTALL);
				ttsCancelIntent.setClass(mContext, AlmanacTabActivity.class);
			} else {
				mContext.startActivity(new Intent(mContext,AlmanacTabActivity.class));
			}
        	
			break;
		case R.id.album_view:
			try {
				String name = SPUtil.getInstance().getString("image_app_name", "");
				String packageName = SPUtil.getInstance().getString("image_app_packagename", "");
				if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(packageName))) {
					Intent imgIntent = new Intent();
					ComponentName component = new ComponentName(packageName, name);
					imgIntent.setComponent(component);
					imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(imgIntent);
				} else {
					Intent albumIntent = new Intent();// 声明一个Intent对象
					// With no configured gallery, asks any activity to view an image directory
					// MIME type.
					albumIntent.setType("vnd.android.cursor.dir/image");
					albumIntent.setAction(Intent.ACTION_VIEW);
					mActivity.startActivity(albumIntent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		
			
		// Sends the user to login first when there is no login model.
		case R.id.health_view:
		     if (KnowApp.getLoginModel() != null) {
			        startActivity(new Intent(mActivity,HxTabActivity.class));				
		      } else {
			       startActivity(new Intent(mActivity,LoginActivity.class));
		     }
			break;
		case R.id.main_sos_layout:
			sosTip();
            break;
        default:
            break;
        }

    }
    
    /**
     * Returns false so long presses are not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
    
	/**
	 * Caches view references used by updateTime, updateWeatherUi and the handlers, so it must run
	 * before any of them.
	 */
	private void initCompoments(LayoutInflater inflater, ViewGroup container) {
		solarTv = (TextView) weatherLayout.findViewById(R.id.weather_solar_tv);
		lunarTv = (TextView) weatherLayout.findViewById(R.id.weather_lunar_tv);
		weekTv = (TextView) weatherLayout.findViewById(R.id.weather_week_tv);
		mTimePointIv = (ImageView) weatherLayout.findViewById(R.id.weather_time_point);
		weatherIv = (ImageView) weatherLayout.findViewById(R.id.weather_type_iv);
		weatherRl = (RelativeLayout) weatherLayout.findViewById(R.id.weather_layout);
		tempTv = (TextView) weatherLayout.findViewById(R.id.weather_temperature_tv);
		locTv = (TextView) weatherLayout.findViewById(R.id.weather_loc_tv);
		timeLayout=(RelativeLayout)weatherLayout.findViewById(R.id.weather_time_ll);
		weatherRefreshPb = (ProgressBar) weatherLayout.findViewById(R.id.weather_refresh_pb);
		mCloudyTV = (TextView) weatherLayout.findViewById(R.id.cloudy_tv);
		sosIV = (ImageView)weatherLayout.findViewById(R.id.main_sos_iv);
		mWeatherAnimation =  AnimationUtils.loadAnimation(mContext,R.anim.weather_anim);
		
		firstLayout = (BlockLinearLayout) weatherLayout.findViewById(R.id.first_line_layout);
		// Width 0 with weight 1 and height -1 (MATCH_PARENT) splits the middle row in equal
		// halves; 1 dp right margin here and 1 dp left margin on health leave a 2 dp gap.
		LinearLayout.LayoutParams lp_firstlayout = new LinearLayout.LayoutParams(0, -1);
		lp_firstlayout.rightMargin = ImageUtil.dip2px(getActivity(), 1);
		lp_firstlayout.weight = 1;
		
		mphotoView = (RelativeLayout) weatherLayout.findViewById(R.id.album_view);
		mphotoView.setLayoutParams(lp_firstlayout);
		
		LinearLayout.LayoutParams lp_secondlayout = new LinearLayout.LayoutParams(0, -1);
		lp_secondlayout.leftMargin = ImageUtil.dip2px(getActivity(), 1);
		lp_secondlayout.weight = 1;

		healthView = (RelativeLayout) weatherLayout.findViewById(R.id.health_view);
		healthView.setLayoutParams(lp_secondlayout);
		healthIV = (ImageView)weatherLayout.findViewById(R.id.health_imageview);
		mhealthTextView = (TextView)weatherLayout.findViewById(R.id.health_textview);
		
		thirdLayout = (BlockLinearLayout) weatherLayout.findViewById(R.id.third_line_layout);
		
		RelativeLayout sosRl = (RelativeLayout) weatherLayout.findViewById(R.id.main_sos_layout);
		sosRl.setOnClickListener(this);
		
		// Starts the SOS icon animation through handleStateSendMessage; it needs the icon's
		// drawable to be an AnimationDrawable.
		getmHandler().sendEmptyMessage(SOS_REFRESH);
	}
	
	/**
	 * isVoice asks the success path to speak today's weather. Both callbacks clear
	 * isRefreshWeather, and both post MSG_UPDATE_WEATHER, so the panel is redrawn from the
	 * response or, on failure, from cache.
	 */
	private void updateWeatherData(final boolean isVoice) {
		isRefreshWeather = true;
		WeatherManager.getInstance(mContext).loadWeather(new Callback() {
			@Override
			public void onSuccess(Object response) {
				// Any other response type is ignored, which leaves isRefreshWeather true and
				// blocks automatic reloads.
				if (response instanceof WeatherInfo) {
					WeatherInfo weather = (WeatherInfo) response;
					Message msg = mMainHandler.obtainMessage(MSG_UPDATE_WEATHER);
					msg.obj = weather;
					msg.arg1 = isVoice ? 1 : 0;
					mMainHandler.sendMessage(msg);
					// Starts the four-hour automatic refresh window.
					refreshTime = System.currentTimeMillis();
					
					isRefreshWeather = false;
					refreshBar(false);
					
					// Speaks only for the day-0 entry, and skips once if voiceWeather already
					// spoke (isNeedShowDialog false).
					if(isVoice && weather.getDay()==0){
						if(isNeedShowDialog==false){
							isNeedShowDialog=true;
						}else {
							voiceWeather();
						}
						
					}
				}

			}

			@Override
			public void onFail(int errorCode, String msg) {
				LogUtil.i("BaseFragment", "获取天气=" + ErrorCode.getTip(errorCode));

				isRefreshWeather = false;
				if(isNeedShowDialog==false){
					isNeedShowDialog=true;
				}
				if(isVoice) refreshBar(false);
				
				// Trace: failures 1 and 2 change nothing; failure 3 sets refreshTime to now and
				// errCount to 0, so the next automatic try waits four hours.
				errCount++;
				if(errCount%3==0){
					//连续失败三次后推迟下次自动刷新
					refreshTime = System.currentTimeMillis();
					errCount = 0;
				}
				// Sent without obj, so the handler rebuilds the panel from cached entries.
				mMainHandler.sendEmptyMessage(MSG_UPDATE_WEATHER);
			}
		});
	}
	
	/**
	 * Routed through mMainHandler so the progress bar change runs on the handler's thread,
	 * whichever thread calls this.
	 */
	private void refreshBar(boolean visibile){
		Message pbmsg=mMainHandler.obtainMessage(MSG_REFRESH_WEATHER);
		pbmsg.obj = visibile;
		mMainHandler.sendMessage(pbmsg);
	}
	
	/**
	 * Returns true only when cached weather for today was found, the city is known, and speech
	 * started without an engine or language error. Any lookup failure leaves weather null and
	 * returns false without touching isNeedShowDialog or isInstallTTS.
	 */
	private boolean voiceWeather() {
		int mWeatherDateIndex = 0;
		WeatherInfo weather = null;
		try {
			long now = System.currentTimeMillis();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

			// Cache keys are city + "weatherinfo" + day index; entry 0's date marks the first
			// cached day.
			String weatherFisrt = SPUtil.getInstance().getString(
					SPUtil.getInstance().getString(SPUtil.city, "") + "weatherinfo" + "0", "");
			WeatherInfo weatherFirstInfo = (new Gson()).fromJson(weatherFisrt, WeatherInfo.class);
			long firstDay = 0;
			try {
				firstDay = simpleDateFormat.parse(weatherFirstInfo.getDate()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Whole days since midnight of entry 0. Example: entry 0 dated two days ago and now
			// 10:00 gives (2 days + 10 h) / 1 day = 2, so the key ends in "weatherinfo2".
			mWeatherDateIndex = (int) ((now - firstDay) / (1000 * 60 * 60 * 24)); // 相差的天数
			String weatherStr = SPUtil.getInstance().getString(SPUtil.getInstance().getString(SPUtil.city, "")+ "weatherinfo" + mWeatherDateIndex, "");
			weather = (new Gson()).fromJson(weatherStr, WeatherInfo.class);

		} catch (Exception e) {
			LogUtil.d("BaseFragment", "读取天气详情出错");
		}
		if(weather == null) return false;
		
		// Set before speaking so the next voice-enabled load success does not speak again.
		isNeedShowDialog=false;
		String location = SPUtil.getInstance().getString(SPUtil.city, "未知");
		String tempStr = String.format("%1$d至%2$d℃", weather.getLow(), weather.getHigh());
		int status;
		// Skips speech when the saved city holds the unknown marker or is missing, since the
		// default is that marker.
		if (!location.contains("未知")) {
			tempStr = location + weather.getText() + "，" + tempStr + "，颐宁祝您天天开心";
			status = TTSManager.getInstance().speak(mContext, tempStr);
			// An engine or language error marks speech unavailable and aims the cancel path at
			// WeatherActivity before the install prompt opens.
			if (TTSManager.ERROR_ENGINE == status || TTSManager.ERROR_LANGUAGE == status) {
				mMainHandler.sendEmptyMessage(MSG_TTS_TIPINSTALL);
				isInstallTTS = false;
				ttsCancelIntent.setClass(mContext, WeatherActivity.class);
			} else {
				isInstallTTS = true;
				return true;
			}
		}
		return false;
	}
	/**
	 *  刷新时间显示
	 */
	private void updateTime() {
        LogUtil.d("sys.out", "updateTime.ui");
		String timeStr = TimeUtil.getClockDf(nowDate);
		for (int i = 0; i < numberView.length; i++) {
			// Subtracting 48, the code of '0', turns each character into a digit. Example: "0930"
			// gives indices 0, 9, 3, 0. Only the first four characters are read, and each must be
			// a digit for the numberIcon lookup.
			int num = timeStr.charAt(i) - 48;
			((ImageView) weatherLayout.findViewById(numberView[i])).setImageResource(numberIcon[num]);
		}
		solarTv.setText(TimeUtil.getSolarDf(nowDate));

		Calendar today = Calendar.getInstance();
        today.setTime(nowDate);
        // Rebuilt on every update; calculate() reads this field, so updateTime must run before the
        // clock tile can be tapped.
        lunar = new Lunar(today);
		lunarTv.setText(lunar.toString());
		weekTv.setText(TimeUtil.getWeekDf(nowDate));
		final int hour = today.get(Calendar.HOUR_OF_DAY);
	}
	/**
	 * A non-null weather is drawn directly; null falls back to cache entry 0, and that recursive
	 * call ends because it only passes a non-null value.
	 */
	private void updateWeatherUi(WeatherInfo weather) {
		if (null != weather) {
			weatherIv.setTag(weather.getCode());
			// The icon is looked up by resource name "weather_" plus the weather code.
			int weatherId = mContext.getResources().getIdentifier("weather_" + weather.getCode(), "drawable",
					mContext.getPackageName());
			weatherIv.setImageResource(weatherId);
			
			String location = SPUtil.getInstance().getString(SPUtil.city, "未知");
			String tempStr = String.format("%s—%s ℃", weather.getLow(), weather.getHigh());
			// The location label keeps at most the first three characters.
			if (!StringUtil.isEmpty(location) && location.length() > 3) {
				location = location.substring(0, 3);
			}
			if (!StringUtil.isEmpty(weather.getText())) {
				mCloudyTV.setText(weather.getText());
			}
			tempTv.setText(tempStr);
			locTv.setText(location);
			
		} else {
			// 读取缓存
			String weatherStr = SPUtil.getInstance().getString(
					SPUtil.getInstance().getString(SPUtil.city, "") + "weatherinfo" + "0", "");
			if (!TextUtils.isEmpty(weatherStr)) {
				WeatherInfo weather1 = null;
				try {
					weather1 = (new Gson()).fromJson(weatherStr, WeatherInfo.class);
				} catch (Exception e) {
					LogUtil.d("BaseFragment", "读取天气详情出错");
				}
				if (weather1 != null) {
					updateWeatherUi(weather1);
				}
			}
		}

		// Remove-then-send keeps one WEATHER_ANIM chain even when this runs twice through the
		// recursive call.
		mMainHandler.removeMessages(WEATHER_ANIM);
		mMainHandler.sendEmptyMessage(WEATHER_ANIM);
	}
	/**
	 * Created without an explicit Looper, so it runs messages on the thread that built the
	 * fragment.
	 */
	private Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Replaces the colon image with an animation-list drawable and starts it.
			case START_POINT:
				mTimePointIv.setImageResource(R.drawable.weather_time_point_list);
				AnimationDrawable msgAnimDrawable = (AnimationDrawable) mTimePointIv.getDrawable();
				msgAnimDrawable.start();
				break;
			case MSG_UPDATE_WEATHER:
				if(msg.obj!=null){
					WeatherInfo weather = (WeatherInfo)msg.obj;
					String data = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis()));

					// A response is drawn only if its date string equals today's yyyy-MM-dd, so a
					// forecast for another day does not replace the panel.
					if(data.equals(weather.getDate())){
						updateWeatherUi(weather);
					}
				}else{
					// Uses the same day-index cache lookup as voiceWeather; if that fails,
					// updateWeatherUi(null) falls back to entry 0.
					WeatherInfo weather = null;
					try {
						long now = System.currentTimeMillis();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

						String weatherFisrt = SPUtil.getInstance().getString(
								SPUtil.getInstance().getString(SPUtil.city, "") + "weatherinfo" + "0", "");
						WeatherInfo weatherFirstInfo = (new Gson()).fromJson(weatherFisrt, WeatherInfo.class);
						long firstDay = 0;
						try {
							firstDay = simpleDateFormat.parse(weatherFirstInfo.getDate()).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						int mWeatherDateIndex = (int) ((now - firstDay) / (1000 * 60 * 60 * 24)); // 相差的天数
						String weatherStr = SPUtil.getInstance().getString(SPUtil.getInstance().getString(SPUtil.city, "")+ "weatherinfo" + mWeatherDateIndex, "");
						weather = (new Gson()).fromJson(weatherStr, WeatherInfo.class);

					} catch (Exception e) {
						LogUtil.d("BaseFragment", "读取天气详情出错");
					}
					updateWeatherUi(weather);
				}
				
				break;
			case MSG_REFRESH_WEATHER:
				weatherRefreshPb.setVisibility(((Boolean)msg.obj)?View.VISIBLE:View.GONE);
				break;
			// arg2 cycles 0, 1, 2 across icon, condition text and temperature, one every 5 s; the
			// first send is empty, so it starts at 0.
			case WEATHER_ANIM:
			    int index = msg.arg2;
		     	if (index == 0) {
		     		weatherIv.startAnimation(mWeatherAnimation);
		     	} else if (index == 1) {
		     		mCloudyTV.startAnimation(mWeatherAnimation);
		     	} else if (index == 2) {
		     		tempTv.startAnimation(mWeatherAnimation);
		     	}
		     	index += 1;
		     	index %= 3;
		     	Message ms = mMainHandler.obtainMessage(WEATHER_ANIM, 0, index);
		     	mMainHandler.sendMessageDelayed(ms, 5000);
				break;
			case MSG_TTS_TIPINSTALL:
				tipInstall();
				break;
			case MSG_TTS_INSTALL:
				String assetsApk="speech/iflytek_tts_40.apk";
				// Below API 14 it picks an older bundled package, or the resource package if the
				// speech service is already installed.
				if(Build.VERSION.SDK_INT<14){
					assetsApk = "speech/iflytek_TTS_23.apk";
					boolean iss = IflytekUtil.checkSpeechServiceInstall(mContext, "com.iflytek.tts");
					if(iss) assetsApk="speech/tts_res.apk"; 
				}
				IflytekUtil.processInstall(mContext,"",assetsApk);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The positive slot carries the cancel label: it toasts, then still opens ttsCancelIntent. The
	 * negative slot starts the install through MSG_TTS_INSTALL.
	 */
	private void tipInstall() {
		dialog = new AlertDialog.Builder(mContext).setTitle("安装语音库").setMessage("安装语音库，为你提供语音朗读功能")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.showToast(mContext, "很抱歉你取消安装了", Toast.LENGTH_LONG);
						dialog.dismiss();
						mContext.startActivity(ttsCancelIntent);
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMainHandler.sendEmptyMessage(MSG_TTS_INSTALL);
						Util.showToast(mContext, "请稍等，正在安装", Toast.LENGTH_LONG);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	/**
	 * Fills six %s slots with day period, 12-hour time, solar date, weekday, lunar date and
	 * festival. Example: 15:07 gives the afternoon label and "03点07".
	 */
	private String calculate(){
		String calStr="颐宁向您报时，现在是%s，%s分，%s，%s，农历%s%s";
		String lunarStr = lunar.toString();
		// Replaces the one-character form of twenty in lunar day names with the two-character form
		// for speech.
		if(lunarStr.contains("廿")){
			lunarStr = lunar.toString().replace("廿", "二十");
		}
		String sub = "";
		Date calDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		Integer time = Integer.valueOf(sdf.format(calDate));
		// Bands are 0 to 5, 6 to 7, 8 to 12, 13 to 17, and 18 to 23 as default; they differ from
		// the hourly chime's bands.
		switch (time) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			sub = "凌晨";
			break;
		case 6:
		case 7:
			sub = "早上";
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			sub = "上午";
			break;
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			sub = "下午";
			break;
		default:
			sub = "晚上";
			break;
		}
		final SimpleDateFormat sdf2 = new SimpleDateFormat("hh点mm");
		return String.format(calStr, sub,sdf2.format(calDate),TimeUtil.getSolarDf(calDate),
				TimeUtil.getWeekDf(calDate),lunarStr,AlmanacManager.getFestival());
		
	}

	/**
	 * Handles the messages posted to getmHandler(): the SOS icon animation and the recurring
	 * health tile flip.
	 */
	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		case SOS_REFRESH:
			AnimationDrawable msgAnimDrawable = (AnimationDrawable) sosIV.getDrawable();
			msgAnimDrawable.start();
			break;
		case HEALHT_REFRESH:
			LogUtil.d("sys.out", "HEALHT_REFRESH");
			// The rotation pivot is fixed from the tile size on the first run, which comes 1.5 s
			// after onResume; later size changes do not move it.
			if (rotateAnim == null) {
				rotateAnim = new RotateAnimation(healthView.getWidth() / 2.0f, healthView.getHeight() / 2.0f, false);
				rotateAnim.setInterpolatedTimeListener(this);
				rotateAnim.setFillAfter(true);
			}
			// Cleared before each run so interpolatedTime swaps the face once when this rotation
			// passes halfway.
			enableRefresh = false;
			healthView.startAnimation(rotateAnim);
			// Reschedules itself every 5 s until onPause removes it.
			getmHandler().sendEmptyMessageDelayed(HEALHT_REFRESH, 5000);
			break;
		default:
			break;
		}
	}

	private void setData(int position, ApplicationInfo model) {

		final int line = position / 2;
		final int column = position % 2;
		BlockLinearLayout block = null;
		switch (line) {
		case 0:
			block = firstLayout;
			break;
		case 1:
			return;
		case 2:
			block = thirdLayout;
			break;
		default:
			break;
		}

		// A model with an empty title leaves its cell untouched.
		if (!TextUtils.isEmpty(model.title)) {
			switch (position) {
			case 0:
				block.setFirstValue(R.drawable.new_home_sms_bg_sel, model.icon, model.title);
				
				break;
			case 1:
				block.setSecondValue(R.drawable.new_home_tel_bg_sel, model.icon, model.title);
				
				break;
			case 2:
				block.setFirstValue(R.drawable.new_home_album_bg_sel, model.icon, model.title);
				
				break;
			case 3:
				block.setSecondValue(R.drawable.new_home_health_bg_sel, model.icon, model.title);
				
				break;
			case 4:
				block.setFirstValue(R.drawable.new_home_camera_bg_sel, model.icon, model.title);
				
				break;
			case 5:
				block.setSecondValue(R.drawable.new_home_kjava_bg_sel, model.icon, model.title);
				
				break;
			default:
				break;
			}
		}
	}
	
	private ImageView healthIV;
	/**
	 * Confirmation dialog sized to screen width minus 40 px with WRAP_CONTENT (-2) height.
	 */
	private void sosTip() {
		int width = DeviceInfo.getWidth(getActivity());
		exitDialog = new ExitDialog(getActivity(), (width - 40),
				-2, R.layout.dialog_exit, R.style.Exit_Theme_dialog);
		exitDialog.setCanceledOnTouchOutside(false);
		XRTextView tipTextView = (XRTextView) exitDialog.findViewById(R.id.exit_tip_view);
		tipTextView.setText("点击确认开始紧急呼救!");
		
		Button sureBtn = (Button) exitDialog.findViewById(R.id.exit_sure);
		Button cancelBtn = (Button) exitDialog.findViewById(R.id.exit_cancel);
		// IDs are changed after both buttons are found, so onClick sends confirm to sos() through
		// 172 and cancel through 173.
		sureBtn.setId(172);
		cancelBtn.setId(173);
		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		exitDialog.show();
	}
	
	/**
	 * Acts as a toggle: if the alarm loop is running, this only stops speech and clears isSpek.
	 * Otherwise it texts the saved contacts, or asks the user to set them when none are saved.
	 */
	private void sos() {
		if (TTSManager.getInstance().isSpeaking()) {
			TTSManager.getInstance().stop();
		}
		if (isSpek) {
			isSpek = false;
		} else {
			final String itemsStr = SPUtil.getInstance().getString("set_sos_items", "");
			if (TextUtils.isEmpty(itemsStr)) {
				showSoSTip();
			} else {
				// Saved contacts are a JSON array of ContactItem parsed with Gson.
				Type type = new TypeToken<ArrayList<ContactItem>>(){}.getType();
				final ArrayList<ContactItem> contactItems = new Gson().fromJson(itemsStr, type);
				
				// Set before the first speak call so SmsTTSListener keeps repeating the alert.
				isSpek = true;
				showSoSDialog();
				
				// SMS goes out after the location lookup returns; on success the message carries
				// the street address.
				WeatherManager.getInstance(mContext).getLocationOption(new Callback() {
					@Override
					public void onSuccess(Object response) {
						BDLocation location = (BDLocation) response;
						String address = location.getAddrStr();
						dispatchSos(contactItems, address);
						// Coordinates are joined as "longitude-latitude".
						String locationStation = new StringBuilder().append(location.getLongitude()).append("-").append(location.getLatitude()).toString();
						// A logged-in user's relatives who hold the SOS permission are alerted too.
						if (KnowApp.isLogin()) {
							HttpCohesion.getInstance().post(new ReqSOS(mContext).obtainEntity(address, locationStation), ResBase.class, null);
						}
					}

					@Override
					public void onFail(int errorCode, String msg) {
						// On location failure the contacts still get an SMS, with a failure note
						// in place of the address.
						dispatchSos(contactItems, "获取地理位置失败"); 
					}
				});
				
				// Starts the repeating alert; each finished utterance queues the next one through
				// SmsTTSListener.
				TTSManager.getInstance().speak(mContext, "请救援", new SmsTTSListener());
			}
			
		}
	}
	
	/**
	 * Shown when no SOS contacts are saved. Its buttons keep exit_sure and exit_cancel, so onClick
	 * opens SOS settings or just closes.
	 */
	private void showSoSTip() {
		int width = DeviceInfo.getWidth(mContext);
		exitDialog = new ExitDialog(mContext, (width - 40),
				-2, R.layout.dialog_exit, R.style.Exit_Theme_dialog);
		exitDialog.setCanceledOnTouchOutside(false);
		XRTextView tipTextView = (XRTextView) exitDialog.findViewById(R.id.exit_tip_view);
		tipTextView.setText("注意：你还没设置SOS紧急联系人,是否跳转到SOS设置界面？");
		
		((Button) exitDialog.findViewById(R.id.exit_sure)).setOnClickListener(MainFragment.this);
		((Button) exitDialog.findViewById(R.id.exit_cancel)).setOnClickListener(MainFragment.this);
		exitDialog.show();
	}

	/**
	 * Repeats the alert after each finished utterance while isSpek is true, waiting 1 s first; the
	 * sleep blocks whatever thread delivers the callback.
	 */
	class SmsTTSListener implements TTSListener {
		@Override
		public void callback(int status, String utteranceId) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			//播报成功
			if (TTSManager.CODE_DONE == status && isSpek) {
				TTSManager.getInstance().speak(mContext, "请救援", new SmsTTSListener());
			}
		}
	}
	
	/**
	 * Sends one SMS per contact with a fixed header and the address line; an empty list sends
	 * nothing.
	 */
	private void dispatchSos(final List<ContactItem> friendModels, String address) {
		for (ContactItem friendModel : friendModels) {
			Util.sendSms(mContext, friendModel.phoneNumber,
					new StringBuilder("亲友急救信息：\n").append("当前位置：").append(address).toString());
		}
	}

	private void showSoSDialog() {
		int width = DeviceInfo.getWidth(mContext);
		exitDialog = new ExitDialog(mContext, (width - 40),
				-2, R.layout.layout_sos_1, R.style.Exit_Theme_dialog);
		exitDialog.setCanceledOnTouchOutside(false);
		// Back and outside touches cannot close it, so only the stop button ends the alarm.
		exitDialog.setCancelable(false);
		
		ImageView imageView = (ImageView) exitDialog.findViewById(R.id.sos_iv);
		imageView.setImageResource(R.drawable.sos_animation);
		AnimationDrawable msgAnimDrawable = (AnimationDrawable) imageView.getDrawable();
		msgAnimDrawable.start();
		exitDialog.findViewById(R.id.sos1_stop_btn).setOnClickListener(MainFragment.this);
		exitDialog.show();
	}
	/**
	 * Called as the health tile rotates, with the animation fraction from 0 to 1.
	 */
	@Override
	public void interpolatedTime(float interpolatedTime) {
		// The first fraction past 0.5, when the tile is edge-on, swaps the face; enableRefresh
		// keeps later frames from swapping it back.
		if (interpolatedTime > 0.5 && !enableRefresh) {
			enableRefresh = true;
			// The tag alternates between "1" and "2"; any other tag, including none, takes the
			// else branch and shows the default icon.
			if ("1".equals(healthIV.getTag())) {
				healthIV.setTag("2");
				healthIV.setImageResource(R.drawable.new_home_health_icon_a);
				mhealthTextView.setText("颐宁");
			} else {
				healthIV.setTag("1");
				healthIV.setImageResource(R.drawable.new_home_health_icon);
				mhealthTextView.setText("健康");
			}
		}

	}
	
	
}
