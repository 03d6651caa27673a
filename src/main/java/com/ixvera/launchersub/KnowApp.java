package com.ixvera.launchersub;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.ixvera.launchersub.app.family.model.LoginModel;
import com.ixvera.launchersub.common.Constants;
import com.ixvera.launchersub.framework.bl.NetwordReceiver;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.UncaughtException;

/**
 * Holds the process-wide context and a cached login account.
 */
public class KnowApp extends Application {
	private static final String TAG = KnowApp.class.getSimpleName();
    private static KnowApp sContext = null;
    private static LoginModel loginModel;
    private static String homeImgSize;
    /**
     * Set in the constructor so that static callers can reach the context even before onCreate
     * runs.
     */
    public KnowApp () {
        sContext = this;
    }
    public static KnowApp getContext () {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "LauncherApplication onCreate");
        UncaughtException.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This connectivity receiver stays registered for the life of the process.
        registerReceiver(new NetwordReceiver(), intentFilter);
    }

    @Override
    public void onTerminate() {
        LogUtil.i(TAG, "onTerminate，结束应用");
        super.onTerminate();
    }

    /** apk版本 **/
    public static String getVersion() {
        // Returns null when the package info lookup fails.
        String version = null;

        try {
            version = sContext.getPackageManager().getPackageInfo(
                    sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "packageName not set versionName");
        }
        return version;
    }

    public static String getHomeImgSize() {
        // A null or empty value falls back to Constants.getCropSize() without storing it.
        if(StringUtil.isEmpty(homeImgSize)){
            return Constants.getCropSize();
        }
        return homeImgSize;
    }

    public static void setHomeImgSize(String homeImgSize) {
        KnowApp.homeImgSize = homeImgSize;
    }

    public static LoginModel getLoginModel() {
        // Lazily parsed from preferences. It stays null, and is re-read on every call, while the
        // stored string is empty.
        if (loginModel == null) {
            String info = SPUtil.getInstance().getString(
                    "last_login_account_info", "");
            if (!StringUtil.isEmpty(info)) {
                loginModel = new Gson().fromJson(info,
                        LoginModel.class);
            }
        }
        return loginModel;
    }

    public static void saveLoginModel() {
        // Serialization or storage errors are logged and swallowed.
        try {
            String info = new Gson().toJson(loginModel);
            SPUtil.getInstance().saveString("last_login_account_info", info);
        } catch (Exception e) {
            LogUtil.w("Application", "保存账号数据出错");
        }
    }

    public static void setLoginModel(LoginModel loginModel) {
        KnowApp.loginModel = loginModel;
        // Clearing resets the id to 0 and the info to "", so getLoginModel returns null
        // afterwards.
        if (KnowApp.loginModel == null) {
            SPUtil.getInstance().saveInteger("last_login_id", 0);
            SPUtil.getInstance().saveString("last_login_account_info", "");
        } else {
            saveLoginModel();
        }
    }

    /**
     * This can trigger a preferences read on its first call.
     */
    public static boolean isLogin () {
        boolean result = false;
        if (getLoginModel() != null) {
            result = true;
        }
        return result;
    }

}
