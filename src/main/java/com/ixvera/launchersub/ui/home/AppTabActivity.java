/*
 * Hosts two tab fragments, the quick-app grid and the full app list, which a radio group switches
 * through FragmentTabAdapter. Both fragments are created once in onCreate and kept in fields, so
 * onResume and the message handler can call their initData directly. On resume, a change flag held
 * by AppsManager reloads both lists. Otherwise, the list tab's own add flag reloads the quick grid
 * only. Message 305 shows a waiting bar and starts a full app load; 304 and 297 hide the bar and
 * refresh.
 */
package com.ixvera.launchersub.ui.home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragmentActivity;
import com.ixvera.launchersub.framework.manager.AppsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用界面,通过tab分为，快捷栏和所有应用界面
 *
 */
public class AppTabActivity extends BaseFragmentActivity {

    private RadioButton mUsualRb;
    private RadioButton mAllRb;
    private RadioGroup rgs;
    private QuickAppActivity mQuickAppActivity;
    private AppsActivity mAppsActivity;

    /**
     * Order matters: index 0 is the quick grid and index 1 the full list, and the tab listener
     * below relies on these indices.
     */
    public List<Fragment> fragments = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tab);

        mQuickAppActivity = new QuickAppActivity();
        mAppsActivity = new AppsActivity();

        fragments.add(mQuickAppActivity);
        fragments.add(mAppsActivity);

        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        mUsualRb = (RadioButton) findViewById(R.id.tab_rb_usual);
        mAllRb = (RadioButton) findViewById(R.id.tab_rb_all);
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);

        // Called after the adapter has switched tabs, with the index of the newly checked tab.
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                // 当选中第一个RadioButton(常用)
                if (index == 0) {
                    mUsualRb.setTextColor(0xff00ac0b);
                    mAllRb.setTextColor(0xff5e5e5e);
                    // isChangeAddData also rereads the list tab's quick list when its flag is set,
                    // so this one call both checks and refreshes. Clearing the flag afterwards
                    // stops the next switch from reloading again.
                    if (mAppsActivity.isChangeAddData()) {
                        mQuickAppActivity.initData();
                        mAppsActivity.setChangeAddData(false);
                    }
                } else if (1 == index) {
                    mUsualRb.setTextColor(0xff5e5e5e);
                    mAllRb.setTextColor(0xff00ac0b);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The global flag wins: when set, both tabs reload and it is cleared, and the narrower add
        // flag is not checked on this pass.
        if (AppsManager.getInstance(KnowApp.getContext()).isChangeData()) {
            mQuickAppActivity.initData();
            mAppsActivity.initData();
            AppsManager.getInstance(KnowApp.getContext()).setChangeData(false);
        } else {
            if (mAppsActivity.isChangeAddData()) {
                mQuickAppActivity.initData();
                mAppsActivity.setChangeAddData(false);
            }
        }

    }

    @Override
    public void handleStateSendMessage(android.os.Message msg) {
        switch (msg.what) {

            case 305:
                // The bar stays up until a 304 or 297 message hides it.
                showBar("等待加载...");
                AppsManager.getInstance(KnowApp.getContext()).loadAllApps(true);
                break;

            // Both hide the bar. 304 refreshes the all-apps tab; 297 (the quick table changed)
            // refreshes both, since the all-apps tab keeps its own copy of the quick list.
            case 304:
                hideBar();
                mAppsActivity.initData();
                break;

            case 297:
                hideBar();
                mQuickAppActivity.initData();
                mAppsActivity.initData();
                break;
            default:
                break;
        }
    }
}
