/*
 * Shows the friends returned by FriendsManager.queryFriendList(1) as a permission list and lets
 * the user add or change their roles. Friends picked in FriendListActivity, or a friend whose
 * permission is cancelled from the bottom menu, go to addNameList(). That method builds
 * SetFriendRole entries and posts a ReqSetFriendRole request. When message 59 arrives with a
 * FriendModel list, the list is written through applyBatchUpdate and initData() reloads the view.
 * Editing goes through AuthorizationActivity, and a RESULT_OK return also reloads.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.adapter.PermissionAdapter;
import com.ixvera.launchersub.app.family.chat.FriendListActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.protocol.model.SetFriendRole;
import com.ixvera.launchersub.framework.protocol.req.ReqSetFriendRole;
import com.ixvera.launchersub.ui.view.DialogBottomView;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.ArrayList;
import java.util.List;

public class PermissionListActivity extends BaseActivity {
    private HxHeadControll mHxHeadControll;
    private ListView nameListLv;// 姓名列表
    private RelativeLayout mAddPermissionLayout;
    private View guideTv;
    /**
     * The adapter holds this same list object, so it is only ever cleared and refilled, never
     * replaced.
     */
    private ArrayList<FriendModel> mFriendModels = new ArrayList<FriendModel>();
    private PermissionAdapter mAdapter;
    public static final int CODE_SELECT = 272;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_list);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mHxHeadControll = (HxHeadControll) findViewById(R.id.permission_head_ly);
        mHxHeadControll.setLeft(this);
        mHxHeadControll.setCenterTitle(R.string.white_list);
        mHxHeadControll.setRight(this, "添加");
        nameListLv = (ListView) findViewById(R.id.permission_lv);
        guideTv = findViewById(R.id.permission_guide_layout);
        mAddPermissionLayout = (RelativeLayout) findViewById(R.id.permission_add_ly);
    }

    /**
     * Called on create and again after each change. It refills the list, switches the empty-state
     * guide and refreshes the adapter.
     */
    private void initData() {
        List<FriendModel> teModels = new FriendsManager().queryFriendList(1);
        // If the query returns null, the previous contents are kept and only the guide and adapter
        // are updated.
        if (teModels != null) {
            mFriendModels.clear();
            mFriendModels.addAll(teModels);
        }

        if (mFriendModels != null && !mFriendModels.isEmpty()) {
            // 隐藏
            guideTv.setVisibility(View.GONE);
        } else {
            guideTv.setVisibility(View.VISIBLE);
        }
        // The adapter is created once; later calls only notify it, because it already points at
        // mFriendModels.
        if (mAdapter == null) {
            mAdapter = new PermissionAdapter(this, mFriendModels);
            nameListLv.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A tapped row opens the edit/cancel menu for that friend. Both the add row and the title's
     * right button start the contact picker.
     */
    private void setListener() {
        nameListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendModel selFriendModel = mAdapter.getItem(position);
                showMenu(selFriendModel);
            }
        });
        mAddPermissionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.permission_add_ly:
            case R.id.title_right_btn:
                startPickContacts();
                break;
        }
    }

    /**
     * Opens FriendListActivity with select type 0 and mode 2; the chosen friends return in
     * onActivityResult under CODE_SELECT.
     */
    private void startPickContacts() {
        Intent intent = new Intent(this, FriendListActivity.class);
        intent.putExtra("friend_list_select_type", 0);
        intent.putExtra("friend_list_mode", 2);
        startActivityForResult(intent, CODE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_SELECT:
                if (resultCode == RESULT_OK) {
                    // The picker returns an ArrayList under "friend_list_multi_choice"; a null or
                    // empty selection sends no request.
                    ArrayList<FriendModel> selectFriendList = (ArrayList<FriendModel>) data.getSerializableExtra("friend_list_multi_choice");
                    if (selectFriendList != null && !selectFriendList.isEmpty()) {
                        addNameList(selectFriendList, null);
                    }
                }
                break;
            // Same request code that showMenu() uses for AuthorizationActivity; on RESULT_OK the
            // list is reloaded from storage.
            case 3586:
                if (resultCode == RESULT_OK) {
                    initData();
                }
                break;
        }
    }


    /**
     * 提交好友权限设置
     */
    private void addNameList(ArrayList<FriendModel> friendsList, FriendModel friendModel) {
        // Merges picked friends and one single friend into one request. For example, two picked
        // friends give two entries with roles "A,D". A cancel gives one entry with an empty role
        // string. With no entries, no request is sent and no bar is shown.
        ArrayList<SetFriendRole> setFriendRoles = new ArrayList<SetFriendRole>();
        if (friendsList != null && !friendsList.isEmpty()) {
            for (int i = 0; i < friendsList.size(); i++) {
                FriendModel model = friendsList.get(i);
                model.setRoleList("A,D");
                model.setType(1);
                setFriendRoles.add(new SetFriendRole(model.getShipMemId(), model.getRoleList()));
            }
        }
        if (friendModel != null) {
            setFriendRoles.add(new SetFriendRole(friendModel.getShipMemId(), friendModel.getRoleList()));
        }
        if (!setFriendRoles.isEmpty()) {
            ReqSetFriendRole reqSetFriendRole = new ReqSetFriendRole(this);
            reqSetFriendRole.setFriendRoleAry(setFriendRoles);
            showBar();
            requestPost(reqSetFriendRole.obtainEntity(), new TypeToken<ArrayList<FriendModel>>() {
            }.getType(), this);
        }
    }

    /**
     * The friend is final so both item listeners can use it; each listener dismisses the menu
     * before acting.
     */
    private void showMenu(final FriendModel friend) {
        final DialogBottomView dialogBottomView = new DialogBottomView(this);
        DialogBottomView.DialogItem editAuthorityItem = new DialogBottomView.DialogItem("编辑权限");
        editAuthorityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PermissionListActivity.this, AuthorizationActivity.class);
                intent.putExtra("author_model", friend);
                startActivityForResult(intent, 3586);
                dialogBottomView.dismiss();
            }
        });
        DialogBottomView.DialogItem cancelAuthorityItem = new DialogBottomView.DialogItem("取消权限");
        cancelAuthorityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBottomView.dismiss();
                // The empty role list is set on the shown model before the request; the row is
                // rebuilt from storage only after message 59.
                friend.setRoleList("");
                addNameList(null, friend);
            }
        });
        dialogBottomView.addItem(editAuthorityItem);
        dialogBottomView.addItem(cancelAuthorityItem);
        dialogBottomView.show();
    }

    /**
     * Message 59 carries the FriendModel list; it is saved in one batch update and then the screen
     * is reloaded through initData().
     */
    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 59:
                List<FriendModel> roleList = (List<FriendModel>) msg.obj;
                FriendsManager friendsManager = new FriendsManager();
                friendsManager.applyBatchUpdate(roleList);
                initData();
                break;
        }
    }

}
