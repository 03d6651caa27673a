/*
 * Collects device, network and app facts for the rest of the app from Build, system services, the
 * package manager and the network interfaces. Several getters return a fixed fallback when the
 * system gives nothing, such as "0" for the subscriber ID or six zero octets for the MAC address.
 * Some methods also share results through SPUtil: getResolution saves the screen size taken from
 * an Activity for later calls without one, cropSize stores a crop size string, and getNetwork
 * stores network availability. Those stored values exist only after the method that writes them
 * has run.
 */
package com.ixvera.launchersub.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvera.launchersub.KnowApp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * 获取平台信息
     */
    public static int getPlatType() {
        // Always 1; no input affects it.
        return 1;
    }

    /**
     * 获取语言信息
     *
     * @return 1-英文 2-大陆简体 3-台湾繁体
     */
    public static String getLocalLanguage() {
        // Uses the region code, not the language: a CN region maps to "2", TW maps to "3", and any
        // other or empty region maps to "1".
        String language = Locale.getDefault().getCountry();
        if (StringUtil.isEmpty(language)) {
            language = "1";
        } else if (language.equalsIgnoreCase("CN")) {
            language = "2";
        } else if (language.equalsIgnoreCase("TW")) {
            language = "3";
        } else {
            language = "1";
        }
        return language;
    }

    /**
     * 获取唯一标识
     *
     * @param context
     * @return
     */
    public static String getDeviceID(Context context) {
        // Reads the ANDROID_ID secure setting directly, with no fallback.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMSI(Context context) {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty subscriber ID is replaced by "0" so callers get a non-empty string.
        String IMSI = telephonyManager.getSubscriberId();
        if (StringUtil.isEmpty(IMSI)) {
            IMSI = "0";
        }
        return IMSI;
    }

    /**
     * 手机唯一标识
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = telephonyManager.getDeviceId();
        String deviceId = telephonyManager.getDeviceId();

        // 获取为null
        if (StringUtil.isEmpty(IMEI)) {
            // Falls back to an ID from DeviceUuidFactory when the telephony device ID is empty.
            IMEI = DeviceUuidFactory.getUuid(context);
        }
        return IMEI;
    }

    /**
     * 获取MacAddress
     *
     * @return
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Falls back to six zero octets when the Wi-Fi info has no MAC address.
        String macAddress = wifiInfo.getMacAddress();
        if (StringUtil.isEmpty(macAddress)) {
            macAddress = "0:0:0:0:0:0";
        }
        return macAddress;
    }

    public static String getSDKVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMake() {
        return Build.MANUFACTURER;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取分辨率
     *
     * @param context
     * @return
     */
    public static String getResolution(Context context) {
        String resolution;
        // Only an Activity gives access to its window's display, so the measured value is saved
        // under screen_size for later calls made with other contexts.
        if (context instanceof Activity) {
            DisplayMetrics displaysMetrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
            // A 1080 by 1920 display gives the string "1080*1920".
            resolution = displaysMetrics.widthPixels + "*" + displaysMetrics.heightPixels;
            SPUtil.getInstance().saveString("screen_size", resolution);
        } else {
            // 不存在Activity,从配置文件取屏幕分辨率
            resolution = SPUtil.getInstance().getString("screen_size");
            // Without a saved value, for example before any Activity has called this method, the
            // result is "0*0".
            if (TextUtils.isEmpty(resolution)) {
                resolution = "0*0";
            }
        }

        return resolution;
    }

    /**
     * 设备宽度
     *
     * @param context
     * @return
     */
    public static int getWidth(Context context) {
        int width = 0;
        // Returns 0 for any context that is not an Activity, and cropSize relies on that value.
        if (context instanceof Activity) {
            DisplayMetrics displaysMetrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
            width = displaysMetrics.widthPixels;
        }
        return width;
    }

    /**
     * 设备高度
     *
     * @param context
     * @return
     */
    public static int getHeight(Context context) {
        // Returns 0 for any context that is not an Activity.
        int height = 0;
        if (context instanceof Activity) {
            DisplayMetrics displaysMetrics = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
            height = displaysMetrics.heightPixels;
        }
        return height;
    }

    /**
     * 获取第一个非回环地址的本机IP
     */
    public static String getIp() {
        try {
            // Walks every interface and address in enumeration order and returns the first
            // non-loopback address, which may be IPv4 or IPv6. An empty string means none was
            // found or enumeration failed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.d("TAG", ex.toString());
        }
        return "";
    }

    /**
     * 获取客户端版本号
     *
     * @param context
     * @return
     */
    public static int getAppVersion(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本号名称
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        // Stays "1.0.0" if the package lookup fails.
        String versionName = "1.0.0";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }



    /**
     * 获取渠道号
     *
     * @param context
     * @return
     */
    public static String getChannel(Context context) {
        String channel_name = "0";
        try {
            // GET_META_DATA is needed for metaData to be filled. If the bundle is null or has no
            // ixvera_channels entry, the result stays "0"; a null bundle throws, and the catch
            // below handles it.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object obj_channel = appInfo.metaData.get("ixvera_channels");
            if (obj_channel != null) {
                channel_name = obj_channel.toString();
            }
        } catch (Exception e) {
            Log.w("PacketId", "obtain packetid error,dataformat error.");
        }
        return channel_name;
    }


    /**
     * 获取手机号码（IMSI卡）
     */
    public static String getPhotoNum(Context context) {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Strips a leading +86 or 0086 country prefix so that only the local digits remain; an
        // empty number is returned as it is.
        String line1Number = telephonyManager.getLine1Number();
        if (!StringUtil.isEmpty(line1Number)) {
            if (line1Number.startsWith("+86")) {
                line1Number = line1Number.substring("+86".length());
            }
            if(line1Number.startsWith("0086")){
                line1Number = line1Number.substring("0086".length());
            }
        }
        return line1Number;
    }

    /**
     * 头像裁剪尺寸配置
     */
    public static void cropSize(Context context) {
        String value = "";
        // The width picks the crop size: 720 or more gives "-360-480", 480 to 719 gives
        // "-240-320", and below 480 gives "-180-240". A non-Activity context gives width 0, so the
        // crop size is "-180-240" and the home image size is "-240-320".
        int width = getWidth(context);
        if (width >= 720) {
            value = "-360-480";
        } else if (width >= 480) {
            value = "-240-320";
        } else if (width >= 240) {
            value = "-180-240";
        } else {
            value = "-180-240";
        }


        String homeimgSize = "";

        // The home image size has its own single threshold at 480 and goes to KnowApp, not to
        // SPUtil.
        if (width >= 480) {
            homeimgSize = "-360-480";
        } else {
            homeimgSize = "-240-320";
        }
        KnowApp.setHomeImgSize(homeimgSize);

        SPUtil.getInstance().saveString("crop_size", value);
    }

    /**
     * 判断网络是否可用
     */
    public static void getNetwork() {
        // The answer is not returned but stored as is_network in SPUtil; a failed lookup counts as
        // no network.
        ConnectivityManager conMgr = (ConnectivityManager) KnowApp.getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = null;
        try {
            activeNetInfo = conMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            SPUtil.getInstance().saveBoolean("is_network", true);
        } else {
            SPUtil.getInstance().saveBoolean("is_network", false);
        }
    }

    /**
     * 判断SIM卡是否可用
     *
     * @return boolean
     */
    public static boolean isCanUseSim() {
        try {
            TelephonyManager mgr = (TelephonyManager) KnowApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts as usable, and any exception gives false.
            return TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
