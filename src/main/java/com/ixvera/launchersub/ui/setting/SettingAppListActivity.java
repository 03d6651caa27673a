/*
 * Shows one switch for the hourly reminder and keeps it in the shared preference "ticker_time",
 * which reads as on when never saved. Tapping the row toggles the check box, and the check box
 * listener writes each change.
 */
package com.ixvera.launchersub.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.SPUtil;

/*
 * 整点提醒设置
 */
public class SettingAppListActivity extends BaseActivity {
    private HeadControll mHeadControll;
    private LinearLayout mTickerLayout;
    private CheckBox mTickerBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_app_layout);
        initView();
        // The listener is attached before initData, so the setChecked call there can fire it and
        // save the value just read back under the same key.
        setListener();
        initData();
    }


    private void initView() {
        mHeadControll = (HeadControll) findViewById(R.id.setting_timing_head_ly);
        mHeadControll.setLeftTitle("整点提醒");
        mHeadControll.setLeftBtnClickAndIcon(this);

        mTickerLayout = (LinearLayout) findViewById(R.id.tick_layout);
        mTickerBox = (CheckBox) findViewById(R.id.tick_check);
        mTickerLayout.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mTickerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.getInstance().saveBoolean("ticker_time", isChecked);
            }
        });

        mTickerLayout.setOnClickListener(this);
    }

    private void initData() {
        SPUtil.getInstance().getBoolean("show_recently_userd_app", true);
        boolean isOpenTicker = SPUtil.getInstance().getBoolean("ticker_time", true);
        mTickerBox.setChecked(isOpenTicker);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;

            case R.id.tick_layout:
                // toggle flips the box and fires its change listener, so a tap on the row is saved
                // through the same path as a tap on the box.
                mTickerBox.toggle();
                break;
        }
    }

}
