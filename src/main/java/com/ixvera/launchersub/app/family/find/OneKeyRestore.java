/*
 * Runs a "one-key restore" that resets the device and launcher to fixed defaults after the user
 * confirms in a dialog. The confirm button calls restore(), which runs one() through four() in a
 * row on the UI thread: stream volumes, brightness, the launcher's quick-app list and three saved
 * preferences. All changes take effect at once. Only the progress bar text is staged, by delayed
 * handler messages that handleStateSendMessage reads. A final message hides the bar and notifies
 * AppTabActivity.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.QuickAppManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.ui.home.AppTabActivity;
import com.ixvera.launchersub.ui.home.QRCodeActivity;
import com.ixvera.launchersub.ui.setting.LauncherSettingActivity;
import com.ixvera.launchersub.ui.view.ExitDialog;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.ui.view.XRTextView;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class OneKeyRestore extends BaseActivity {

    private HeadControll mHeadControll;
    private Button mButton;
    private LinearLayout mBarLayout;
    private TextView mBarTextView;
    private AudioManager mAudioManager;
    private QuickAppManager mQuickAppManager;
    /**
     * Static, so both lists outlive this activity and are shared by every instance; three()
     * rebuilds practicalApps on each run but only prepends to mApplications.
     */
    private static ArrayList<ApplicationInfo> practicalApps;
    private static ArrayList<ApplicationInfo> mApplications;
    private ExitDialog exitDialog;

    /**
     * Step between staged progress messages, in milliseconds; multiples of it set when each bar
     * text appears.
     */
    private final long WAIT_TIME = 1500;
    private final int REFRESH_BAR = 74565;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_restore);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mHeadControll = (HeadControll) findViewById(R.id.one_key_restore_head_controll);
        mButton = (Button) findViewById(R.id.one_key_restore_btn);
        mBarLayout = (LinearLayout) findViewById(R.id.one_key_bar_layout);
        mBarTextView = (TextView) findViewById(R.id.one_key_bar_text_view);
    }

    private void initData() {
        mHeadControll.setLeftBtnClickAndIcon(this);
        mHeadControll.setLeftTitle("一键还原");
        mQuickAppManager = new QuickAppManager(this);
    }

    private void setListener() {
        mButton.setOnClickListener(this);
    }

    /**
     * The dialog's confirm and cancel buttons also use this listener, so exitDialog must already
     * have been set by sosTip() before those two cases can run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_key_restore_btn:
                sosTip();
                break;
            case R.id.exit_sure:
                exitDialog.dismiss();
                restore();
                break;
            case R.id.exit_cancel:
                exitDialog.dismiss();
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * REFRESH_BAR carries the bar text as a String in msg.obj. The other code ends the sequence:
     * it hides the bar, shows a success toast and sends two message codes to AppTabActivity.
     */
    @Override
    public void handleStateSendMessage(Message msg) {
        super.handleStateSendMessage(msg);
        switch (msg.what) {
            case REFRESH_BAR:
                final String message = (String) msg.obj;
                refreshBarNow(message);
                break;

            case 1193046:
                hideBar();
                showToast("还原成功");
                ActivityManager.sendHanderMsg(AppTabActivity.class, 297);
                ActivityManager.sendHanderMsg(AppTabActivity.class, 304);
                break;
        }
    }

    /**
     * Order matters only for the bar text. Each step posts its label with a longer delay, so
     * labels appear after 1.5 s, 3 s and 4.5 s, and the bar is hidden after 6 s.
     */
    public void restore() {
        one();
        two();
        three();
        four();
    }

    /**
     * Sets every listed stream to its own maximum; flag 0 asks for no volume UI or sound while
     * changing.
     */
    public void one() {
        showBar("正在还原音量");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, 0);

        streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, streamMaxVolume, 0);

        // Music is set to its maximum a second time here, with the same result as above.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_DTMF, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF), 0);
    }

    /**
     * Switches to manual brightness mode first, because a fixed brightness value has no lasting
     * effect while automatic mode is active.
     */
    public void two() {
        getHandler().sendMessageDelayed(getHandler().obtainMessage(REFRESH_BAR, "正在还原亮度"), WAIT_TIME);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Settings.System brightness runs from 0 to 255, so 128 is about the middle of the range.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /**
     * Clears the stored quick apps, then builds the four built-in entries and stores them again.
     */
    public void three() {
        getHandler().sendMessageDelayed(getHandler().obtainMessage(REFRESH_BAR, "正在还原应用"), WAIT_TIME * 2);
        // The stored list is cleared before the query below, so the insert loop normally runs.
        mQuickAppManager.deleteAllQuickApp();

        practicalApps = new ArrayList<>();
        if (mApplications == null) {
            mApplications = new ArrayList<ApplicationInfo>();
        }

        ApplicationInfo info1 = new ApplicationInfo();
        info1.id = 1;
        info1.title = "桌面设置";
        info1.icon = getResources().getDrawable(R.drawable.new_home_menu_desktop_icon);
        info1.name = LauncherSettingActivity.class.getCanonicalName();
        Intent intent1 = new Intent();
        intent1.setClass(this, LauncherSettingActivity.class);
        info1.intent = intent1;
        practicalApps.add(info1);

        ApplicationInfo info2 = new ApplicationInfo();
        info2.id = 2;
        info2.title = "一键还原";
        info2.icon = getResources().getDrawable(R.drawable.new_home_a_key_to_restore_icon);
        info2.name = OneKeyRestore.class.getCanonicalName();
        Intent intent2 = new Intent();
        intent2.setClass(this, OneKeyRestore.class);
        info2.intent = intent2;
        practicalApps.add(info2);

        ApplicationInfo info3 = new ApplicationInfo();
        info3.id = 3;
        info3.title = "汇心下载";
        info3.icon = getResources().getDrawable(R.drawable.new_home_qr_code_icon);
        info3.name = QRCodeActivity.class.getCanonicalName();
        Intent intent4 = new Intent();
        intent4.setClass(this, QRCodeActivity.class);
        info3.intent = intent4;
        practicalApps.add(info3);

        ApplicationInfo info4 = new ApplicationInfo();
        info4.id = 4;
        info4.title = "原生桌面";
        info4.icon = getResources().getDrawable(R.drawable.new_home_android_desktop_icon);
        info4.name = "";
        info4.intent = null;
        practicalApps.add(info4);

        LogUtil.w(TAG, "loadPracticalApps add practicalApps");
        // Puts the four entries at the front of the shared list, ahead of anything already there.
        mApplications.addAll(0, practicalApps);

        //add quick app to database
        List<ApplicationInfo> mInfos = mQuickAppManager.queryQuickAppList();
        // Entries are inserted only when the query finds no rows; the second argument is the list
        // index, so the four entries get positions 0 to 3.
        if (mInfos.isEmpty()) {
            for (int i = 0; i < practicalApps.size(); i++) {
                mQuickAppManager.insertQuickApp(practicalApps.get(i), i);
            }
        }
    }

    /**
     * The three preference flags are saved as true right away; only the bar label waits 4.5 s.
     */
    public void four() {
        getHandler().sendMessageDelayed(getHandler().obtainMessage(REFRESH_BAR, "正在还原设置"), WAIT_TIME * 3);
        SPUtil.getInstance().saveBoolean("voice_prompt", true);
        SPUtil.getInstance().saveBoolean("ticker_time", true);
        SPUtil.getInstance().saveBoolean("sound_effect", true);
        // Posted at four steps (6000 ms), after the last label, so the bar stays up until every
        // label has been shown.
        getHandler().sendEmptyMessageDelayed(1193046, WAIT_TIME * 4);
    }

    /**
     * Builds a new dialog on each tap and stores it in exitDialog, which onClick later dismisses.
     */
    private void sosTip() {
        int width = DeviceInfo.getWidth(this);
        // Width is the screen width minus 40; for example, a width of 720 gives a 680-wide dialog.
        exitDialog = new ExitDialog(this, width - 40, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_exit,
                R.style.Exit_Theme_dialog);
        exitDialog.setCanceledOnTouchOutside(false);
        XRTextView textView = (XRTextView) exitDialog.findViewById(R.id.exit_tip_view);
        textView.setText("确定要一键还原吗？");
        Button sureBtn = (Button) exitDialog.findViewById(R.id.exit_sure);
        Button cancelBtn = (Button) exitDialog.findViewById(R.id.exit_cancel);
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        exitDialog.show();
    }

    /**
     * Posts REFRESH_BAR with the title at once, so handleStateSendMessage shows it on the next
     * pass of the message loop.
     */
    public void refreshBar(String title, long time) {
        Message message;
        message = getHandler().obtainMessage(REFRESH_BAR);
        message.obj = title;
        message.sendToTarget();
    }

    public void refreshBarNow(String title) {
        showBar(title, false);
    }

    /**
     * Blocks the calling thread for WAIT_TIME. Any exception, including an interrupt, is dropped,
     * and the method just returns early.
     */
    public void waitAMoment() {
        try {
            Thread.sleep(WAIT_TIME);
        } catch (Exception e) {

        }
    }
}
