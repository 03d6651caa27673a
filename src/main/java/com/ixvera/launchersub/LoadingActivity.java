/*
 * Runs a three-page swipeable guide that has the user choose a launcher mode, then sends them to
 * the home screen for that mode. One Handler drives both the timed page advance and the
 * speech-package install flow, so clicks and dialog buttons post messages to it instead of acting
 * directly. The chosen mode is saved under launcher_mode through SPUtil, and intentToMain reads it
 * back to pick the target activity. When mode 1 or 2 is already stored, onCreate starts navigation
 * at once; because intentToMain posts its work, the guide is still built before the next screen
 * opens.
 */
package com.ixvera.launchersub;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.IflytekUtil;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.manager.AppsManager;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;

public class LoadingActivity extends BaseActivity {
    /**
     * Message code for the auto-advance timer; it only has to differ from the two install codes
     * below.
     */
    private static final int WHAT_PAGE = 2051;
    private ViewPager mViewPager;
    private LoadingPagerAdapter mLoadingPagerAdapter;
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    /**
     * Index of the page the timer last moved to; only the timer changes it, so a manual swipe does
     * not update it.
     */
    private int mPage = 0;
    private ArrayList<View> views = new ArrayList<View>();
    private View oldView;
    private View youngView;
    /**
     * Mode picked on the last page: 0 for none yet, 1 from old_pattern, 2 from young_pattern.
     */
    private int pattern = 0;
    private Dialog dialog;
    /**
     * The install-prompt and install codes work out to 288 and 304, distinct from WHAT_PAGE, so
     * one Handler can dispatch all three.
     */
    private static final int MSG_TTS_TIPINSTALL = 32*9;
    private static final int MSG_TTS_INSTALL = 32*9+16;

    /**
     * Created on the main thread and bound to its looper, so every case may touch views and show
     * dialogs.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PAGE:
                    // advance the guide page every 5 seconds until the last one
                    mViewPager.setCurrentItem(++mPage % 3, true);
                    // Starting from 0, the first message moves to page 1 and queues another
                    // because 1 is below 2; the second moves to page 2, where the mode buttons
                    // are, and ends the chain.
                    if (mPage < 2) {
                        mHandler.sendEmptyMessageDelayed(WHAT_PAGE, 5000);
                    }
                    break;
                case MSG_TTS_TIPINSTALL:
                    tipInstall();
                    break;
                case MSG_TTS_INSTALL:
                    // Picks the bundled APK to install: newer systems get the default package,
                    // while below API 14 an older package is used, or only the resource package
                    // when the speech service is already present.
                    String assetApk = "speech/iflytek_tts_40.apk";
                    if (Build.VERSION.SDK_INT < 14) {
                        assetApk = "speech/iflytek_TTS_23.apk";
                        if (IflytekUtil.checkSpeechServiceInstall(LoadingActivity.this, "com.iflytek.tts")) {
                            assetApk = "speech/tts_res.apk";
                        }
                    }
                    // Navigation happens only when processInstall returns true; otherwise the user
                    // stays on the guide.
                    if (IflytekUtil.processInstall(LoadingActivity.this, "", assetApk)) {
                        intentToMain();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // A nonzero stored mode means a mode was chosen on an earlier run, so the guide does not
        // need to be used.
        int mode = SPUtil.getInstance().getInteger("launcher_mode",Integer.valueOf(0));
        if(mode !=0){
            // intentToMain posts its navigation, so onCreate still builds the guide before the
            // posted runnable starts the next screen.
            this.intentToMain();
        }
        initView();
        initData();
    }

    public void initView() {
        mViewPager = (ViewPager) findViewById(R.id.loading_vp);
        mPage0 = (ImageView) findViewById(R.id.loading_page_one);
        mPage1 = (ImageView) findViewById(R.id.loading_page_two);
        mPage2 = (ImageView) findViewById(R.id.loading_page_three);
    }

    public void initData() {
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.layout_loading_one, null);
        View view2 = mLi.inflate(R.layout.layout_loading_two, null);
        View view3 = mLi.inflate(R.layout.layout_loading_three, null);
        // Only the third page has the start button and the two mode choices, and all three are
        // handled by this activity's onClick.
        view3.findViewById(R.id.guide_start_btn).setOnClickListener(this);
        oldView = view3.findViewById(R.id.old_pattern);
        oldView.setOnClickListener(this);
        youngView = view3.findViewById(R.id.young_pattern);
        youngView.setOnClickListener(this);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        // The adapter keeps this same list, so the order of the adds above is the page order.
        mLoadingPagerAdapter = new LoadingPagerAdapter(views);
        mViewPager.setAdapter(mLoadingPagerAdapter);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Starts the auto-advance chain handled under WHAT_PAGE.
        mHandler.sendEmptyMessageDelayed(WHAT_PAGE, 5000);

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the pager cancels the pending advance so the timer does not fight a
                // manual swipe; returning false lets the pager still handle the gesture.
                mHandler.removeMessages(WHAT_PAGE);
                return false;
            }
        });
    }

    /**
     * Serves the three views built in initData instead of inflating one per position. Each view is
     * added to the container when shown and removed when destroyed, because a view can have only
     * one parent at a time.
     */
    private class LoadingPagerAdapter extends PagerAdapter {
        private ArrayList<View> mList;

        public LoadingPagerAdapter(ArrayList<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList.get(position));
            return mList.get(position);
        }

    }

    private void tipInstall() {
        // The positive button is labelled cancel and the negative one confirm. Cancelling only
        // dismisses the dialog and leaves the user on this screen with the mode already saved.
        // Confirming posts the install message.
        dialog = new AlertDialog.Builder(this).setTitle("安装语音库").setMessage("安装语音库，为你提供语音朗读功能")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToast("很抱歉你取消安装了", 1);
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.sendEmptyMessage(MSG_TTS_INSTALL);
                        showToast("请稍等，正在安装", 1);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int page) {
            // Highlights the dot for the selected page and dims the other two.
            switch (page) {
                case 0:
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.green_bg_btn));
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.red_bg_btn));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.red_bg_btn));
                    break;
                case 1:
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.green_bg_btn));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.red_bg_btn));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.red_bg_btn));
                    break;
                case 2:
                    mPage1.setImageDrawable(getResources().getDrawable(R.drawable.red_bg_btn));
                    mPage0.setImageDrawable(getResources().getDrawable(R.drawable.red_bg_btn));
                    mPage2.setImageDrawable(getResources().getDrawable(R.drawable.green_bg_btn));
                    // Reaching the last page, by swipe or by timer, stops any further
                    // auto-advance.
                    mHandler.removeMessages(WHAT_PAGE);
                    break;
            }
        }

    }

    @Override
    public void setPendTransition() {
        // Slides the new screen in from the right and the current one out to the left.
        overridePendingTransition(R.anim.tran_right_in, R.anim.tran_left_out);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.old_pattern:
                pattern = 1;
                v.setSelected(true);
                youngView.setSelected(false);
                break;
            case R.id.young_pattern:
                v.setSelected(true);
                oldView.setSelected(false);
                pattern = 2;
                break;
            // A choice is required first, and mode 2 is turned away here with a toast, so this
            // button only ever saves mode 1.
            case R.id.guide_start_btn:
                if (pattern == 0) {
                    showToast("请选择模式");
                    return;
                }
                if(pattern == 2){
                    showToast("子女模式暂未完善，请选择老人模式");
                    return;
                }
                //设置模式
                SPUtil.getInstance().saveInteger("launcher_mode", pattern);
                // If the speech service is missing, the install prompt runs instead of navigation,
                // and navigation then waits for a successful install.
                boolean status = IflytekUtil.checkSpeechServiceInstall(this, "com.iflytek.tts");
                if (!status) {
                    mHandler.sendEmptyMessage(MSG_TTS_TIPINSTALL);
                    return;
                }
                this.intentToMain();
                break;
        }
    }

    /**
     * Starts speech setup and a background app-list load, then posts the routing decision so it
     * runs after the current callback returns. The target comes from the stored mode, not the
     * pattern field: 1 loads the apps again on this thread and opens HomeTabActivity; 2 opens
     * HxTabActivity when a login model exists and LoginActivity otherwise. Any other value starts
     * nothing and leaves this activity open.
     */
    public void intentToMain() {
        TTSManager.getInstance().essayInit(KnowApp.getContext());
        new CacheAppsThread().start();
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                int pattern = SPUtil.getInstance().getInteger("launcher_mode", 0);
                if (pattern == 1) {
                    LogUtil.i("aaaa","aasdsad");
                    AppsManager.getInstance(KnowApp.getContext()).loadAllApps(false);
                    Intent intent = new Intent(LoadingActivity.this, HomeTabActivity.class);
                    LoadingActivity.this.startActivity(intent);
                    LoadingActivity.this.finish();
                }else if(pattern == 2){
                    if(KnowApp.getLoginModel()!=null){
                        LoadingActivity.this.startActivity(new Intent(LoadingActivity.this, HxTabActivity.class));
                    }else{
                        LoadingActivity.this.startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
                    }
                    LoadingActivity.this.finish();
                }
            }
        });
    }



    /**
     * Shows the two modes in a dialog 271 dp wide, converted to pixels. The parent button saves
     * mode 1 and goes through the same speech-service check as the start button; the descendants
     * button saves mode 2 and navigates without that check.
     */
    public void showLauncherModeSelectorDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_launcher_mode_selector,null);
        Button modeParent = (Button) view.findViewById(R.id.launcher_parent_btn);
        Button modeDescents = (Button) view.findViewById(R.id.launcher_descents_btn);

        final Dialog dialog = new Dialog(this,R.style.dialog);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ImageUtil.dip2px(this,271),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view,layoutParams);

        modeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //设置模式
                SPUtil.getInstance().saveInteger("launcher_mode",1);
                boolean status = IflytekUtil.checkSpeechServiceInstall(LoadingActivity.this, "com.iflytek.tts");
                if (!status) {
                    mHandler.sendEmptyMessage(MSG_TTS_TIPINSTALL);
                } else {
                    LoadingActivity.this.intentToMain();
                }
            }
        });

        modeDescents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //设置模式
                SPUtil.getInstance().saveInteger("launcher_mode", 2);
                LoadingActivity.this.intentToMain();
            }
        });

        // Touching outside does not close the dialog; back still cancels it, which only dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the app list off the main thread so intentToMain can go on without waiting for it.
     */
    class CacheAppsThread extends Thread {
        @Override
        public void run() {
            LogUtil.i("sys.ouoo", "start");
            AppsManager.getInstance(KnowApp.getContext()).loadAllApps(false);
        }
    }
}
