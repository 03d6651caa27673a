/*
 * Builds and caches the launcher's app list as a singleton. loadAllApps and changeApp each start a
 * thread running AppRunnable, and each run holds one lock while it rebuilds the lists. It reads
 * launcher activities from PackageManager into the static mApplications and rebuilds the fixed
 * list of four built-in shortcuts in practicalApps. It seeds the quick-app store the first time
 * that store is empty, moves pinned apps to the front and posts a message to the Handler given to
 * setHandler. While scanning, it saves into SPUtil the first gallery, camera, dialer, SMS and 号簿助手
 * app it finds by label, and keeps each choice across later scans.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.find.OneKeyRestore;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.ui.home.AppTabActivity;
import com.ixvera.launchersub.ui.home.QRCodeActivity;
import com.ixvera.launchersub.ui.setting.LauncherSettingActivity;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsManager
{
    private static final String TAG = AppsManager.class.getSimpleName();
    /**
     * Shared list rebuilt in place by loadApplications and reordered by AppRunnable.run; it stays
     * null until the first load finishes, and getApplications hands out this same object.
     */
    private static ArrayList<ApplicationInfo> mApplications;

    private QuickAppManager quickAppManager;
    private static AppsManager instance;

    /**
     * Context from the first getInstance call; later calls with another context do not replace it.
     */
    private Context mContext;

    private ArrayList<ApplicationInfo> practicalApps;// 实用功能

    /**
     * Only set and read through its accessors; nothing in this class acts on it.
     */
    private boolean changeData;

    /**
     * Every AppRunnable body runs under this monitor, so concurrent loads and app changes rebuild
     * the lists one after another.
     */
    private Object lock = new Object();

    /**
     * When true, a plain load keeps any list that already exists instead of rebuilding it;
     * loadAllApps sets it and changeApp clears it for installs.
     */
    private boolean isLaunching;

    /**
     * Without a handler, no message is sent and pinned apps are not moved to the front, because
     * that step sits inside the null check in run.
     */
    private Handler mHandler;

    /*是否已记录默认图库、相机、拨号、短信、号簿助手应用*/
    private boolean hasImgApp,hasCameraApp,hasDialApp,hasMMSApp,hasHBZSApp;

    /**
     * Reading the saved names up front means a default app already stored in an earlier session is
     * never replaced by a later scan.
     */
    private AppsManager(Context context)
    {
        LogUtil.i(TAG, "创建AppsManager对象");
        mContext = context;
        quickAppManager = new QuickAppManager(context);
        hasImgApp = !TextUtils.isEmpty(SPUtil.getInstance().getString("image_app_name", ""));
        hasCameraApp = !TextUtils.isEmpty(SPUtil.getInstance().getString("camera_app_name", ""));
        hasDialApp = !TextUtils.isEmpty(SPUtil.getInstance().getString("dial_app_name", ""));
        hasMMSApp = !TextUtils.isEmpty(SPUtil.getInstance().getString("mms_app_name", ""));
        hasHBZSApp = !TextUtils.isEmpty(SPUtil.getInstance().getString("hbzs_app_name", ""));
    }

    /**
     * Synchronized so two first callers cannot create two instances; the instance is built lazily
     * on the first call.
     */
    public synchronized static AppsManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AppsManager(context);
        }
        return instance;
    }

    public void setChangeData(boolean changeData)
    {
        this.changeData = changeData;
    }

    public boolean isChangeData()
    {
        return changeData;
    }

    /**
     * 加载所有应用
     * @param isLaunching
     */
    public synchronized void loadAllApps(boolean isLaunching)
    {
        // The flag goes into the shared field, not the runnable, so run uses whatever value the
        // field holds when it gets the lock.
        LogUtil.e(TAG, "APP isLaunching->" + isLaunching);
        this.isLaunching = isLaunching;
        AppRunnable appRunnable = new AppRunnable();
        appRunnable.isAddRecentApp = false;
        appRunnable.isUninstallApp = false;
        new Thread(appRunnable).start();
    }

    /**
     * 更新应用变动
     * @param isUninstall
     * @param packageName
     */
    public void changeApp(boolean isUninstall, String packageName)
    {
        // Uninstall goes through its own branch in run; any other change falls through to the
        // reload branch.
        AppRunnable appRunnable = new AppRunnable();
        appRunnable.isAddRecentApp = false;
        appRunnable.isUninstallApp = false;
        if (isUninstall)
        {
            appRunnable.isUninstallApp = true;
            appRunnable.uninstallPackageName = packageName;
        }
        else
        {
            // Clearing the flag forces the reload branch to rebuild both lists even when they
            // already exist, so a newly installed app shows up.
            isLaunching = false;
        }
        new Thread(appRunnable).start();
    }

    private class AppRunnable implements Runnable
    {
        public boolean isAddRecentApp;
        public boolean isUninstallApp;
        public ApplicationInfo addInfo;
        public String uninstallPackageName;

        @Override
        public void run()
        {
            // Holding the lock for the whole body keeps the reload and the pinning step together,
            // so another thread's rebuild cannot slip in between.
            synchronized (lock)
            {
                if (isAddRecentApp)
                {
                    LogUtil.i(TAG, "AppRunnable->AddRecentApp");
                    addInfo = null;
                    loadApplications(false);
                    loadPracticalApps(false);
                }
                else if (isUninstallApp)
                {
                    LogUtil.i(TAG, "AppRunnable->UninstallApp");
                    // The package leaves the quick-app store before the reload, so the rebuilt
                    // lists do not pick it back up from there.
                    quickAppManager.deletePackage(uninstallPackageName);
                    loadApplications(false);
                    loadPracticalApps(false);
                    if (mHandler != null)
                    {
                        // On uninstall this message goes out first and the shared message 270
                        // after it, so the handler gets two messages for one change.
                        Message msg = mHandler.obtainMessage(273);
                        mHandler.sendMessage(msg);
                    }
                }
                else
                {
                    LogUtil.i(TAG, "AppRunnable->loadData");
                    loadApplications(isLaunching);
                    loadPracticalApps(isLaunching);
                }

                if (mHandler != null)
                {
                    // Each pinned entry is removed from its sorted place and the whole pinned list
                    // is put at index 0 in its own order; contains and remove rely on
                    // ApplicationInfo.equals. For example, [A, B, C] with pinned [C] becomes [C,
                    // A, B].
                    List<ApplicationInfo> mInfoList = quickAppManager.queryWinkleList();
                    if (mInfoList != null && !mInfoList.isEmpty())
                    {// 置顶应用进行置顶
                        for (ApplicationInfo info : mInfoList)
                        {
                            if (mApplications.contains(info))
                            {
                                mApplications.remove(info);
                            }
                        }
                        mApplications.addAll(0, mInfoList);
                    }
                    Message msg = mHandler.obtainMessage(270);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Rebuilds the four built-in shortcuts with ids 1 to 4, in a fixed order; ids 1 to 3 open
     * activities inside this app.
     */
    private void loadPracticalApps(boolean isLaunching)
    {
        // During launch an existing list is kept as it is.
        if (isLaunching && practicalApps != null)
        {
            LogUtil.i(TAG, "loadPracticalApps不去重复加载应用");
            return;
        }
        practicalApps = new ArrayList<ApplicationInfo>();

        ApplicationInfo info1 = new ApplicationInfo();
        info1.id = 1;
        info1.title = "桌面设置";
        info1.icon = mContext.getResources().getDrawable(R.drawable.new_home_menu_desktop_icon);
        info1.name = LauncherSettingActivity.class.getCanonicalName();
        Intent i1 = new Intent();
        i1.setClass(mContext, LauncherSettingActivity.class);
        info1.intent = i1;
        practicalApps.add(info1);

        ApplicationInfo info2 = new ApplicationInfo();
        info2.id = 2;
        info2.title = "一键还原";
        info2.icon = mContext.getResources().getDrawable(R.drawable.new_home_a_key_to_restore_icon);
        info2.name = OneKeyRestore.class.getCanonicalName();
        Intent i2 = new Intent();
        i2.setClass(mContext, OneKeyRestore.class);

        info2.intent = i2;
        practicalApps.add(info2);

        ApplicationInfo info3 = new ApplicationInfo();
        info3.id = 3;
        info3.title = "蓝桥下载";
        info3.icon = mContext.getResources().getDrawable(R.drawable.new_home_qr_code_icon);
        info3.name = QRCodeActivity.class.getCanonicalName();
        Intent i3 = new Intent();
        i3.setClass(mContext, QRCodeActivity.class);
        info3.intent = i3;
        practicalApps.add(info3);

        ApplicationInfo info4 = new ApplicationInfo();
        info4.id = 4;
        info4.title = "原生桌面";
        info4.icon = mContext.getResources().getDrawable(R.drawable.new_home_android_desktop_icon);
        // Unlike the other three entries this one has an empty name and no intent, so whatever
        // opens it must handle a null intent.
        info4.name = "";
        info4.intent = null;
        practicalApps.add(info4);
        LogUtil.w(TAG, "loadPracticalApps add practicalApps");

        List<ApplicationInfo> mInfos = quickAppManager.queryQuickAppList();
        // Only an empty store is seeded: the four shortcuts go in at positions 0 to 3, and then
        // message 297 goes to AppTabActivity so it can reload.
        if (mInfos.isEmpty())
        {
            for (int i = 0; i < practicalApps.size(); i++)
            {
                quickAppManager.insertQuickApp(practicalApps.get(i), i);
            }
            ActivityManager.sendHanderMsg(AppTabActivity.class, 297);
        }
    }

    /**
     * Fills mApplications with one entry per launcher activity except this app's own, in label
     * order.
     */
    private void loadApplications(boolean isLaunching)
    {
        if (isLaunching && mApplications != null)
        {
            LogUtil.i(TAG, "loadApplications不去重复加载应用");
            return;
        }

        final PackageManager manager = mContext.getPackageManager();

        // MAIN plus LAUNCHER matches every activity that appears in a home-screen app drawer.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
        // Sorting by display label gives the alphabetical order that the pinning step later builds
        // on.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

        if (apps != null)
        {
            final int count = apps.size();

            // The same list object is reused and cleared rather than replaced, so a reference from
            // getApplications sees the refreshed entries.
            if (mApplications == null)
            {
                mApplications = new ArrayList<>(count);
            }
            mApplications.clear();

            ApplicationInfo application = new ApplicationInfo();
            application.title = mContext.getResources().getString(R.string.all_app);
            application.item = true;
            application.recently = false;

            for (int i = 0; i < count; i++)
            {
                ResolveInfo info = apps.get(i);
                // 跳过本应用自身
                if ("com.ixvera.launchersub".equals(info.activityInfo.applicationInfo.packageName))
                {
                    continue;
                }
                ApplicationInfo application1 = new ApplicationInfo();
                application1.name = info.activityInfo.name;
                application1.packageName = info.activityInfo.applicationInfo.packageName;
                // The id is the index in the sorted result plus 100, which keeps it clear of the
                // shortcut ids 1 to 4; the skipped own entry leaves a gap. For example, the third
                // activity (i = 2) gets id 102.
                application1.id = i + 100;
                application1.recently = false;
                application1.title = info.loadLabel(manager).toString();
                // NEW_TASK plus RESET_TASK_IF_NEEDED makes a launch start or bring up the app's
                // own task, as a home screen does.
                application1.setActivity(new ComponentName(application1.packageName, application1.name),
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                try
                {
                    // If loading the icon throws, the error is ignored and the entry is still
                    // added without a loaded icon.
                    application1.icon = info.activityInfo.loadIcon(manager);
                }
                catch (Exception e)
                {
                }

                // Matching is by exact label, so only the listed names count; the first match per
                // category is saved and sets its flag, so later matches in this scan and in future
                // scans are skipped.
                if (!hasImgApp && ("相册".equals(application1.title) || "图库".equals(application1.title)
                        || "照片".equals(application1.title)))
                {/*存储图库应用*/
                    SPUtil.getInstance().saveString("image_app_name", application1.name);
                    SPUtil.getInstance().saveString("image_app_packagename", application1.packageName);
                    hasImgApp = true;
                }
                if (!hasCameraApp && ("相机".equals(application1.title) || "照相机".equals(application1.title)))
                {/*存储相机应用*/
                    SPUtil.getInstance().saveString("camera_app_name", application1.name);
                    SPUtil.getInstance().saveString("camera_app_packagename", application1.packageName);
                    hasCameraApp = true;
                }
                if (!hasDialApp && ("拨号".equals(application1.title) || "拨号盘".equals(application1.title)
                        || "手机".equals(application1.title) || "电话".equals(application1.title)))
                {/*存储拨号应用*/
                    SPUtil.getInstance().saveString("dial_app_name", application1.name);
                    SPUtil.getInstance().saveString("dial_app_packagename", application1.packageName);
                    hasDialApp = true;
                }
                if (!hasMMSApp && ("信息".equals(application1.title) || "短信".equals(application1.title)))
                {/*存储短信应用*/
                    SPUtil.getInstance().saveString("mms_app_name", application1.name);
                    SPUtil.getInstance().saveString("mms_app_packagename", application1.packageName);
                    hasMMSApp = true;
                }
                if (!hasHBZSApp && "号簿助手".equals(application1.title))
                {/*存储号簿助手应用*/
                    SPUtil.getInstance().saveString("hbzs_app_name", application1.name);
                    SPUtil.getInstance().saveString("hbzs_app_packagename", application1.packageName);
                    hasHBZSApp = true;
                }

                mApplications.add(application1);
            }
        }
        LogUtil.i(TAG, "所有应用个数=" + mApplications.size());
    }

    /**
     * Returns the live shared list; it is null until a load has run, and a worker thread may
     * change it while the caller reads it.
     */
    public ArrayList<ApplicationInfo> getApplications()
    {
        return mApplications;
    }

    /**
     * Set this before a load starts, or that load's completion message and pinning step are
     * skipped.
     */
    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }
}
