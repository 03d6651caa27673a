/*
 * Lists friends stored with type 2, the blacklist, and keeps the server and local database in step
 * when entries are added or removed. Adding goes through FriendListActivity for a multi-choice
 * pick, and addNameList then posts all chosen member ids with type 2. Removing arrives as an
 * UPDATE message carrying one friend, which is posted with type 1. Both replies are handled as
 * message 13, and the handler tells them apart by shared state: a non-empty mSelectFriendList
 * means an add, otherwise delFriend means a removal.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.adapter.NameListAdapter;
import com.ixvera.launchersub.app.family.chat.FriendListActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.protocol.req.ReqAddFriendType;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.ArrayList;

/**
 * @Description: 黑名单界面
 */
public class BlackListActivity extends BaseActivity{
    /**
     * Request code for the friend picker; onActivityResult acts only on this code.
     */
    public static final int CODE_SELECT=0x110;
    /**
     * Message id for removing one friend; msg.obj must be the FriendModel to remove.
     */
    public static final int UPDATE=0x129;

    private HxHeadControll mHxHeadControll;
    private ListView nameListLv;
    private ArrayList<FriendModel> mFriendModels;
    private NameListAdapter mAdapter;
    private ArrayList<FriendModel> mSelectFriendList;
    private TextView guideTv;
    private FriendModel delFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_name_list);
        initView();
        initData();
        setListener();
    }

    /**
     * init element in this page
     */
    private void initView() {
        mHxHeadControll=(HxHeadControll) findViewById(R.id.black_head_ly);
        nameListLv=(ListView) findViewById(R.id.black_lv);
        guideTv=(TextView) findViewById(R.id.black_guide_tv);
    }

    /**
     * init data
     */
    private void initData() {
        FriendsManager friendsManager=new FriendsManager();
        // Type 2 is the type given to friends after they are added here, so the list holds only
        // those entries.
        mFriendModels=friendsManager.queryFriendList(2);
        if(mFriendModels==null||mFriendModels.isEmpty()){
            guideTv.setVisibility(View.VISIBLE);
        }
        mAdapter=new NameListAdapter(this,mFriendModels);
        nameListLv.setAdapter(mAdapter);
        mHxHeadControll.setLeft(this);
        mHxHeadControll.setCenterTitle(R.string.black_list);
        mHxHeadControll.setRight(this,"添加");
    }

    /**
     *  listener
     */
    private void setListener() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.title_right_btn:
                startPickContacts();
                break;
        }

    }

    /**
     * start activity to select friends
     */
    private void startPickContacts() {
        Intent intent = new Intent(this, FriendListActivity.class);
        // These two extras configure FriendListActivity; the result is read back from
        // friend_list_multi_choice.
        intent.putExtra("friend_list_select_type", 4);
        intent.putExtra("friend_list_mode", 2);
        startActivityForResult(intent, CODE_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CODE_SELECT:
                if(resultCode==RESULT_OK){
                    mSelectFriendList= (ArrayList<FriendModel>) data.getSerializableExtra("friend_list_multi_choice");
                    // A cancelled pick or an empty choice sends no request.
                    if(mSelectFriendList==null||mSelectFriendList.isEmpty()){
                        return;
                    }else{
                            addNameList();
                    }
                }
                break;
        }
    }


    private void addNameList() {
        // Member ids are joined with commas and the trailing comma is cut, so ids 12 and 34 become
        // '12,34'.
        StringBuilder sb=new StringBuilder();
        for(FriendModel friendModel:mSelectFriendList){
            sb.append(friendModel.getShipMemId()).append(",");
        }
        showBar();
        String friendId=sb.toString();
        if(friendId.endsWith(","))
            friendId=friendId.substring(0,friendId.length()-1);
        requestPost(new ReqAddFriendType(this).obtainEntity(friendId,String.valueOf(2)),ResBase.class,this);
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what){
            case 13:
                // 添加到黑名单成功，或从黑名单移除成功
                if(mSelectFriendList!=null&&!mSelectFriendList.isEmpty()){
                    mFriendModels.addAll(mSelectFriendList);
                    mAdapter.notifyDataSetChanged();
                    if(mFriendModels.isEmpty()){
                        guideTv.setVisibility(View.VISIBLE);
                    }else{
                        guideTv.setVisibility(View.GONE);
                    }
                    for(int i=0;i<mSelectFriendList.size();i++){
                        // Each newly blocked friend gets type 2 and an empty role list, and any
                        // conversation stored under its member id is deleted, before all of them
                        // are written in one batch.
                        mSelectFriendList.get(i).setType(2);
                        mSelectFriendList.get(i).setRoleList("");
                        ConverManager converManager=new ConverManager();
                        converManager.deleteConverByGid(mSelectFriendList.get(i).getShipMemId());
                    }
                    FriendsManager friendsManager=new FriendsManager();
                    friendsManager.applyBatchUpdate(mSelectFriendList);
                    mSelectFriendList.clear();
                }else{
                    // Removal puts the friend back to type 1 with no roles and clears delFriend,
                    // so a repeated reply does nothing.
                    if(delFriend!=null){
                        mFriendModels.remove(delFriend);
                        mAdapter.notifyDataSetChanged();
                        delFriend.setType(1);
                        delFriend.setRoleList("");
                        FriendsManager friendsManager=new FriendsManager();
                        friendsManager.updateFriend(delFriend);
                        delFriend=null;
                        if(mFriendModels.isEmpty()){
                            guideTv.setVisibility(View.VISIBLE);
                        }else{
                            guideTv.setVisibility(View.GONE);
                        }
                        hideBar();
                    }
                }
                break;
            case UPDATE:
                delFriend=(FriendModel) msg.obj;
                showBar();
                // Posts through HttpCohesion directly instead of requestPost; the removal branch
                // of message 13 relies on delFriend having been set just above.
                HttpCohesion.getInstance().post(new ReqAddFriendType(this).obtainEntity(String.valueOf(delFriend.getShipMemId()),String.valueOf(1)),ResBase.class,this);
                break;
        }
    }
}
