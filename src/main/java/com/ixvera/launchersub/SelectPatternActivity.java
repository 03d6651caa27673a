/*
 * Lets the user pick or change the launcher mode and sends them to the screen for that mode.
 * Without the change_pattern extra, it acts on the stored mode at once and stays on the picker
 * only when no mode 1 or 2 is stored. With the extra set to 1, it preselects the stored mode and
 * waits for the start button. initPattern holds the routing shared by startup, the start button
 * and both outcomes of the speech-install dialog, and a Handler runs the install prompt and the
 * install in order.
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
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.android.pushagent.api.PushManager;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.IflytekUtil;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqActivation;
import com.ixvera.launchersub.framework.protocol.res.ResActivation;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.SPUtil;

public class SelectPatternActivity extends BaseActivity {
    private LinearLayout mPatternLayout;
    private int pattern = 0;
    private View oldView;
    private View youngView;
    private Dialog dialog;
    private static final int MSG_TTS_TIPINSTALL = 32 * 9;
    private static final int MSG_TTS_INSTALL = 32 * 9 + 16;
    /**
     * Read from the change_pattern extra and 0 when it is absent; a value of 1 means the user came
     * here to switch modes, which also closes any open HxTabActivity before routing.
     */
    private int isChangePattern;
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TTS_TIPINSTALL:
                    tipInstall();
                    break;
                // Same asset choice as the guide screen: the default package, or below API 14 the
                // older package, or only its resources when the service is already present.
                case MSG_TTS_INSTALL:
                    String assetApk = "speech/iflytek_tts_40.apk";
                    if (Build.VERSION.SDK_INT < 14) {
                        assetApk = "speech/iflytek_TTS_23.apk";
                        if (IflytekUtil.checkSpeechServiceInstall(SelectPatternActivity.this, "com.iflytek.tts")) {
                            assetApk = "speech/tts_res.apk";
                        }
                    }
                    if (IflytekUtil.processInstall(SelectPatternActivity.this, "", assetApk)) {
                        initPattern();
                    }
                    break;
            }
        }
    };

    public static final String CHANGE_PATTERN="change_pattern";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){
            isChangePattern = getIntent().getIntExtra(CHANGE_PATTERN,0);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_pattern);

        pattern = SPUtil.getInstance().getInteger("launcher_mode", 0);

        findViewById(R.id.guide_start_btn).setOnClickListener(this);
        oldView = findViewById(R.id.old_pattern);
        oldView.setOnClickListener(this);
        youngView = findViewById(R.id.young_pattern);
        youngView.setOnClickListener(this);
        mPatternLayout = (LinearLayout) findViewById(R.id.select_pattern_ly);
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mPatternLayout
                .getLayoutParams();
        // Moves the picker down by a share of the screen height: a height of 800 gives a margin of
        // 80, while 1280 gives 1280 / 6 = 213 after integer division.
        int height = DeviceInfo.getHeight(this);
        if (height <= 800) {
            params.topMargin = height / 10;
        } else {
            params.topMargin = height / 6;
        }
        mPatternLayout.setLayoutParams(params);

        // When changing modes, routing waits for the start button, and the stored mode only sets
        // the initial selection.
        if(isChangePattern == 0) {
            initPattern();
        }else{
            if(pattern == 1){
                oldView.setSelected(true);
                youngView.setSelected(false);
            }else if(pattern == 2){
                oldView.setSelected(false);
                youngView.setSelected(true);
            }
        }
    }


    private void initPattern(){
        // A login model without a phone number is dropped, which sends mode 2 to LoginActivity
        // below; otherwise a push token is requested.
        if(KnowApp.getLoginModel()!=null){
            if(TextUtils.isEmpty(KnowApp.getLoginModel().getPhone())){
                KnowApp.setLoginModel(null);
            }else{
                PushManager.requestToken(this);
            }
        }

        if(isChangePattern==1){
            ActivityManager.removeActivityAndFinish(HxTabActivity.class);
        }

        if (pattern == 1) {
            Intent intent = new Intent(SelectPatternActivity.this, HomeTabActivity.class);
            SelectPatternActivity.this.startActivity(intent);
            SelectPatternActivity.this.finish();
        }else if(pattern == 2){
            if(KnowApp.getLoginModel()!=null){
                showToast("进入普通模式");
                SelectPatternActivity.this.startActivity(new Intent(SelectPatternActivity.this, HxTabActivity.class));
            }else{
                SelectPatternActivity.this.startActivity(new Intent(SelectPatternActivity.this, LoginActivity.class));
            }
            SelectPatternActivity.this.finish();
            // Switching to mode 2 also closes any HomeTabActivity still open from mode 1.
            ActivityManager.removeActivityAndFinish(HomeTabActivity.class);
        }else{
            // With no mode chosen yet, the device activation request is posted whenever the
            // activation_device flag is false, and the screen stays open for the user to choose.
            boolean isActiv = SPUtil.getInstance().getBoolean("activation_device", false);
            if (!isActiv) {
                HttpCohesion.getInstance().post(new ReqActivation(this), ResActivation.class, new HttpListener() {
                    @Override
                    public void onSucess(int protocol, Object obj) {

                    }

                    @Override
                    public void onFailure(int protocol, String strMsg) {

                    }
                });
            }
        }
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
            case R.id.guide_start_btn:
                if (pattern == 0) {
                    showToast("请选择模式");
                    return;
                }
                SPUtil.getInstance().saveInteger("launcher_mode", pattern);
                // Only mode 1 needs the speech service. If it is missing, the install prompt runs,
                // and routing continues from the dialog.
                if(pattern==1){
                    boolean status = IflytekUtil.checkSpeechServiceInstall(this, "com.iflytek.tts");
                    if (!status) {
                        mHandler.sendEmptyMessage(MSG_TTS_TIPINSTALL);
                        return;
                    }
                    this.initPattern();
                }else{
                    this.initPattern();
                }
                break;
        }
    }

    private void tipInstall() {
        // Unlike the guide screen, cancelling here still routes through initPattern, so the mode
        // takes effect without speech. Confirming posts the install, which routes only if
        // processInstall returns true.
        dialog = new AlertDialog.Builder(this).setTitle("安装语音库").setMessage("安装语音库，为你提供语音朗读功能")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToast("很抱歉你取消安装了", 1);
                        SelectPatternActivity.this.initPattern();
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

}
