/*
 * Lists every installed app from AppsManager and launches an app when its row is tapped. Each row
 * has a checkbox that adds the app to, or removes it from, the quick-app table kept by
 * QuickAppManager. mApplications is replaced from AppsManager on each message 270, and mInfoList
 * is this fragment's copy of the quick table, used to set the checkboxes. Checkbox changes write
 * the table and set changeAddData. The host polls that flag through isChangeAddData and clears it
 * with setChangeAddData after refreshing the quick grid. The handler is registered with the shared
 * AppsManager in onCreateView and removed in onDestroy.
 */
package com.ixvera.launchersub.ui.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.manager.AppsManager;
import com.ixvera.launchersub.framework.manager.QuickAppManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;

public class AppsActivity extends BaseFragment {

    public static final String INTENT_APPS = "intent_apps";

    private ListView appListView;

    /**
     * Starts empty until the first 270 message swaps in the AppsManager list; the adapter reads
     * whatever list this field holds at draw time.
     */
    private ArrayList<ApplicationInfo> mApplications;
    private AppsAdapter adapter;
    private QuickAppManager quickAppManager;
    /**
     * Quick-app entries as last read from the table. A row's checkbox is on only if this list
     * contains that row's ApplicationInfo, so membership depends on ApplicationInfo.equals.
     */
    private ArrayList<ApplicationInfo> mInfoList;

    /**
     * Set by a checkbox change or by message 273, and stays set until the host calls
     * setChangeAddData(false).
     */
    private boolean changeAddData;

    /**
     * Icon edge in pixels: 56 dp converted for the current screen.
     */
    private int mIconWidth;

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 270:
                // Swaps in the current application list and redraws; onResume and isChangeAddData
                // both send this message.
                mApplications = AppsManager.getInstance(KnowApp.getContext()).getApplications();
                adapter.notifyDataSetChanged();
                break;

            //当编辑界面长按更改数据后，返回界面的标志，通知是否更新新增或移除app
            case 273:
                changeAddData = true;
                break;

            default:
                break;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_apps, container,false);

        mIconWidth = ImageUtil.dip2px(mActivity, 56);

        quickAppManager = new QuickAppManager(mActivity);
        mInfoList = quickAppManager.queryQuickAppList();
        appListView = (ListView) layout.findViewById(R.id.apps_lv);

        mApplications = new ArrayList<ApplicationInfo>();
        adapter = new AppsAdapter();
        appListView.setAdapter(adapter);

        AppsManager.getInstance(KnowApp.getContext()).setHandler(mHandler);
        // The handler is registered just before the load starts, so results can reach
        // handleStateSendMessage.
        AppsManager.getInstance(KnowApp.getContext()).loadAllApps(true);

        return layout;
    }

    @Override
    public void onDestroy() {
        // Removes this fragment's handler from the shared AppsManager singleton so it is no longer
        // posted to after destruction.
        AppsManager.getInstance(KnowApp.getContext()).setHandler(null);
        super.onDestroy();
    }

    public void initData() {
        // Before onCreateView runs there is no adapter or manager yet, so the call does nothing.
        if (adapter != null) {
            mInfoList = quickAppManager.queryQuickAppList();
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Not a pure getter: when the flag is set, it rereads the quick table and queues a 270 redraw
     * before returning true.
     */
    public boolean isChangeAddData() {


        if (changeAddData) {
            mInfoList = new QuickAppManager(KnowApp.getContext()).queryQuickAppList();
            mHandler.sendEmptyMessage(270);
        }
        return changeAddData;
    }

    public void setChangeAddData(boolean changeAddData) {
        this.changeAddData = changeAddData;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queues a redraw on every resume, picking up any list AppsManager has loaded in the
        // meantime.
        getmHandler().sendEmptyMessage(270);

    }

    private class AppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list and an empty list both give zero rows.
            return mApplications != null && !mApplications.isEmpty() ? mApplications
                    .size() : 0;
        }

        @Override
        public ApplicationInfo getItem(int position) {
            return mApplications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View holder reuse: a row is inflated only when no recycled view is passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.item_apps, parent, false);
                holder.appNameTv = (TextView) convertView
                        .findViewById(R.id.item_apps_name_tv);
                holder.addCb = (CheckBox) convertView
                        .findViewById(R.id.item_apps_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ApplicationInfo info = getItem(position);

            // Rows with these four fixed titles never show a checkbox, so they cannot be added to
            // the quick table from here.
            if (info.title.equals("桌面设置") || info.title.equals("一键还原")
                    || info.title.equals("汇心下载") || info.title.equals("原生桌面")) {
                holder.addCb.setVisibility(View.GONE);
            } else {
                holder.addCb.setVisibility(View.VISIBLE);
            }
            // When the stored laun_edit flag is true, every checkbox is hidden, overriding the
            // title check above.
            if (SPUtil.getInstance().getBoolean("laun_edit", false)) {
                holder.addCb.setVisibility(View.GONE);
            }
            // Drops the listener left from the recycled row's previous position before the new one
            // is set.
            convertView.setOnClickListener(null);
            // The recently flag sets the box first, but the mInfoList check below overwrites it in
            // both branches, so table membership decides what is shown.
            if (info.recently)
                holder.addCb.setChecked(true);
            else
                holder.addCb.setChecked(false);

            if (mInfoList.contains(info)) {
                holder.addCb.setChecked(true);
            } else {
                holder.addCb.setChecked(false);
            }

            holder.appNameTv.setText(info.title);
            Drawable icon = info.icon;
            // Each icon is resized once: the scaled drawable and the filtered flag are written
            // back into the shared ApplicationInfo, so later redraws reuse them.
            if (!info.filtered) {
                icon = ImageUtil.resizeImage(icon, mIconWidth, mIconWidth);
                getItem(position).filtered = true;
                icon.setBounds(0, 0, icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight());
                getItem(position).icon = icon;
            }
            holder.appNameTv.setCompoundDrawablesWithIntrinsicBounds(icon,
                    null, null, null);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //启动应用所需要的参数
                    Intent intent = new Intent();
                    String packageName = getItem(position).packageName;

                    // This row does not start an app. It clears this package's preferred MAIN/HOME
                    // activities if any exist, then starts a HOME intent so the system resolves
                    // the home screen again.
                    if (getItem(position).title.equals("原生桌面")) {
                        try {
                            PackageManager pm = getActivity().getPackageManager();
                            ArrayList<ComponentName> prefActList = new ArrayList<ComponentName>();
                            //主要的Action为android.intent.action.MAIN,次要的Action为android.intent.category.HOME.
                            ArrayList<IntentFilter> intentList = new ArrayList<>();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(Intent.ACTION_MAIN);
                            filter.addCategory(Intent.CATEGORY_HOME);
                            intentList.add(filter);
                            // Fills prefActList with this package's preferred activities that
                            // match the MAIN/HOME filter.
                            pm.getPreferredActivities(intentList, prefActList,  getActivity().getPackageName());
                            // get information about the default Activity
                            if (prefActList.size()>0){
                                pm.clearPackagePreferredActivities( getActivity().getPackageName() );
                            }
                            //清除本应用的默认Launcher设置后，启动HOME让用户重新选择
                            Intent mmIntent = new Intent(Intent.ACTION_MAIN, null);
                            mmIntent.addCategory(Intent.CATEGORY_HOME);
                            mmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            //开启系统默认Launcher类型的Activity
                            getActivity().startActivity(mmIntent);
                        } catch (Exception e) {
                            // A failure anywhere in the reset is only printed, and the tap does
                            // nothing further.
                            e.printStackTrace();
                        }
                    } else {
                        //指定intent要启动的类
                        if (!TextUtils.isEmpty(packageName)) {
                            intent.setComponent(new ComponentName(packageName,
                                    getItem(position).name));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        } else  {
                            intent.setClassName(mActivity,
                                    getItem(position).name);
                        }
                        mActivity.startActivity(intent);
                    }
                }
            });




            //点击check，改变对应的应用进快捷栏
            final ViewHolder checkHolder = holder;
            holder.addCb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isChecked is read inside the click handler, so it already reflects the
                    // toggled state.
                    changeApp(checkHolder.addCb.isChecked(), position);
                }
            });

            return convertView;
        }

        /**
         * Keeps three copies in step: the row's recently flag, mInfoList and the stored table. An
         * add appends and stores position mInfoList.size()-1; for example, with three quick apps
         * the new one is saved at position 3. A removal deletes by the app's name field. Either
         * way, changeAddData is set so the host refreshes the quick grid.
         */
        private void changeApp(boolean check, int position) {
            if (check) {
                mApplications.get(position).recently = true;
                mInfoList.add(mApplications.get(position));
                quickAppManager.insertQuickApp(mApplications.get(position), mInfoList.size() -1);
            } else {
                quickAppManager.deleteQuickApp(mApplications.get(position).name);
                mApplications.get(position).recently = false;
                mInfoList.remove(mApplications.get(position));
            }
            changeAddData = true;
        }
    }

    private class ViewHolder {
        TextView appNameTv;
        CheckBox addCb;
    }
}
