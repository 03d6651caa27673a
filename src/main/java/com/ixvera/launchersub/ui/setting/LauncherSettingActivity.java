/*
 * Acts as the hub of the launcher settings: a click on each row opens a sub-setting activity, and
 * the default-launcher row checks whether this app is the home app. showSetDialog makes that check
 * and, when it fails, shows a dialog that leads to a system screen for changing the home app.
 * isSetDefaultLauncher records that such a dialog was shown, so onResume repeats the check when
 * the user comes back and stops once this app is the default.
 */
package com.ixvera.launchersub.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.AppUtil;
import com.ixvera.launchersub.util.ImageUtil;

/**
 * 桌面设置
 *
 */
public class LauncherSettingActivity extends BaseActivity {
    private HeadControll mHeadControll;

    /**
     * True only after the default-launcher row found another home app; onClick resets it, and
     * onResume clears it once the check passes.
     */
    private boolean isSetDefaultLauncher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_setting);
        mHeadControll = (HeadControll) findViewById(R.id.launcher_setting_head_controll);
        mHeadControll.setLeftBtnClickAndIcon(this);
        mHeadControll.setCenterTitle("桌面设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the flag stays set, each resume calls showSetDialog again, which shows a new
        // dialog until this package becomes the launcher.
        if (isSetDefaultLauncher) {
            boolean isDefault = showSetDialog();
            if (isDefault) {
                isSetDefaultLauncher = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        // Reset on every click so that only the default-launcher branch below can leave it set.
        isSetDefaultLauncher = false;
        switch (v.getId()) {
            case R.id.launcher_setting_edit_layout: // 编辑桌面
                intent = new Intent(this, SettingLauncherEditActivity.class);
                break;
            case R.id.launcher_setting_sos_layout: // SOS求助
                intent = new Intent(this, SettingSosActivity.class);
                break;
            case R.id.launcher_setting_timing_layout: // 整点提醒
                intent = new Intent(this, SettingAppListActivity.class);
                break;
            case R.id.launcher_setting_sound_effect_layout: // 音效设置
                intent = new Intent(this, SettingSoundEffectActivity.class);
                break;
            case R.id.launcher_setting_speech_layout: // 语音播报
                intent = new Intent(this, SettingSpeechActivity.class);
                break;
            case R.id.launcher_setting_volume_size_layout: // 音量设置
                intent = new Intent(this, SettingVolumeSizeActivity.class);
                break;
            case R.id.launcher_setting_desktop_layout: // 默认桌面
                // True means nothing was shown and only a toast appears; false means a dialog is
                // up and the check must be repeated on resume.
                boolean isDefault = showSetDialog();
                if (isDefault) {
                    showToastShort("当前是默认桌面");
                }else{
                    isSetDefaultLauncher = true;
                }
                break;
            case R.id.share_layout: // 分享
                intent = new Intent(this, ShareActivity.class);
                break;
            case R.id.launcher_setting_clause_layout: // 免责条款
                intent = new Intent(this, DisclaimerActivity.class);
                break;
            case R.id.title_left_btn: // 返回
                onBackPressed();
                break;
        }

        // Branches that build no intent, such as the default-launcher and back rows, start nothing
        // here.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Renders info as HTML. Confirming opens url with ACTION_VIEW and then finishes this activity,
     * while cancel only closes the dialog.
     */
    protected void showCheckVersionDialog(String info, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(info));
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(url);
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(downloadIntent);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private boolean showSetDialog() {
        // Starts true and turns false only when AppUtil reports no launcher package, which picks
        // the set-default layout over the clear-default one.
        boolean isclear = true;
        final Dialog dialog = new Dialog(this, R.style.dialog);
        final String defaultpackage = AppUtil.getLauncherPackageName(KnowApp.getContext());
        // Returns true without showing anything when this package is the reported launcher.
        if (!getApplicationInfo().packageName.equals(defaultpackage)) {
            if (TextUtils.isEmpty(defaultpackage)) {
                isclear = false;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View view;
            if (isclear) {
                view = inflater.inflate(R.layout.layout_clear_default, null, false);
                view.findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            // Opens the system details page of the current launcher so its default
                            // can be cleared there; any exception from starting it is only
                            // printed.
                            Uri smsToUri = Uri.parse("package:" + defaultpackage);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, smsToUri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                view = inflater.inflate(R.layout.layout_set_default, null, false);
                view.findViewById(R.id.set_default_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // A home intent lets the system offer the installed home apps for the user
                        // to choose from.
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                    }
                });
            }
            // The dialog content is fixed at 271 dp wide, with its height fitting the content.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ImageUtil.dip2px(this, 271), RelativeLayout.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(view, params);
            dialog.show();
            return false;
        } else {
            return true;
        }
    }
}
