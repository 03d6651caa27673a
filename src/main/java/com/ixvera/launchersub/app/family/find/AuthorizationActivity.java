/*
 * Edits which permissions the user grants one friend, shown as four check boxes, and saves them to
 * the server. onCreate takes the friend from the intent and reloads it from the local store by
 * member id. initData then ticks a box for each code in its comma-separated role list. The save
 * button calls update, which rebuilds the code string and posts a ReqSetFriendRole only if the
 * string changed. On the success message the local record is updated, and onBackPressed then
 * returns the changed model to the caller.
 */
package com.ixvera.launchersub.app.family.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.protocol.model.SetFriendRole;
import com.ixvera.launchersub.framework.protocol.req.ReqSetFriendRole;
import com.ixvera.launchersub.ui.view.HeadControll;

import java.util.ArrayList;

/**
 * @Description: 好友权限
 */
public class AuthorizationActivity extends BaseActivity {
    public static final String AUTHOR_MODEL = "author_model";
	/**位置共享**/
	public static final String AUTH_LOCATION="A";
	/**通讯录共享**/
	public static final String AUTH_CONTACT="B";
	/**预警传送**/
	public static final String AUTH_ALERT="C";
	/**求援**/
	public static final String AUTH_SOS="D";

	private HeadControll mHeadControll;
    private CheckBox mLocationBox,mContactBox,mAlertBox,mSosBox;
    private FriendModel mFriendModel;
    private FriendsManager mFriendsManager;
    /**
     * Set only after a successful save; onBackPressed returns a result only when it is true.
     */
    private boolean isModify=false;
    /**
     * Holds the role string last sent, so the success handler stores exactly what was posted.
     */
    private String author="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()==null){
            finish();
        }else{
            mFriendModel= (FriendModel) getIntent().getSerializableExtra(AUTHOR_MODEL);
            if(mFriendModel==null){
                finish();
            }else{
                mFriendsManager=new FriendsManager();
                // The intent copy is replaced by the stored record, so the boxes reflect the local
                // database rather than what the caller serialized.
                mFriendModel=mFriendsManager.queryFriendByMemCode(mFriendModel.getShipMemId());
                setContentView(R.layout.activity_authorization_layout);
                initView();
                initData();
            }
        }
    }

    /**
     *init elements in this page
     */
    private void initView() {
        mHeadControll= (HeadControll) findViewById(R.id.author_head_ly);
        mLocationBox= (CheckBox) findViewById(R.id.location_check);
        mContactBox= (CheckBox) findViewById(R.id.contact_check);
        mAlertBox= (CheckBox) findViewById(R.id.alert_check);
        mSosBox= (CheckBox) findViewById(R.id.sos_check);
        mHeadControll.setCenterTitle("授权名单");
        mHeadControll.setLeftBtnClickAndIcon(this);
        mHeadControll.setRightBtnClickAndTextView(this,R.string.save);
    }

    /**
     *init Data
     */
    private void initData() {
        String roleStr=mFriendModel.getRoleList();
        if(!TextUtils.isEmpty(roleStr)){
            // Each comma-separated code ticks its box, and unknown codes are ignored; for example,
            // 'A,D' ticks location and SOS.
            String[] roleList=roleStr.split(",");
            for(String string:roleList){
                if(string.equals(AUTH_LOCATION))
                    mLocationBox.setChecked(true);
                else if(string.equals(AUTH_CONTACT))
                    mContactBox.setChecked(true);
                else if(string.equals(AUTH_ALERT))
                    mAlertBox.setChecked(true);
                else if(string.equals(AUTH_SOS))
                    mSosBox.setChecked(true);
            }
        }

    }

    /**
     * listener
     * @param v layout control
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.sos_layout:
                mSosBox.toggle();
                break;
            case R.id.location_layout:
                mLocationBox.toggle();
                break;
            case R.id.contact_layout:
                mContactBox.toggle();
                break;
            case R.id.alert_layout:
                mAlertBox.toggle();
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.title_right_btn:
                update();
                break;
        }
    }

    /**
     *  send the changed roles to the server
     */
    private void update(){
        author="";
        // Codes are appended in the fixed order A, B, C, D with a trailing comma that is then cut.
        // Location and SOS checked gives 'A,' then 'A,D,' then 'A,D'. Nothing checked gives an
        // empty string.
        if(mLocationBox.isChecked()) author=AUTH_LOCATION+",";
        if(mContactBox.isChecked()) author+=AUTH_CONTACT+",";
        if(mAlertBox.isChecked()) author+=AUTH_ALERT+",";
        if (mSosBox.isChecked()) author+= AUTH_SOS+",";
        if(author.endsWith(","))
            author=author.substring(0,author.length()-1);
        // Plain string comparison, so the stored list counts as unchanged only when it has the
        // same codes in the same order.
        if(author.equals(mFriendModel.getRoleList())){
            showToast("权限没有修改");
        }else{
            ReqSetFriendRole reqSetFriendRole=new ReqSetFriendRole(this);
            ArrayList<SetFriendRole> friendModels=new ArrayList<SetFriendRole>();
            SetFriendRole setFriendRole=new SetFriendRole(mFriendModel.getShipMemId(),author);
            friendModels.add(setFriendRole);
            reqSetFriendRole.setFriendRoleAry(friendModels);
            requestPostShowBar(reqSetFriendRole.obtainEntity(),FriendModel.class,this);
        }
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what){
            // Message 59 is handled as the reply to the role request. The returned model is marked
            // type 1 and written with updateFriendWhiteType. The screen then closes with isModify
            // set, so the result is returned.
            case 59:
                mFriendModel.setRoleList(author);
                FriendModel friendModel=(FriendModel)msg.obj;
                friendModel.setType(1);
                FriendsManager friendsManager=new FriendsManager();
                friendsManager.updateFriendWhiteType(friendModel);
                showToast("修改权限成功");
                isModify=true;
                onBackPressed();
                break;
        }
    }
    @Override
    protected void onFailureUI(int protocol, String strMsg) {
        // A request failure closes the screen through finish, so no result is set.
        super.onFailureUI(protocol, strMsg);
        finish();
    }

    @Override
    public void onBackPressed() {
        if(isModify){
            Intent intent=new Intent();
            intent.putExtra(AUTHOR_MODEL,mFriendModel);
            setResult(RESULT_OK,intent);
        }
        super.onBackPressed();
    }
}
