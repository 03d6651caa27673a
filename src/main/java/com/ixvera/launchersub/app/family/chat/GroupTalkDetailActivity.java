/*
 * Shows one chat group's details and lets the user rename it, add or remove members, toggle pin,
 * message alerts and the receive flag, clear the chat, and leave or dissolve the group. onCreate
 * reads the group id, initData loads the group and its members through the local managers and asks
 * the server for the member list, and setListener wires the controls according to whether the
 * logged-in user is the creator. Server replies arrive in handleStateSendMessage by code, which
 * then writes the local tables and refreshes the views. onFailureUI rolls back the changes shown
 * early for rename and the receive flag. Pending additions and deletions gather in two lists and
 * are sent by updateNewMembers.
 */
package com.ixvera.launchersub.app.family.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.ConverFragment;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.GroupMemberModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.ChatManager;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.manager.GroupMemberManager;
import com.ixvera.launchersub.framework.protocol.req.ReqAddGroupMember;
import com.ixvera.launchersub.framework.protocol.req.ReqDeleteGroup;
import com.ixvera.launchersub.framework.protocol.req.ReqDeleteGroupMem;
import com.ixvera.launchersub.framework.protocol.req.ReqGetGroupMem;
import com.ixvera.launchersub.framework.protocol.req.ReqSetGroupRole;
import com.ixvera.launchersub.framework.protocol.req.ReqUpdateGroupDetail;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.view.ExitDialog;
import com.ixvera.launchersub.ui.view.GroupMemView;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.ui.view.XRTextView;
import com.ixvera.launchersub.util.AppUtil;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊详细
 */
public class GroupTalkDetailActivity extends BaseActivity {

    private HxHeadControll mHxHeadControll;
    private GroupMemView mGroupMemView; //所有成员
    private TextView mGroupNameTV;
    private TextView mGroupAmount;
    private TextView mCreateTimeTV;
    private ImageView mStickIV; //置顶
    private ImageView mNotifyIV; //信息提示
    private ImageView mReceivableIV; //收款同行
    private Button mGroupExitBtn;
    /**
     * The logged-in user's own row in this group, loaded by setReceivableState. Its receive flag
     * is flipped before the server answers and is written to storage only on reply code 56.
     */
    GroupMemberModel mGroupMemberModel;

    /**
     * Holds the proposed name from the moment the rename screen returns. The group model takes it
     * only on reply code 55, so after a failure the model still holds the old name.
     */
    private String mGroupName; //要修改的群名称

    private int mGroupId;
    private GroupModel mGroupModel;
    /**
     * Members in display order, with the creator first after paddingData. Add and delete replies
     * rebuild the stored member string from this list.
     */
    private List<GroupMemberModel> mGroupMemberList; //保存群成员列表
    private GroupMemberManager mGroupMemberManager;
    private GroupManager mGroupManager;
    private FriendsManager mFriendsManager;
    private ConverModel mConverModel;
    private ConverManager mConverManager;
    /**
     * Pending deletions, filled by the delete callback while in edit mode and sent by
     * updateNewMembers.
     */
    ArrayList<GroupMemberModel> mDelGroupMembers; //删除的成员列表
    /**
     * Members chosen in the friend picker, sent by updateNewMembers and cleared after a successful
     * add reply.
     */
    ArrayList<GroupMemberModel> mAddGroupMembers; //添加的成员列表

    /**
     * Result extra key under which the picker returns the chosen member codes as a comma list.
     */
    public static final String SELECTED_FRIEND_LIST = "selected_friend_list";
    public static final String GROUP_OPERATE = "group_operate";
    /**
     * Request code for the friend picker; CHANGE_NAME is the request code for the rename screen.
     */
    public static final int CODE_SELECT = 0x111;
    public static final int SELECTED_FRIEND = 0x112;

    public static final int CHANGE_NAME = 0x11111;

    /**
     * Sent to ChatActivity after a rename succeeds.
     */
    public static final int NEW_GROUP_NAME = 0x12401;
    /**
     * Handled here: msg.obj carries a group id, and this screen closes only when that id matches
     * its own group.
     */
    public static final int CLOSE = 0x12402;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_talk_detail_layout);
        // The id must be nonzero; 0 closes the screen before any view or data work.
        mGroupId = getIntent().getExtras().getInt("id");
        if (mGroupId == 0) {
            finish();
            return;
        }
        // Order matters: initData fills the views found by initView, and setListener reads
        // mGroupModel, which initData loads.
        initView();
        initData();
        setListener();
    }


    private void initView() {
        mHxHeadControll = (HxHeadControll) findViewById(R.id.group_detail_head_controll);
        mGroupMemView = (GroupMemView) findViewById(R.id.group_gmv);
        mGroupNameTV = (TextView) findViewById(R.id.group_chat_name_tv);
        mGroupAmount = (TextView) findViewById(R.id.group_chat_member_tv);
        mCreateTimeTV = (TextView) findViewById(R.id.group_chat_create_time_tv);
        mStickIV = (ImageView) findViewById(R.id.group_chat_message_sticky_iv);
        mNotifyIV = (ImageView) findViewById(R.id.group_chat_message_notify_iv);
        mReceivableIV = (ImageView) findViewById(R.id.group_chat_message_receivable_iv);
        mGroupExitBtn = (Button) findViewById(R.id.group_exit_bn);
    }

    private void setListener() {
        mHxHeadControll.setLeft(this);
        mHxHeadControll.setCenterTitle("群详情");

        // The stored creator is a string, parsed here to compare with the login code. The creator
        // gets the edit action and a dissolve button. The exit button tags "1" and "2" set here
        // are read later by exitConfirm and reply 41 to tell dissolve from leave, and the header
        // tag "1" starts the edit toggle.
        if (Integer.valueOf(mGroupModel.getCreator()) == KnowApp.getLoginModel().getMemCode()) {  //群主 则显示解散按钮  否则退出
            mHxHeadControll.setRight(this, R.string.contact_edit);
            mHxHeadControll.setTag("1");
            mGroupExitBtn.setText("解散");
            mGroupExitBtn.setTag("1");
        } else {
            mGroupExitBtn.setVisibility(View.VISIBLE);
            mGroupExitBtn.setText("退出");
            mGroupExitBtn.setTag("2");
        }
        mGroupExitBtn.setVisibility(View.VISIBLE);
        mGroupExitBtn.setOnClickListener(this);
        mStickIV.setOnClickListener(this);
        mNotifyIV.setOnClickListener(this);
        mReceivableIV.setOnClickListener(this);
        mGroupMemView.setAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap check compares the current list size with 20 by exact equality.
                if (mGroupMemberList.size() == 20) {  //若已经添加20人 则不能再添加
                    showToast("已到达群上限20人");
                } else {
                    Intent intent = new Intent(GroupTalkDetailActivity.this, FriendListActivity.class);
                    intent.putExtra("friend_list_group_id", mGroupId);
                    // Mode 2 and the group id go to the picker; its result comes back in
                    // onActivityResult under CODE_SELECT.
                    intent.putExtra("friend_list_mode", 2);
                    startActivityForResult(intent, CODE_SELECT);
                }
            }
        });

        // Only the creator can open the rename screen; others lose the arrow and get no click
        // handler on the name row.
        if (KnowApp.getLoginModel().getMemCode() != Integer.valueOf(mGroupModel.getCreator()))
            findViewById(R.id.group_chat_name_span_iv).setVisibility(View.GONE);
        else {
            findViewById(R.id.group_name_ly).setOnClickListener(this);
            findViewById(R.id.group_chat_name_span_iv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every later step reads mGroupModel, so the group row is loaded before any view is filled.
     */
    private void initData() {
        mGroupMemberManager = new GroupMemberManager();
        mGroupManager = new GroupManager();
        mConverManager = new ConverManager();
        mFriendsManager = new FriendsManager();
        mGroupModel = mGroupManager.queryGroupByGroupId(mGroupId);
        mGroupName = mGroupModel.getName();
        mGroupNameTV.setText(mGroupName);
        String createTime = mGroupModel.getCreateTime();
        // Pin state lives in the conversation row: the icon shows open only when a row exists and
        // its stick value is 1.
        ConverModel stickConver = mConverManager.queryConverModelByGid(mGroupModel.getgId());
        if (stickConver != null && stickConver.getStick() == 1)
            mStickIV.setImageResource(R.drawable.open);
        // A stored alert flag of 0 is shown as the open icon, and the toggle in onClick follows
        // the same mapping.
        if (mGroupManager.queryGroupByGroupId(mGroupModel.getgId()).getIsNotifyMsg() == 0) {
            mNotifyIV.setImageResource(R.drawable.open);
        }
        // Keeps only the text before the first space of the create time.
        if (!TextUtils.isEmpty(createTime))
            mCreateTimeTV.setText(createTime.substring(0, createTime.indexOf(" ")));
        // Local rows show at once; the server request below then replaces them through reply 40.
        mGroupMemberList = mGroupMemberManager.queryFriendList(mGroupModel.getgId());
        exitsMems();  //处理GroupMemberList
        requestPost(new ReqGetGroupMem(this).obtainEntity(String.valueOf(mGroupModel.getgId())), new TypeToken<ArrayList<GroupMemberModel>>() {
        }.getType(), this);
        setReceivableState();
    }

    private void setReceivableState() {
        // Looks up the row for this group and the logged-in member. A missing row, or any flag
        // other than 1, shows the off icon.
        mGroupMemberModel = mGroupMemberManager.queryGroupmemberById(mGroupModel.getgId()
                , KnowApp.getLoginModel().getMemCode());
        if (mGroupMemberModel != null && mGroupMemberModel.getReceive() == 1) mReceivableIV.setImageResource(R.drawable.open);
        else mReceivableIV.setImageResource(R.drawable.open_g);
    }

    private void exitsMems() {
        // Fallback when no member rows are stored. The group's member string ends with a comma,
        // which is cut before splitting, so "12,34," gives members 12 and 34 with only their codes
        // set.
        if ((mGroupMemberList == null || mGroupMemberList.isEmpty())) {
            String memCodes = mGroupModel.getGroupMems();
            mGroupMemberList = new ArrayList<>();
            if (!StringUtil.isEmpty(memCodes)) {
                String[] memArr = memCodes.substring(0, memCodes.length() - 1).split(",");
                for (String string : memArr) mGroupMemberList.add(new GroupMemberModel(Integer.parseInt(string)));
            }
        }
        mGroupMemView.setGroupMems(mGroupMemberList);
    }

    /**
     * msg.what holds the reply code; 55 and 56 are also the protocol codes that onFailureUI
     * handles.
     */
    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            // The server member list replaces the local one. paddingData reorders it, then the
            // stored rows of this group are deleted before the batch insert so that no stale
            // members remain. The count text reads like "5人".
            case 40:   //获取群成员列表
                List<GroupMemberModel> tempList = (List) msg.obj;
                paddingData(tempList);
                mGroupMemberManager.deleteGroupMemberByGid(mGroupModel.getgId());
                mGroupMemberManager.applyBatchInsert(mGroupMemberList);
                mGroupMemView.setGroupMems(mGroupMemberList);
                mGroupAmount.setText(String.format("%s人", mGroupMemberList.size()));
                setReceivableState();
                break;
            case 57: //添加群成员成功
                hideBar();
                // mAddGroupMembers still holds the members that updateNewMembers sent.
                for (int i = 0; i < mAddGroupMembers.size(); i++) {
                    mGroupMemberList.add(mAddGroupMembers.get(i));
                }
                mGroupMemView.setGroupMems(mGroupMemberList);
                mGroupAmount.setText(Integer.valueOf(mGroupMemberList.size()) + "人");

                // Rebuilds the stored member string from the grown list before updating the group
                // row, then leaves edit mode if it was on.
                mGroupModel.setGroupMems(getGroupMemStr(mGroupMemberList));
                mGroupManager.updateGroup(mGroupModel);
                mGroupMemberManager.applyBatchInsert(mAddGroupMembers); //保存到数据库
                mAddGroupMembers.clear();

                if(mGroupMemView.getEdit()){
                    mGroupMemView.setEdit(false);
                    mHxHeadControll.setTag("1");
                    mHxHeadControll.getmRightTextView().setText(R.string.contact_edit);
                }
                showToast("成功添加亲友");
                break;
            case 41: //删除群成员成功
                hideBar();
                // Tag "1" means the creator removed other members, so the member string and the
                // stored rows are updated. Otherwise the user left, so the local group and its
                // conversation are deleted and the open chat screen is closed as well.
                if ("1".equals(mGroupExitBtn.getTag())) {
                    mGroupModel.setGroupMems(getGroupMemStr(mGroupMemberList));
                    mGroupManager.updateGroup(mGroupModel);
                    mGroupMemberManager.deleteGroupMemberList(mDelGroupMembers); //从数据库删除
                    if (mDelGroupMembers != null) mDelGroupMembers.clear();
                    mGroupMemView.setEdit(false);
                    mGroupExitBtn.setVisibility(View.VISIBLE);
                    showToast("成功删除亲友");
                } else { //若是操作者是自己 则操作为退出群
                    mGroupManager.deleteGroupByGid(mGroupModel.getgId());
                    mConverManager.deleteConverByGid(mGroupModel.getgId());
                    showToast("成功退出群");
                    ActivityManager.removeActivityAndFinish(ChatActivity.class);
                    finish();
                }
                break;
            // Reply to the receive toggle: stores the flag already set on the model in onClick,
            // then asks the tab screen to refresh its conversations.
            case 56:
                mGroupMemberManager.updateGroupMemberReceivable(mGroupMemberModel.getgId(),
                        mGroupMemberModel.getMemCode(), mGroupMemberModel.getReceive());
                ActivityManager.sendHanderMsg(HxTabActivity.class, ConverFragment.CONVER_REFRESH);
                break;
            // Dissolving does the same local cleanup as leaving, including closing the chat
            // screen.
            case 58: //解散群成功
                mGroupManager.deleteGroupByGid(mGroupModel.getgId());
                mConverManager.deleteConverByGid(mGroupModel.getgId());
                showToast("成功解散本群");
                ActivityManager.removeActivityAndFinish(ChatActivity.class);
                finish();
                break;
            // Rename confirmed: the model, the group row and the conversation name take
            // mGroupName, and the chat and tab screens are told to refresh.
            case 55:
                hideBar();
                showToast("修改群名字成功");
                mGroupNameTV.setText(mGroupName);
                mGroupModel.setName(mGroupName);
                mGroupManager.updateGroup(mGroupModel);
                mConverModel = mConverManager.queryConverModelByGid(mGroupModel.getgId());
                if(mConverModel!=null){
                    mConverModel.setConverName(mGroupName);
                    mConverManager.updateConverModel(mConverModel);
                }
                ActivityManager.sendHanderMsg(ChatActivity.class , NEW_GROUP_NAME);
                ActivityManager.sendHanderMsg(HxTabActivity.class , ConverFragment.CONVER_REFRESH);
                break;
            // msg.obj must be an Integer here; the cast unboxes it.
            case CLOSE:
                int groupId = (int) msg.obj;
                if(groupId == mGroupId)
                    finish();
                break;
        }
    }

    private void paddingData(List<GroupMemberModel> tempList) {
        // Replaces the contents in place instead of swapping in a new list, so the same list
        // object is kept.
        if (mGroupMemberList == null) {
            mGroupMemberList = new ArrayList<>();
        } else
            mGroupMemberList.clear();
        if (tempList != null) mGroupMemberList.addAll(tempList);
        if (mGroupMemberList.isEmpty()) return;
        // Moves the creator to the front when it is not already there. Example: codes [5, 9, 3]
        // with creator 3; index 2 matches, is removed and inserted at 0, giving [3, 5, 9]. If the
        // creator is absent, the order is kept.
        GroupMemberModel groupMemberModel = mGroupMemberList.get(0);
        if (groupMemberModel.getMemCode() != Integer.valueOf(mGroupModel.getCreator())) {
            for (int i = 1; i < mGroupMemberList.size(); i++) {
                GroupMemberModel groupMemberModel1 = mGroupMemberList.get(i);
                if (groupMemberModel1.getMemCode() == Integer.valueOf(mGroupModel.getCreator())) {
                    mGroupMemberList.remove(i);
                    mGroupMemberList.add(0, groupMemberModel1);
                    break;
                }
            }
        }
    }

    /**
     * Builds the comma list from mGroupMemberList, not from the argument, each code followed by a
     * comma as the server sends it and its readers expect; codes 12 and 34 give "12,34,". A null
     * argument gives an empty string.
     */
    private String getGroupMemStr(List<GroupMemberModel> memberList) {
        StringBuilder stringBuilder = new StringBuilder();
        if(memberList !=null){
            for (int i = 0; i < mGroupMemberList.size(); i++) {
                stringBuilder.append(mGroupMemberList.get(i).getMemCode()).append(",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.group_name_ly:   //修改群昵称
                    Intent intent = new Intent(GroupTalkDetailActivity.this, ModifyNameActivity.class);
                    intent.putExtra("name_string", mGroupModel.getName());
                    intent.putExtra("title_string", "群名字");
                    startActivityForResult(intent, CHANGE_NAME);
                break;
            case R.id.group_chat_message_sticky_iv: //聊天置顶
                // A missing conversation row and a stick value other than 0 both lead to the off
                // branch, which writes 0.
                ConverModel stickConver = mConverManager.queryConverModelByGid(mGroupModel.getgId());
                if (stickConver != null && stickConver.getStick() == 0) {
                    mConverManager.updateConverModelStick(mGroupModel.getgId(), 2, 1);
                    mStickIV.setImageResource(R.drawable.open);
                } else {
                    mConverManager.updateConverModelStick(mGroupModel.getgId(), 2, 0);
                    mStickIV.setImageResource(R.drawable.open_g);
                }
                break;
            case R.id.group_chat_message_notify_iv: //是否开启消息提示
                // Reads the flag fresh from storage on each tap, so the toggle follows the stored
                // value rather than a cached one.
                int isNotify = mGroupManager.queryGroupByGroupId(mGroupModel.getgId()).getIsNotifyMsg();
                if (isNotify == 0) {
                    mGroupManager.updateGroupModelIsNotifyMsg(mGroupModel.getgId(), 1);
                    mNotifyIV.setImageResource(R.drawable.open_g);
                } else {
                    mGroupManager.updateGroupModelIsNotifyMsg(mGroupModel.getgId(), 0);
                    mNotifyIV.setImageResource(R.drawable.open);
                }
                break;
            case R.id.group_chat_message_receivable_iv: //开启收款通知
                // The icon and the model flip before the reply arrives. Reply 56 stores the new
                // value, and a failure reloads it from storage via setReceivableState. Nothing
                // happens when the user has no member row.
                if(mGroupMemberModel!=null){
                    if (mGroupMemberModel.getReceive() == 1){
                        requestPostShowBar(new ReqSetGroupRole(KnowApp.getContext()).obtainEntity(String.valueOf(mGroupModel.getgId()), "0"), ResBase.class, this);
                        mReceivableIV.setImageResource(R.drawable.open_g);
                        mGroupMemberModel.setReceive(0);
                    }else{
                        requestPostShowBar(new ReqSetGroupRole(KnowApp.getContext()).obtainEntity(String.valueOf(mGroupModel.getgId()), "1"), ResBase.class, this);
                        mReceivableIV.setImageResource(R.drawable.open);
                        mGroupMemberModel.setReceive(1);
                    }
                }
                break;
            case R.id.group_chat_empty_ly:
                // The dialog width is the screen width less 40.
                final int width = DeviceInfo.getWidth(this);
                final ExitDialog exitDialog = new ExitDialog(GroupTalkDetailActivity.this, width - 40, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_exit, R.style.Exit_Theme_dialog);
                exitDialog.setCanceledOnTouchOutside(false);
                XRTextView xrTextView = (XRTextView) exitDialog.findViewById(R.id.exit_tip_view);
                xrTextView.setText(String.format("你要清除群“%s”的聊天记录吗？", mGroupModel.getName()));
                exitDialog.findViewById(R.id.exit_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the group has no conversation row, nothing is cleared and the
                        // dialog stays open.
                        ConverModel converModel = mConverManager.queryConverModelByGid(
                                mGroupModel.getgId());
                        if(converModel !=null){
                            // The unread count is reset when something is unread; the last
                            // content and time are always cleared and the chat rows always deleted.
                            if(converModel.getUnreadCount()!=0){
                                converModel.setUnreadCount(0);
                            }
                            converModel.setLastContent("");
                            converModel.setLastTime(0l);
                            mConverManager.updateConverModel(converModel);
                            ChatManager chatManager = new ChatManager();
                            // Chat rows are deleted by conversation id, then the chat screen is
                            // sent message 1281.
                            chatManager.deleteChatByConverId(converModel.getId());
                            ActivityManager.sendHanderMsg(ChatActivity.class,
                                    1281);
                            showToast("成功清除聊天信息");
                            exitDialog.dismiss();
                        }
                    }
                });
                exitDialog.findViewById(R.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
                exitDialog.show();
                break;
            case R.id.group_exit_bn:  //退群 或者 解散本群
                exitConfirm();
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.title_right_btn: //点击编辑按钮 可以进行增加删除群成员
                // Network is checked before either edit step, so being offline blocks both
                // entering and leaving edit mode.
                boolean isNetwork = AppUtil.isConnectInternet(this);
                if (!isNetwork) {
                    showToast("请连接网络");
                    return;
                }
                // Header tag "1" enters delete mode with adding turned off; each delete tap queues
                // the member and refreshes the grid and count. Tag "2" restores add mode and
                // submits the queue through updateNewMembers.
                if ("1".equals(mHxHeadControll.getTag().toString())) {
                    mHxHeadControll.setTag("2");
                    mHxHeadControll.getmRightTextView().setText(R.string.complete);
                    mGroupMemView.setAdd(false);   //编辑删除模式
                    mGroupMemView.setDelFirst(false);
                    mGroupMemView.setEdit(true);
                    mGroupMemView.setDelMemCallback(new GroupMemView.DelMemCallback() {
                        @Override
                        public void delMem(int memCode, GroupMemberModel model) {
                            //添加到待删除的列表
                            if (mDelGroupMembers == null)
                                mDelGroupMembers = new ArrayList<>();
                            mDelGroupMembers.add(model);
                            mGroupMemView.setGroupMems(mGroupMemberList);
                            mGroupAmount.setText(mGroupMemberList.size() + "人");
                        }
                    });
                } else if ("2".equals(mHxHeadControll.getTag().toString())) {
                    //点击完成按钮
                    mHxHeadControll.setTag("1");
                    mHxHeadControll.getmRightTextView().setText(R.string.contact_edit);
                    mGroupMemView.setAdd(true);
                    mGroupMemView.setEdit(false);
                    updateNewMembers();
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_SELECT:
                // -1 is Activity.RESULT_OK.
                if (resultCode == -1) {
                    String groupString = data.getStringExtra(SELECTED_FRIEND_LIST);
                    LogUtil.d(getClass().getSimpleName().toString(), groupString);
                    mAddGroupMembers = new ArrayList<>();
                    String[] groupMemberId = groupString.split(",");
                    // The loop starts at the current member count, so the first entries of the
                    // returned list are taken as existing members and only the rest become new
                    // ones. Example: with 3 members and "1,2,3,7,8", models are built for 7 and 8.
                    // Each new member is filled from its stored friend row and starts with receive
                    // set to 1.
                    for (int i = mGroupMemberList.size(); i < groupMemberId.length; i++) {
                        GroupMemberModel groupMemberModel = new GroupMemberModel();
                        FriendModel friendModel = mFriendsManager.queryFriendByMemCode(Integer.valueOf(groupMemberId[i]));
                        groupMemberModel.setHeadIcon(friendModel.getHeadIcon()!=null?friendModel.getHeadIcon() :null);
                        groupMemberModel.setName(friendModel.getShipName());
                        groupMemberModel.setMemCode(friendModel.getShipMemId());
                        groupMemberModel.setPhone(friendModel.getPhone());
                        groupMemberModel.setReceive(1);//都是送通知的
                        mAddGroupMembers.add(groupMemberModel);
                    }
                    // Sending at once means added members are not held back for the edit mode's
                    // done button.
                    updateNewMembers();
                }
                break;
            case CHANGE_NAME:
                if (resultCode == -1) {
                    Bundle bundle = data.getExtras();
                    String mNameTemp = bundle.getString("modify_name");
                    if (!TextUtils.isEmpty(mNameTemp)) {
                        // The new name shows right away. Reply 55 stores it, and a failure
                        // restores the shown text from the model.
                        mGroupName = mNameTemp;
                        mGroupNameTV.setText(mGroupName);
                        requestPostShowBar(new ReqUpdateGroupDetail(this).obtainEntity(String.valueOf(mGroupModel.getgId()), mGroupName), ResBase.class, this);
                    }
                }
                break;
        }
    }


    public void exitConfirm() {
        String dialText;
        // The prompt follows the creator check, while the request below follows the exit button
        // tag; setListener sets both from the same test.
        if (Integer.valueOf(mGroupModel.getCreator()) == KnowApp.getLoginModel().getMemCode()) {  //群主 则显示解散按钮  否则退出
            dialText = "确定解散本群吗？";
        } else {
            dialText = "确定退出本群吗？";
        }
        int width = DeviceInfo.getWidth(this);
        final Dialog exitDialog = new ExitDialog(this, width - 40, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_exit, R.style.Exit_Theme_dialog);
        exitDialog.setCanceledOnTouchOutside(false);
        XRTextView xrTextView = (XRTextView) exitDialog.findViewById(R.id.exit_tip_view);
        xrTextView.setText(dialText);
        exitDialog.findViewById(R.id.exit_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                if ("1".equals(mGroupExitBtn.getTag().toString())) { //解散本群
                    requestPostShowBar(new ReqDeleteGroup(GroupTalkDetailActivity.this).obtainEntity(String.valueOf(mGroupModel.getgId())), ResBase.class, GroupTalkDetailActivity.this);
                } else {  //退出本群
                    // Leaving is sent as a member deletion of the user's own code. Reply 41 then
                    // takes the leave branch because the tag is "2".
                    requestPostShowBar(new ReqDeleteGroupMem(GroupTalkDetailActivity.this).obtainEntity(String.valueOf(mGroupModel.getgId()), String.valueOf(KnowApp.getLoginModel().getMemCode())), ResBase.class, GroupTalkDetailActivity.this);
                }
            }
        });
        exitDialog.findViewById(R.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onFailureUI(int protocol, String strMsg) {
        super.onFailureUI(protocol, strMsg);
        switch (protocol) {
            // Rename failed: the label goes back to the name still held by the model.
            case 55:
                mGroupNameTV.setText(mGroupModel.getName());
                break;
            // The stored receive flag is written only on success, so it restores the model and icon.
            case 56:
                setReceivableState();
                break;
        }
    }

    private void updateNewMembers() {
        // Additions take priority: when both lists hold entries, only the add request goes out on
        // this call, and deletions wait for a later call.
        if(mAddGroupMembers!=null && !mAddGroupMembers.isEmpty()){
            boolean isNetwork = AppUtil.isConnectInternet(this);
            if (!isNetwork) {
                showToast("请连接网络");
                return;
            }
            ReqAddGroupMember reqAddGroupMember = new ReqAddGroupMember(this);
            reqAddGroupMember.setMemberList(mAddGroupMembers);
            requestPostShowBar(reqAddGroupMember.obtainEntity(String.valueOf(mGroupModel.getgId()), ""), ResBase.class, this);
        }else if(mDelGroupMembers !=null && !mDelGroupMembers.isEmpty()){
            ReqDeleteGroupMem reqDeleteGroupMem = new ReqDeleteGroupMem(this);
            StringBuffer stringBuffer = new StringBuffer();
            for(GroupMemberModel memModel :mDelGroupMembers){
                // The user's own code is skipped, and the last character, the trailing comma, is
                // cut, so queued codes 12 and 34 send "12,34".
                if(memModel.getMemCode() ==  KnowApp.getLoginModel().getMemCode()) continue; //不把自己加进去
                stringBuffer.append(memModel.getMemCode()).append(",");
            }
            requestPostShowBar(reqDeleteGroupMem.obtainEntity(String.valueOf(mGroupModel.getgId()), stringBuffer.toString().substring(0, stringBuffer.length() - 1)), ResBase.class, this);
        }
    }
}
