/*
 * Hosts the family section's four tabs and passes messages between their fragments. initView pairs
 * four tab containers with four fragments by index in HxTabAdapter. Both the adapter's click
 * callback and the initial call go through setTabSelect, which marks one tab selected and sets the
 * title. handleStateSendMessage forwards refresh codes to the profile and chat fragments'
 * handlers. Codes 12 and 7 lead to logout or to hiding the progress bar, on success and on failure
 * alike.
 */
package com.ixvera.launchersub.app.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvera.launchersub.HomeTabActivity;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.adapter.HxTabAdapter;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseFragmentActivity;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.NotifyManager;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class HxTabActivity extends BaseFragmentActivity {
    public static final String INIT_TABE_ITEM = "init_tabe_item";

    private RelativeLayout mTab0View;
    private RelativeLayout mTab1View;
    private RelativeLayout mTab2View;
    private RelativeLayout mTab3View;
    private HxHeadControll mHxHeadControll;

    /**
     * Order matters: fragment i belongs to tab container i in mTabList, and setTabSelect uses the
     * same indexes 0 to 3.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<RelativeLayout> mTabList = new ArrayList<RelativeLayout>();
    private ArrayList<View> tabNotifyList = new ArrayList<View>();
    IndexFragment mIndexFragment;
    AssistFragment mAssistFragment;
    ConverFragment mChatFragment;
    ProfileFragment mProfileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_main_layout);
        initView();
    }

    private void initView() {
        mHxHeadControll = (HxHeadControll) findViewById(R.id.home_title_controll);
        mTab0View = (RelativeLayout) findViewById(R.id.tab_container0);
        mTab1View = (RelativeLayout) findViewById(R.id.tab_container1);
        mTab2View = (RelativeLayout) findViewById(R.id.tab_container2);
        mTab3View = (RelativeLayout) findViewById(R.id.tab_container3);

        mTabList.add(mTab0View);
        mTabList.add(mTab1View);
        mTabList.add(mTab2View);
        mTabList.add(mTab3View);

        mIndexFragment = new IndexFragment();
        mAssistFragment = new AssistFragment();
        mChatFragment = new ConverFragment();
        mProfileFragment = new ProfileFragment();

        fragments.add(mIndexFragment);
        fragments.add(mAssistFragment);
        fragments.add(mChatFragment);
        fragments.add(mProfileFragment);

        HxTabAdapter tabAdapter = new HxTabAdapter(this, fragments, R.id.tab_content, mTabList);
        tabAdapter.setOnClickStateChangedListener(new HxTabAdapter.OnClickStateChangedListener() {
            @Override
            public void OnChanged(int checkedId) {
                setTabSelect(checkedId);
            }
        });

        // Starts on the first tab, so a title is shown before any tab is clicked.
        setTabSelect(0);
    }

    @Override
    public void handleStateSendMessage(final Message msg) {
        switch (msg.what) {
            case 12:
                logout();
                break;
            case ProfileFragment.PROFILE_REFRESH:
                // Sent again to the profile fragment's own handler, so the refresh runs there as a
                // separate message.
                mProfileFragment.getmHandler().sendEmptyMessage(ProfileFragment.PROFILE_REFRESH);
                break;
            case 7:
                hideBar();
                Message message = getmHandler().obtainMessage();
                message.what = 7;
                // Called directly instead of through the chat fragment's handler, with a new
                // message that carries only what = 7.
                mChatFragment.handleStateSendMessage(message);
                showToast("匹配联系人成功");
                break;
            case ConverFragment.CONVER_REFRESH:
                mChatFragment.getmHandler().sendEmptyMessage(ConverFragment.CONVER_REFRESH);
                break;
        }
    }

    @Override
    protected void onFailureUI(int protocol, String strMsg) {
        super.onFailureUI(protocol, strMsg);
        switch (protocol) {
            case 12:
                logout();
                break;
            case 7:
                hideBar();
                break;
        }
    }

    private void setTabSelect(int checkId) {
        // Exactly one container is selected for checkId 0 to 3. Any other value deselects all four
        // and leaves the title unchanged.
        mTab0View.setSelected(checkId == 0 ? true : false);
        mTab1View.setSelected(checkId == 1 ? true : false);
        mTab2View.setSelected(checkId == 2 ? true : false);
        mTab3View.setSelected(checkId == 3 ? true : false);
        switch (checkId) {
            case 0:
                if (isParent) {
                    mHxHeadControll.setCenterTitle("首页");
                } else mHxHeadControll.setCenterTitle("首页");
                break;
            case 1:
                mHxHeadControll.setCenterTitle("协助");
                break;
            case 2:
                mHxHeadControll.setCenterTitle("聊天");
                break;
            case 3:
                mHxHeadControll.setCenterTitle("我");
                break;
        }
    }

    /**
     * Clears the login model, turns off auto login and clears notifications, then closes
     * activities according to launcher_mode, which defaults to 1.
     */
    public void logout() {
        KnowApp.setLoginModel(null);
        SPUtil.getInstance().saveBoolean("auto_login", false);
        NotifyManager.getInstance(this).clearNotify();
        int mode = SPUtil.getInstance().getInteger("launcher_mode", 1);
        // Mode 1 finishes every activity and restarts HomeTabActivity in a new task. Mode 2
        // finishes through finishByYoungActivity and then this activity. Any other mode leaves the
        // activities open.
        if (1 == mode) {
            ActivityManager.finishAllActivity();
            Intent intent = new Intent(this, HomeTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (2 == mode) {
            ActivityManager.finishByYoungActivity();
            finish();
        }
    }

}
