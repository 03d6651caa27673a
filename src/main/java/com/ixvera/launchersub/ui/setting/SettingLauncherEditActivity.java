/*
 * Shows a single check box for the launcher edit setting and stores it in the shared preference
 * "laun_edit", which reads as off when never saved. The check box listener writes each change, and
 * a click on the row toggles the box.
 */
package com.ixvera.launchersub.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.SPUtil;

/*
 * 主界面编辑设置，默认关闭
 */

public class SettingLauncherEditActivity extends BaseActivity {

    private HeadControll mHeadControll;
    private RelativeLayout mLaunEditLayout;
    private CheckBox mLaunEditBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_launcher_edit_layout);
        initView();
        // The listener is attached before initData, so setChecked with the stored value may fire
        // it and save that same value again.
        setListener();
        initData();
    }

    private void initView() {
        mHeadControll = (HeadControll) findViewById(R.id.setting_laun_edit_head_ly);
        mHeadControll.setLeftTitle("一键锁定");
        mHeadControll.setLeftBtnClickAndIcon(this);

        mLaunEditLayout = (RelativeLayout) findViewById(R.id.laun_edit_layout);
        mLaunEditBox = (CheckBox) findViewById(R.id.laun_edit_check);

    }

    private void setListener() {
        mLaunEditBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.getInstance().saveBoolean("laun_edit", isChecked);
            }
        });
    }

    private void initData() {
        SPUtil spUtil = SPUtil.getInstance();
        // The default of false makes the setting start off on first use.
        mLaunEditBox.setChecked(spUtil.getBoolean("laun_edit", false));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.laun_edit_layout:
                // Toggling fires the change listener, which saves the new state.
                mLaunEditBox.toggle();
                break;
        }
    }
}
