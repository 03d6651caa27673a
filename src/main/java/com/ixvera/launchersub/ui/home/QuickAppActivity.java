/*
 * Shows the quick-app table as a drag-sortable grid and saves the new order after each drag.
 * initData reads the table through QuickAppManager and asks the host AppTabActivity for a full app
 * load when the table is empty. It creates the DragAdapter once and afterwards only hands it the
 * new list. Dragging is off while the stored laun_edit flag is true.
 */
package com.ixvera.launchersub.ui.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.manager.QuickAppManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.ui.adapter.DragAdapter;
import com.ixvera.launchersub.ui.view.DragGridView;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;

public class QuickAppActivity extends BaseFragment {

    private DragAdapter mDragAdapter;

    private QuickAppManager mQuickAppManager;
    private ArrayList<ApplicationInfo> mInfoList;
    private DragGridView dGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_quick_app, container,
                false);

        dGridView = (DragGridView) layout.findViewById(R.id.quick_app_vgv);
        // Must exist before initData, which queries through it.
        mQuickAppManager = new QuickAppManager(KnowApp.getContext());
        initData();
        setListener();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume, so a change to the laun_edit setting takes effect when the tab
        // returns.
        dGridView.setCanDrag(!SPUtil.getInstance().getBoolean("laun_edit",
                false));
    }

    private void setListener() {
        dGridView.setDragCallback(new DragGridView.DragCallback() {

            @Override
            public void callback() {
                // Persists the order the adapter holds after a drop.
                mQuickAppManager.updateQuickPosition(mDragAdapter.getList());
            }
        });

    }

    public void initData() {
        LogUtil.w("BaseFragment", "initData");
        mInfoList = mQuickAppManager.queryQuickAppListOrderByAppId();
        // An empty table posts 305 to AppTabActivity, which shows a waiting bar and reloads all
        // apps. The grid is still set up with the empty list.
        if (mInfoList.isEmpty()) {
            ActivityManager.sendHanderMsg(AppTabActivity.class, 305);
        }
        if (mDragAdapter == null) {
            mDragAdapter = new DragAdapter(getActivity(), mInfoList);
            dGridView.setAdapter(mDragAdapter);
        } else {
            // Reuses the existing adapter and attaches it again only if the grid no longer holds
            // it.
            mDragAdapter.setList(mInfoList);
            if (dGridView.getAdapter() != mDragAdapter) {
                dGridView.setAdapter(mDragAdapter);
            }
        }
    }

    @Override
    public void handleStateSendMessage(Message msg) {

    }

}
