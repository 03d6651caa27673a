/*
 * Lets the user look up a registered account by phone number, or switch to inviting people from
 * the phone's contacts. A search click with non-empty input posts a request through
 * requestPostShowBar, with this activity as the listener. Replies reach handleStateSendMessage,
 * which copies the returned UserModel into a FriendModel and opens FriendDetailActivity. It also
 * passes a mode flag that depends on whether the local friend store already holds that user id.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.protocol.model.UserModel;
import com.ixvera.launchersub.framework.protocol.req.ReqGetNonFriends;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.StringUtil;

/**
 * 添加好友
 *
 */
public class FriendInviteAvtivity extends BaseActivity implements View.OnClickListener {
	private HxHeadControll mHxHeadControll;
	private EditText mMobileEditText;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_intive);
        initView();
        initData();
    }
    
    private void initView() {
    	mHxHeadControll = ((HxHeadControll) findViewById(R.id.friend_invite_hx_head_controll));
    	mMobileEditText = (EditText) findViewById(R.id.friend_invite_input_et);
    }
    
    private void initData() {
    	// Registers this activity with the head control's left side so that its clicks reach
    	// onClick.
    	mHxHeadControll.setLeft(this);
        mHxHeadControll.setCenterTitle("添加亲友");
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_invite_search_btn:
			String mobile = mMobileEditText.getText().toString();
			// Empty input is flagged on the field itself and given focus, and no request is sent.
			if (StringUtil.isEmpty(mobile)) {
				mMobileEditText.setError(ImageUtil.setViewError("必填项"));
				mMobileEditText.requestFocus();
				return;
			}
			this.requestPostShowBar(new ReqGetNonFriends(this).obtainEntity(mobile, "2"), UserModel.class, this);
			break;

		case R.id.friend_invite_from_contacts_rl:
			Intent fromContactIntent = new Intent(this, FriendInviteContactsActivity.class);
			startActivity(fromContactIntent);
			break;

		case R.id.title_left_btn:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs the base handling first, then acts only on message code 36; every other code falls
	 * through with nothing more done.
	 */
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch (msg.what) {
		case 36:
			UserModel userModel = (UserModel) msg.obj;
			// A null object means no account matched, so a toast is shown instead of opening the
			// detail screen.
			if(userModel != null){
				FriendModel friendModel = new FriendModel();
				friendModel.setHeadIcon(userModel.getUser_headicon());
				friendModel.setShipMemId(userModel.getUser_id());
				friendModel.setShipName(userModel.getUser_name());
				friendModel.setPhone(userModel.getPhone_number());
				Intent inviteDetailIntent = new Intent(this,FriendDetailActivity.class);
				//是否是好友
				inviteDetailIntent.putExtra(FriendDetailActivity.FRIEND_DETAIL,friendModel);
				// The mode starts at 1 and becomes 0 only when FriendsManager finds the user id
				// among stored friends; for example, a returned id 42 that is already stored gives
				// 0.
				int isFriendMode = 1;//非好友
				FriendsManager friendsManager = new FriendsManager();
				if(friendsManager.queryFriendIsExist(String.valueOf(friendModel.getShipMemId()))){
					isFriendMode = 0;
				}
				inviteDetailIntent.putExtra(FriendDetailActivity.FRIEND_DETAIL_MODE, isFriendMode);
				startActivity(inviteDetailIntent);
			}else{
				showToast("并无此注册号码");
			}
			break;
		default:
			break;
		}
	}
}
