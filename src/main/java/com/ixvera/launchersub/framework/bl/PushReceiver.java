package com.ixvera.launchersub.framework.bl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.ConverFragment;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.chat.ChatActivity;
import com.ixvera.launchersub.app.family.chat.ChatBaseActivity;
import com.ixvera.launchersub.app.family.find.AuthorizationActivity;
import com.ixvera.launchersub.app.family.find.RelativesPositionActivity;
import com.ixvera.launchersub.app.family.find.SOSFloatView;
import com.ixvera.launchersub.app.family.model.ChatModel;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.app.family.model.InviteMsgModel;
import com.ixvera.launchersub.app.family.model.LocationModel;
import com.ixvera.launchersub.app.family.model.SOSModel;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.manager.ChatManager;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GlobalListeners;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.manager.InviteManager;
import com.ixvera.launchersub.framework.manager.LocationManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.net.Callback;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.protocol.req.ReqSendLocation;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.NotifyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives what family members send to the member logged in on this phone, as the push service
 * delivers it: a JSON object in the "push_msg" extra whose push_type is the request that caused it
 * (42 a chat message, 35 a friend invitation, 15 a location request, 16 a position, 31 an SOS).
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "PushReceiver";

	// Windows do not outlive the process, so keys kept by an earlier process are stale.
	private static boolean windowStateChecked;

	@Override
	public void onReceive(Context context, Intent intent) {
		String json = intent.getStringExtra("push_msg");
		LogUtil.d(TAG, "push:" + json);
		// Pushes are for the member logged in; after a logout they are dropped.
		if (json == null || !KnowApp.isLogin()) {
			return;
		}
		try {
			JSONObject push = new JSONObject(json);
			switch (push.getInt("push_type")) {
			case 42:
				receiveChat(new Gson().fromJson(json, ChatModel.class), push.optString("accepter_name"));
				break;
			case 35:
				InviteMsgModel invite = new InviteMsgModel();
				invite.setSenderId(push.getInt("sender_id"));
				invite.setSendName(push.optString("sender_name"));
				invite.setPhoneNo(push.optString("phone_number"));
				invite.setSendheadIcon(push.optString("user_headicon"));
				// type 2 is a received invitation, accepted from the inviter's detail screen
				invite.setType(2);
				invite.setState(0);
				new InviteManager().insertInvite(invite);
				break;
			case 15:
				answerLocation(push.getInt("sender_id"));
				break;
			case 16:
				LocationModel location = new LocationModel();
				location.setSenderId(push.getInt("sender_id"));
				location.setPhoneNo(push.optString("phone_number"));
				location.setTextAddr(push.optString("address_info"));
				location.setImgAddr(push.optString("address_img"));
				location.setLongitude(push.optString("longitude"));
				location.setLatitude(push.optString("latitude"));
				location.setCreateDate(new SimpleDateFormat("M月d" + "  HH:mm", Locale.CHINA).format(new Date()));
				new LocationManager().addLocation(location);
				String title = context.getString(R.string.relative_position);
				NotifyManager.getInstance(KnowApp.getContext()).showNofify(R.drawable.ic_launcher, title, title, location.getTextAddr(), RelativesPositionActivity.class);
				break;
			case 31:
				// One window per sender: its buttons remove the sender's key again.
				SharedPreferences windows = context.getSharedPreferences("window_state", Context.MODE_PRIVATE);
				if (!windowStateChecked) {
					windows.edit().clear().commit();
					windowStateChecked = true;
				}
				SOSModel sos = new Gson().fromJson(json, SOSModel.class);
				if (!windows.contains(String.valueOf(sos.getSenderId()))) {
					windows.edit().putBoolean(String.valueOf(sos.getSenderId()), true).commit();
					try {
						new SOSFloatView().createFloatView(context, sos);
					} catch (RuntimeException e) {
						windows.edit().remove(String.valueOf(sos.getSenderId())).commit();
						throw e;
					}
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the message as received in its conversation (made if missing) with one more unread,
	 * then shows it in the chat if one is open and refreshes the conversations tab.
	 */
	private void receiveChat(ChatModel chat, String accepterName) {
		ConverManager converManager = new ConverManager();
		// A friend's conversation is kept under the friend's id, a group's under the group id.
		int gid = chat.getTarget() == ChatBaseActivity.TYPE_PERSION ? chat.getSenderId() : chat.getgId();
		ConverModel conver = converManager.queryConverModelByGid(gid);
		if (conver == null) {
			conver = new ConverModel();
			conver.setType(chat.getTarget());
			conver.setgId(gid);
			conver.setReceiverId(String.valueOf(gid));
			conver.setSendName(KnowApp.getLoginModel().getUsername());
			if (chat.getTarget() == ChatBaseActivity.TYPE_PERSION) {
				FriendModel friend = new FriendsManager().queryFriendByMemCode(gid);
				conver.setConverName(friend != null ? friend.getShipName() : chat.getSendName());
				conver.setHeadIcon(friend != null ? friend.getHeadIcon() : chat.getSendheadIcon());
			} else {
				GroupModel group = new GroupManager().queryGroupByGroupId(gid);
				conver.setConverName(group != null ? group.getName() : accepterName);
				conver.setHeadIcon(group != null ? group.getHeadIcon() : "");
			}
			conver.setId(converManager.insertFriendModel(conver));
		}
		conver.setUnreadCount(conver.getUnreadCount() + 1);
		conver.setLastContent(chat.getType() == ChatModel.PICTURE ? "[图片]" : chat.getType() == ChatModel.VOICE ? "[语音]" : chat.getPushContent());
		conver.setLastTime(System.currentTimeMillis());
		converManager.updateConverModel(conver);

		chat.setConverId(conver.getId());
		chat.setState(ChatModel.SEND_SUC);
		chat.setId(new ChatManager().insertChatModel(chat));
		GlobalListeners.GloChangerListener listener = GlobalListeners.getInstance().getChatListener(GlobalListeners.VOICE_ACTIVITY_ID);
		if (listener != null) {
			listener.processMessage(GlobalListeners.VOICE_ACTIVITY_ID, chat);
		}
		// The chat on screen shows the message itself; any other conversation gets a notification.
		if (listener == null || ChatBaseActivity.CONVER_ID != conver.getId()) {
			Intent open = new Intent(KnowApp.getContext(), ChatActivity.class);
			open.putExtra(ChatBaseActivity.INTENT_TARGET, conver.getType() == ChatBaseActivity.TYPE_PERSION ? ChatBaseActivity.TYPE_PERSION : ChatBaseActivity.TYPE_GROUP);
			open.putExtra(ChatBaseActivity.INTENT_MODEL_ID, conver.getgId());
			NotifyManager.getInstance(KnowApp.getContext()).showNofify(R.drawable.ic_launcher, conver.getConverName(), conver.getConverName(), open,
					conver.getLastContent(), conver.getId());
		}
		ActivityManager.sendHanderMsg(HxTabActivity.class, ConverFragment.CONVER_REFRESH);
	}

	/**
	 * A relative asks where this phone is: answered with this phone's position, as "发送我的位置"
	 * sends it, only when the asker holds the location permission.
	 */
	private void answerLocation(final int askerId) {
		FriendModel asker = new FriendsManager().queryFriendByMemCode(askerId);
		if (asker == null || asker.getRoleList() == null || !asker.getRoleList().contains(AuthorizationActivity.AUTH_LOCATION)) {
			return;
		}
		WeatherManager.getInstance(KnowApp.getContext()).getLocationOption(new Callback() {

			@Override
			public void onSuccess(Object result) {
				BDLocation location = (BDLocation) result;
				String url = String.format(Locale.CHINA, "http://api.map.baidu.com/staticimage?center=%f,%f&width=480&height=200&zoom=13&markers=%f,%f&markerStyles=-1,http://assets.example/apk/location.png,-1",
						location.getLongitude(), location.getLatitude(), location.getLongitude(), location.getLatitude());
				HttpCohesion.getInstance().post(new ReqSendLocation(KnowApp.getContext()).obtainEntity(String.valueOf(askerId), location.getAddrStr(), url, "1",
						String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())), ResBase.class, null);
			}

			// Without a position there is nothing to answer with.
			@Override
			public void onFail(int protocolNum, String str) {
			}
		});
	}
}
