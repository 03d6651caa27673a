/*
 * Wraps one private SharedPreferences file, named by Constants.app_name, behind a lazily created
 * singleton, and defines the key names the app stores in it. Each save writes one key with
 * commit(). saveInteger also forwards IS_MUTE changes to NotifyManager, so the notification sound
 * follows the stored value. Getters take an optional default as a varargs argument and fall back
 * to false, 0 or an empty string when none is given.
 */
package com.ixvera.launchersub.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.common.Constants;

public class SPUtil {
	/**
	 * volatile makes the double-checked locking in getInstance see a fully built instance.
	 */
	private static volatile SPUtil instance;
	private SharedPreferences mSharedPreferences;

	private SPUtil() {
		// PREFERENCE_NAME is declared further down but, being static, is set during class
		// initialisation, before getInstance can run this constructor.
		this.mSharedPreferences = KnowApp.getContext().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static SPUtil getInstance() {
		// The unlocked check skips the lock once the instance exists; the second check inside the
		// lock stops two first callers from both constructing one.
		if (null == instance) {
			synchronized (SPUtil.class) {
				if (null == instance) {
					instance = new SPUtil();
				}
			}
		}

		return instance;
	}

	public void saveString(String name, String value) {
		// commit() writes before returning; its success flag is dropped here and in the other save
		// methods.
		mSharedPreferences.edit().putString(name, value).commit();
	}

	public String getString(String key, String... defValue) {
		// Only the first vararg is used. An empty stored string, or one equal to the default,
		// yields the default: with default "x", a stored "" returns "x".
		if (defValue.length > 0) {
			String value = mSharedPreferences.getString(key, defValue[0]);
			return StringUtil.isEmpty(value) || value.equals(defValue[0]) ? defValue[0]
					: value;
		} else {
			// With no default, a missing or empty value returns "" rather than null.
			String value = mSharedPreferences.getString(key, "");
			return StringUtil.isEmpty(value) ? "" : value;
		}
	}

	public void saveBoolean(String name, Boolean value) {
		mSharedPreferences.edit().putBoolean(name, value).commit();
	}

	public Boolean getBoolean(String key, Boolean... defValueOfBoolean) {
		// Without a default a missing key reads as false; extra varargs are ignored.
		return defValueOfBoolean.length > 0 ? mSharedPreferences
				.getBoolean(key, defValueOfBoolean[0]) : mSharedPreferences
				.getBoolean(key, false);
	}

	public void saveInteger(String name, Integer value) {
		mSharedPreferences.edit().putInt(name, value).commit();
		// Runs after the commit, so NotifyManager changes only once the value is stored.
		dispatch(name, value);
	}

	public Integer getInteger(String key, Integer... defValue) {
		// A missing key gives the supplied default or 0; a key stored with another type makes
		// getInt throw ClassCastException.
		return defValue.length > 0 ? mSharedPreferences
				.getInt(key, defValue[0]) : mSharedPreferences.getInt(key, 0);
	}

	public void saveLong(String name, Long value) {
		mSharedPreferences.edit().putLong(name, value).commit();
	}

	public Long getLong(String key, Long... defValue) {
		return defValue.length > 0 ? mSharedPreferences
				.getLong(key, defValue[0]) : mSharedPreferences.getLong(key, 0);
	}

	public boolean hasKey(String key) {
		return mSharedPreferences.contains(key);
	}

	public void registerOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// SharedPreferences keeps listeners only weakly, so callers must hold their own reference
		// for callbacks to keep arriving.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	// 静音设置变化时同步到通知管理
	private void dispatch(String key, int value) {
		// Only IS_MUTE is forwarded; NotifyManager compares this int with 1 to decide on sound.
		if (IS_MUTE.equals(key)) {
			NotifyManager.setIsMute(value);
		}
	}

	/******************************************* Constants **************************************************/

	/**
	 * 默认配置文件名称
	 */
	private static final String PREFERENCE_NAME = Constants.app_name;

	/**
	 * 是否第一次启动
	 */
	public static final String FIRST_LAUNCHER = "first_launcher";
	/**
	 * 启动模式:Launcher/Desktop
	 */
	public static final String LAUNCHER_MODE = "launcher_mode";
	/**
	 * 手机状态
	 */
	public static final String PHONE_STATE = "phone_state";
	/**
	 * 蓝牙状态
	 */
	public static final String FLOW_STATE = "flow_state";
	/**
	 * 网络状态
	 */
	public static final String IS_NETWORK = "is_network";
	/**
	 * 电池状态
	 */
	public static final String POWER_STATE = "power_state";
	/**
	 * 引导信息
	 */
	public static final String GUIDDANCE_STATE = "guiddance_state";
	/**
	 * 应用编辑状态切换
	 */
	public static final String LAUN_EDIT = "laun_edit";
	/**
	 * 语音风格
	 */
	public static final String SPEECH_ACCENT = "speech_accent";
	/**
	 * 语音提示
	 */
	public static final String VOICE_PROMPT = "voice_prompt";
	/**
	 * 是否抓拍
	 */
	public static final String PHOTO_FIRST = "photo_first";
	/**
	 * 时间戳
	 */
	public static final String TIMESTAMP_MINUS = "timestamp_minus";
	/**
	 * 开关灯音效
	 */
	public static final String SOUND_EFFECT = "sound_effect";
	/**
	 * 通知铃声推送是否需要静音
	 */
	public static final String IS_MUTE = "is_mute";
	/**
	 * 游客账号下不显示主界面入口
	 */
	public static final String IFLYTEK_CONTACT = "iflytek_contact";

	/**
	 * Keys are plain strings; each must be read with the getter matching the type it was saved
	 * with.
	 */
	public static final String TICKER_TIME = "ticker_time";
	/**
	 * 随机密码
	 */
	public static final String RANDOM_PWD = "random_pwd";
	/**
	 * 最后登陆在记录ID
	 */
	public static final String LAST_LOGIN_ID = "last_login_id";
	/**
	 * 本地客户联系信息
	 */
	public static final String LOCA_CON_ITEM1 = "loca_con_item1";
	/**
	 * LOCA_CON_ITEM1 to LOCA_CON_ITEM3 are separate keys, one per stored contact entry.
	 */
	public static final String LOCA_CON_ITEM2 = "loca_con_item2";
	public static final String LOCA_CON_ITEM3 = "loca_con_item3";
	/**
	 * 是否显示客户联系界面
	 */
	public static final String SHOW_CONTACT_EDIT_ITEM = "show_contact_edit_item";
	public static final String SHOW_CONTACT_DEL_ITEM = "show_contact_del_item";
	public static final String SHOW_SMS_DEL_ITEM = "show_sms_del_item";
	public static final String SHOW_TEL_DEL_ITEM = "show_tel_del_item";
	/**
	 * 未接来电提醒 / 自动登陆
	 */
	public static final String NO_ANSWER_TEL_REMIND = "no_answer_tel_remind";
	public static final String AUTO_LOGIN = "auto_login";
	// 对应于t_device clientId
	public static final String CLIENT_ID = "clientId";
	// 对应于t_device activation_state
	public static final String ACTIVATION_DEVICE = "activation_device";

	// 对应于t_login islogin:1登陆 0未登录
	public static final String IS_LOGIN = "is_login";

	public static final String REGISTER_RANDOM_PWD = "register_random_pwd"; // 注册时获取的密码

	// 在设置界面时间改变后显示的数据
	public static String city = "city";// 市
	public static final String OTHER_CITY = "other_city";// 市

	public static final String location = "location";
	public static final String WEATHER_INFO = "weatherinfo";
	public static final String WEATHER_OTHER_INFO = "weatherotherinfo";

	/**
	 * 拨号，联系人常用式菜单外接应用的应用名称
	 */
	public static final String DIAL_APP_NAME = "dial_app_name";
	public static final String CAMERA_APP_NAME = "camera_app_name";
	public static final String IMAGE_APP_NAME = "image_app_name";
	public static final String HBZS_APP_NAME = "hbzs_app_name";
	public static final String MMS_APP_NAME = "mms_app_name";
	/**
	 * 拨号，联系人常用式菜单外接应用的应用的包名
	 */
	public static final String DIAL_APP_PACKAGENAME = "dial_app_packagename";
	public static final String CAMERA_APP_PACKAGENAME = "camera_app_packagename";
	public static final String IMAGE_APP_PACKAGENAME = "image_app_packagename";
	public static final String HBZS_APP_PACKAGENAME = "hbzs_app_packagename";
	public static final String MMS_APP_PACKAGENAME = "mms_app_packagename";
	/**
	 * 拨号，联系人常用式菜单外接应用的应用是否存在
	 */
	public static final String IS_EXITS_APP = "is_exits_app";

	public static final String PHONE_TAB_ITEM = "phone_tab_item";

	/**
	 * Stored names can differ from the constant names: LAST_PHONE_NO is saved as "phone_no".
	 * Stored data is found by the string value alone, so changing the string makes existing
	 * entries unreachable.
	 */
	public static final String LAST_PHONE_NO = "phone_no";

	public static final String LAST_PHONE_PWD = "phone_pwd";

	public static final String LAST_MEMCODE_NO = "memcode_no";

	public static final String LAST_LOGIN_ACCOUNT_INFO = "last_login_account_info";

	/**
	 * LATITUDE and LONGITUDE keep the "map_" prefix in their stored names.
	 */
	public static final String LATITUDE = "map_latitude";

	public static final String LONGITUDE = "map_longitude";

	public static final String SET_SOS_ITEMS = "set_sos_items";
	/**
	 * 火星时操作库中是否有数据
	 */
	public static final String HX_INDEX_DATA = "hx_index_data";

	public static final String FONT_SIZE = "font_size";
	public static final String FONT_SEL_TYPE = "font_sel_type";
	/**
	 * 全屏模式
	 */
	public static final String FULLSCREEN_MODE = "full_screen_mode";
	/**
	 * 裁剪大小
	 */
	public static final String CROP_SIZE = "crop_size";
	/**
	 * 查看聊天图片是第一次
	 */
	public static final String LOOK_PICTURE_CHAT = "look_picture_chat";
	/**
	 * 屏幕尺寸
	 */
	public static final String SCREEN_SIZE = "screen_size";
	/**
	 * 显示最近使用的应用程序
	 */
	public static final String SHOW_RECENTLY_USED_APP = "show_recently_userd_app";

}
