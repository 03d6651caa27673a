/*
 * Shows a friend's profile from a FriendModel passed as a serializable extra, in one of two
 * layouts: mode 1 shows the add-friend row, any other mode shows the actions for an existing
 * friend. Clicks start a chat, request or send a location, open the authorization screen,
 * blacklist the friend or send an add request. Replies and the location result all arrive in
 * handleStateSendMessage keyed by message codes. Sending a location takes two steps: the location
 * callback posts code 257 to the handler, and that case builds the map image URL and sends the
 * request.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.find.AuthorizationActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.InviteMsgModel;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.InviteManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.framework.protocol.req.ReqAddFriend;
import com.ixvera.launchersub.framework.protocol.req.ReqAddFriendType;
import com.ixvera.launchersub.framework.protocol.req.ReqGetLocation;
import com.ixvera.launchersub.framework.protocol.req.ReqSendLocation;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.view.CircleImageView;
import com.ixvera.launchersub.ui.view.HxHeadControll;

import java.util.Locale;

public class FriendDetailActivity extends BaseActivity implements View.OnClickListener {
	
	
	/**
	 * Intent extra keys: the mode int, where 1 means not yet a friend, and the serialized
	 * FriendModel.
	 */
	public static String FRIEND_DETAIL_MODE = "friend_detail_mode";
	public static String FRIEND_DETAIL = "friend_detail";
	
	private HxHeadControll mHxHeadControll;
	private CircleImageView mPortraitImageView;
	private TextView mNameTextView;
	private TextView mPhoneTextView;
	private View mAlreadyLayout;
	private View mYetLayout;
	private FriendModel mFriendModel;
	private FriendsManager mFriendsManager;
	/**
	 * Mode from the intent; it defaults to 0 and is then treated as an existing friend.
	 */
	private int mMode;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_detail);
		initView();
		initData();
	}
	

	private void initView() {
		mHxHeadControll = (HxHeadControll) findViewById(R.id.friend_datail_hx_head_controll);
		mPortraitImageView = (CircleImageView) findViewById(R.id.friend_detail_portrait_iv);
		mNameTextView = (TextView) findViewById(R.id.friend_detail_name_tv);
		mPhoneTextView = (TextView) findViewById(R.id.friend_detail_phone_tv);
		mAlreadyLayout = findViewById(R.id.friend_detail_already_ll);
		mYetLayout = findViewById(R.id.friend_detail_yet_rl);
	}
	
	/**
	 * With no intent an empty FriendModel is used so the field reads below still have an object.
	 */
	private void initData() {
		mHxHeadControll.setLeft(this);
		mHxHeadControll.setCenterTitle("亲友详情");
		if(getIntent() != null) {
			mFriendModel = (FriendModel) getIntent().getSerializableExtra(FRIEND_DETAIL);
			mMode = getIntent().getIntExtra(FRIEND_DETAIL_MODE, 0);
		} else {
			mFriendModel = new FriendModel();
		}
		mFriendsManager = new FriendsManager();
		// The friend id is stored as the view tag so the image callback can check that the view
		// still belongs to this friend before showing the bitmap.
		mPortraitImageView.setTag(Integer.valueOf(mFriendModel.getId()));
		ImageLoader.getInstance().loaderImage(mPortraitImageView, mFriendModel.getHeadIcon(), mFriendModel.getId(), new ImageCallback() {

			@Override
			public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id) {
				// A missing bitmap or a tag that no longer matches the id falls back to the
				// default portrait resource.
				if(imageBitmap != null && ((Integer)imageView.getTag()).intValue() == id) {
					imageView.setImageBitmap(imageBitmap);
				} else {
					imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
				}
			}
			
		});
		mNameTextView.setText(mFriendModel.getShipName());
		mPhoneTextView.setText("手机号：" + mFriendModel.getPhone());
		if(mMode == 1) {
            mAlreadyLayout.setVisibility(View.GONE);
            mYetLayout.setVisibility(View.VISIBLE);
        } else {
            mAlreadyLayout.setVisibility(View.VISIBLE);
            mYetLayout.setVisibility(View.GONE);
        }
	}
	
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.friend_detail_chat_ly:
			Intent chatIntent = new Intent(this, ChatActivity.class);
			chatIntent.putExtra(ChatBaseActivity.INTENT_TARGET, ChatBaseActivity.TYPE_PERSION);
			// Passes the member code, which ChatBaseActivity.chkIntentData looks up with
			// queryFriendByMemCode.
			chatIntent.putExtra(ChatBaseActivity.INTENT_MODEL_ID, mFriendModel.getShipMemId());
			startActivity(chatIntent);
			break;
		case R.id.friend_detail_get_location_ly:
			// No response class is given; the confirmation toast is shown by
			// handleStateSendMessage.
			requestPost(new ReqGetLocation(this).obtainEntity(String.valueOf(mFriendModel.getShipMemId())), null, this);
			break;
		case R.id.friend_detail_send_location_ly:
			sendLocation();
			break;
		case R.id.friend_detail_authority_ly:
			Intent intent = new Intent(this, AuthorizationActivity.class);
			intent.putExtra("author_model", mFriendModel);
			startActivityForResult(intent, 3586);
			break;
		case R.id.friend_detail_black_list_ly:
			// Marks the friend with type "2" on the server; the local cleanup happens only when
			// the confirmation arrives.
			requestPost(new ReqAddFriendType(this).obtainEntity(String.valueOf(mFriendModel.getShipMemId()), String.valueOf(2)), ResBase.class, this);
			break;
		case R.id.friend_detail_yet_rl:
		    InviteManager iManager = new InviteManager();
			// If an invite from this member is already stored, it is accepted with an add request and
			// marked state 1. Otherwise an outgoing invite (type 4, state 0) is recorded before sending
			// the add request.
			InviteMsgModel inviteMsgModel = iManager.queryInviteMsgModelByMemCode(mFriendModel.getShipMemId(), 2);
			if(inviteMsgModel != null) {
			     requestPostShowBar(new ReqAddFriend(KnowApp.getContext()).obtainEntity(String.valueOf(mFriendModel.getShipMemId()), mFriendModel.getPhone(), mFriendModel.getShipName(), mFriendModel.getHeadIcon()), FriendModel.class, this);
			     inviteMsgModel.setState(1);
			     iManager.updateInviteState(inviteMsgModel);
			} else {
			    inviteMsgModel = new InviteMsgModel();
			    inviteMsgModel.setPhoneNo(mFriendModel.getPhone());
			    inviteMsgModel.setSenderId(mFriendModel.getShipMemId());
			    inviteMsgModel.setSendheadIcon(mFriendModel.getHeadIcon());
			    inviteMsgModel.setSendName(mFriendModel.getShipName());
			    inviteMsgModel.setState(0);
			    inviteMsgModel.setType(4);
			    iManager.insertInvite(inviteMsgModel);
			    requestPostShowBar(new ReqAddFriend(KnowApp.getContext()).obtainEntity(String.valueOf(mFriendModel.getShipMemId()), mFriendModel.getPhone(), mFriendModel.getShipName(), mFriendModel.getHeadIcon()), FriendModel.class, this);
			}
			
			break;
		}
		
	}
	


	/**
	 * Asks for the current location; success and failure both come back through FriendGetLocation.
	 */
	private void sendLocation() {
		WeatherManager wManager = WeatherManager.getInstance(KnowApp.getContext());
		Callback callback = new FriendGetLocation();
		wManager.getLocationOption(callback);
	
	}

	/**
	 * Forwards a successful location to the handler as code 257, so the request is built in
	 * handleStateSendMessage. On failure it shows a toast and hides the progress bar.
	 */
	class FriendGetLocation implements Callback {

		@Override
		public void onSuccess(Object location) {
			Message msg = getHandler().obtainMessage(257);
			msg.obj = location;
			msg.sendToTarget();
		}

		@Override
		public void onFail(int errorCode, String errorMessage) {
			showToast("无法获取当前位置");
			hideBar();
		}
		
	}

	
	


	

	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch (msg.what) {
		case 15:
			showToast("获取位置请求已经发送，请等待好友定位后推送");
			break;
		case 16:
			showToast("地理位置发送成功");
			break;
		case 257:
			// The cast expects FriendGetLocation to have received a BDLocation.
			BDLocation location = (BDLocation) msg.obj;
			// Locale.CHINA makes %f use a period as decimal separator whatever the device locale.
			// Longitude comes before latitude, once for the centre and once for the marker; e.g.
			// longitude 116.4 prints as 116.400000.
			String url = String.format(Locale.CHINA, "http://api.map.baidu.com/staticimage?center=%f,%f&width=480&height=200&zoom=13&markers=%f,%f&markerStyles=-1,http://assets.example/apk/location.png,-1",
					location.getLongitude(),location.getLatitude(),location.getLongitude(),location.getLatitude());
			// Sends the address text, the map image URL, the fixed value "1", then longitude and
			// latitude as strings.
			requestPost(new ReqSendLocation(this).obtainEntity(String.valueOf(mFriendModel.getShipMemId()), location.getAddrStr(), url, "1", String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())), ResBase.class, this);
			break;
		// Blacklist confirmed: the friend's type and roles are reset, their conversation is
		// deleted, FriendListActivity is sent FRIEND_LIST_REFRESH, and this screen closes.
		case 13:
		    mFriendModel.setType(2);
		    mFriendModel.setRoleList("");
		    FriendsManager friendsManager = new FriendsManager();
		    friendsManager.updateFriend(mFriendModel);
		    ConverManager converManager = new ConverManager();
		    converManager.deleteConverByGid(mFriendModel.getShipMemId());
		    ActivityManager.sendHanderMsg(FriendListActivity.class, FriendListActivity.FRIEND_LIST_REFRESH);
		    showToast("成功拉入黑名单");
		    finish();
			break;
		// Add confirmed: the friend becomes type 1 and is owned by the logged-in member. It is
		// inserted only if no record with this member code exists, so repeated confirmations add
		// no duplicates. The layout then switches to the existing-friend actions and the friend
		// list refreshes.
		case 35:
		    mFriendModel.setType(1);
		    mFriendModel.setMyMemId(KnowApp.getLoginModel().getMemCode());
		    if(mFriendsManager.queryFriendByMemCode(mFriendModel.getShipMemId()) == null) {
                mFriendsManager.insertFriendModel(mFriendModel);
            }
		    showToast("成功添加亲友");
		    mAlreadyLayout.setVisibility(View.VISIBLE);
            mYetLayout.setVisibility(View.GONE);
		    ActivityManager.sendHanderMsg(FriendListActivity.class, FriendListActivity.FRIEND_LIST_REFRESH);
			break;
		}
	}

}
