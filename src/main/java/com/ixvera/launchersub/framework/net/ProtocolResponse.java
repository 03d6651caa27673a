/*
 * Turns the JSON reply to a ReqBase POST into a typed result, applies app-wide side effects by
 * protocol id, and then informs the caller's HttpListener. HttpCohesion builds one instance per
 * request and gives getResListener to Volley, whose callback forwards to dispatch. Dispatch reads
 * message, success, an optional code and root, parses root with Gson and branches on success. On
 * success, dispatchSuc stores activation, login, friend and group data before the listener runs.
 * On failure, one fixed server message sends the user back to LoginActivity. Any parsing or
 * side-effect error becomes a generic failure with error id 5.
 */
package com.ixvera.launchersub.framework.net;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.app.family.model.LoginModel;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.framework.protocol.req.ReqGetGroup;
import com.ixvera.launchersub.framework.protocol.req.ReqLogin;
import com.ixvera.launchersub.framework.protocol.req.ReqSendMsg;
import com.ixvera.launchersub.framework.protocol.req.ReqTokenBase;
import com.ixvera.launchersub.framework.protocol.res.ResActivation;
import com.ixvera.launchersub.framework.protocol.res.ResLogin;
import com.ixvera.launchersub.framework.protocol.res.ResSendMessage;
import com.ixvera.launchersub.util.AES;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolResponse {

	private ReqBase reqBase;
	private Response.Listener<JSONObject> resListener;
	/**
	 * Used only when type is null; HttpCohesion's post overloads set exactly one of the two.
	 */
	private Class<? extends Object> cls;
	private Type type;

	private HttpListener listener;

	public ProtocolResponse(ReqBase entity, Class<? extends Object> cls, Type type, HttpListener listener) {
		this.reqBase = entity;
		this.cls = cls;
		this.type = type;
		this.listener = listener;

		// Built once per instance, so Volley's callback always dispatches with this request's
		// entity, target type and listener.
		resListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dispatch(response);
			}
		};
	}

	public Response.Listener<JSONObject> getResListener() {
		return resListener;
	}

	private void dispatch(JSONObject response) {
		LogUtil.w("HttpCohesion", "返回=" + response.toString());
		// set once the listener has been called, so an exception it throws is not reported again
		boolean delivered = false;
		try {
			String strMsg;
			Object obj = null;
			String objStr = null;

			int protocolId = reqBase.pNo;
			// message and success are required; if either is missing a JSONException is thrown and
			// reported below as error 5.
			strMsg = response.getString("message");
			
			boolean status = response.getBoolean("success");

			// Stays 200 unless the reply failed and carries a code; it is used only as the
			// login_code extra on the login Intent.
			int code = 200;

			if (!status && response.has("code")){
				code = response.getInt("code");
			}

			if (response.has("root")) {
				objStr = response.getString("root");
			}

			// The whole root is parsed with the Type; a missing root gives a null result, since
			// Gson returns null for null input.
			if (type != null) {
				obj = formatMsg(objStr, type);
			} else {
				// Here root must be JSON array text and only its first element is parsed; for
				// example root [{"a":1},{"a":2}] yields the object for {"a":1}, while an empty
				// array or no root leaves obj null.
				if (!TextUtils.isEmpty(objStr)) {
					JSONArray jsonArray = new JSONArray(objStr);

					if (jsonArray.length() != 0) {
						objStr = jsonArray.get(0).toString();

						obj = formatMsg(objStr, cls);
					}
				}
			}

			if (status) {
				// Side effects run before the listener, so the caller sees stored state; if they
				// throw, for example on a null obj cast, delivered is still false and the caller
				// gets error 5 instead.
				dispatchSuc(protocolId, obj);

				if (listener != null) {
					delivered = true;
					listener.onSucess(protocolId, obj);
				}
			} else {
				if (listener != null) {
					// Appends the chat message id to the server text, in the same format getErrStr
					// uses.
					if (protocolId == 42) {
						ReqSendMsg reqSendMsg = (ReqSendMsg) reqBase;
						strMsg += "_" + reqSendMsg.getChatModel().getId();
					}
				
					delivered = true;
					listener.onFailure(protocolId, strMsg);
				}

				switch (protocolId) {

					// The device is marked activated even when the activation reply reports
					// failure.
					case 1:
						SPUtil.getInstance().saveBoolean("activation_device", true);
						break;

					case 12:
						break;

					default:

						if (strMsg.contains("您的账号已在其它地方登录")) {
							// 结束所有界面
							ActivityManager.finishAllActivity();
							Intent mIntent_login = new Intent(KnowApp.getContext(), LoginActivity.class);
							mIntent_login.putExtra("login_code", code);
							// 跳转到登陆界面
							mIntent_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// This starts from the application context rather than an Activity,
							// which Android allows only with FLAG_ACTIVITY_NEW_TASK, set above.
							KnowApp.getContext().startActivity(mIntent_login);
						}

						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null && !delivered) {
				listener.onFailure(reqBase.pNo, HttpCohesion.getErrStr(5, reqBase));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null && !delivered) {
				listener.onFailure(reqBase.pNo, HttpCohesion.getErrStr(5, reqBase));
			}
		}
	}

	/**
	 * Casts obj and reqBase to the types tied to each protocol id, so a mismatched pair throws and
	 * is reported by dispatch as a failure.
	 */
	private void dispatchSuc(int protocolId, Object obj) {
		switch (protocolId) {
			case 1:
				SPUtil.getInstance().saveBoolean("activation_device", true);
				SPUtil.getInstance().saveString("user_id", ((ResActivation) obj).getUser_id());
				break;

			case 5:

				ReqLogin reqLogin = (ReqLogin) reqBase;

				LoginModel loginModel = new LoginModel((ResLogin) obj);
				loginModel.setPhone(reqLogin.getPhone());
				loginModel.setPwd(reqLogin.getPwd());
				KnowApp.setLoginModel(loginModel);

				SPUtil spUtil = SPUtil.getInstance();
				spUtil.saveString("memcode_no", String.valueOf(loginModel.getMemCode()));
				spUtil.saveString("phone_no", reqLogin.getPhone());
				spUtil.saveString("phone_pwd", AES.Decrypt(reqLogin.getPwd()));

				long serverTime = ((ResLogin) obj).getServerTime();

				// When the server time is 0, the break leaves the switch, so the friend and group
				// requests below are not sent.
				if (serverTime == 0){
					SPUtil.getInstance().saveLong("timestamp_minus", 0L);
					break;
				} else {

					long localTime = System.currentTimeMillis();
					LogUtil.i("HttpCohesion", "本地时间时间=" + localTime);
					// The offset is kept only beyond 15 minutes (900000 ms): server 1,002,000,000
					// and local 1,000,000,000 store 2,000,000, while a 600,000 gap stores 0.
					long timeMinus = (serverTime - localTime);

					if (Math.abs(timeMinus) > 15 * 60 * 1000){
						LogUtil.i("HttpCohesion", "与服务器相差时间=" + timeMinus);
						SPUtil.getInstance().saveLong("timestamp_minus", timeMinus);
					} else {
						SPUtil.getInstance().saveLong("timestamp_minus", 0L);
					}
				}


				//获取所有联系人
				HttpCohesion.getInstance().post(new ReqTokenBase(KnowApp.getContext()).obtainEntity(String.valueOf(8)), new TypeToken<ArrayList<FriendModel>>() {
				}.getType(), null);
				//获取群信息
				HttpCohesion.getInstance().post(new ReqTokenBase(KnowApp.getContext()).obtainEntity(String.valueOf(39)), new TypeToken<ArrayList<GroupModel>>() {
				}.getType(), null);

				break;

			case 7:
			case 8:

				FriendsManager friendsManager = new FriendsManager();
				// Deleting first means a null or empty list leaves no friends stored.
				friendsManager.deleteAllFriends();

				List<FriendModel> memEntities = (List<FriendModel>) obj;
				if (memEntities != null && !memEntities.isEmpty()) {
					friendsManager.applyBatchInsert(memEntities);

				} else {
					SPUtil.getInstance().getBoolean("first_match", true);
				}
			break;

			case 39:
				// The stored groups are replaced only when the request was not a ReqGetGroup.
				if (!(reqBase instanceof  ReqGetGroup)){
					List<GroupModel> gList = (List<GroupModel>) obj;

					GroupManager mGroupManager = new GroupManager();
					mGroupManager.deleteAllGroups();
					mGroupManager.applyBatchInsert(gList);
				}

				break;

			case 42:
				ReqSendMsg reqSendMsg = (ReqSendMsg) reqBase;
				ResSendMessage resSendMessage = (ResSendMessage) obj;
				// Attaches the sent chat model to the response, so the listener gets both
				// together.
				resSendMessage.setChatModel(reqSendMsg.getChatModel());

				break;

			default:
				break;
		}

	}

	/**
	 * Java picks this overload for a Class argument, because Class is more specific than Type.
	 */
	private Object formatMsg(String jsonOutput, Class<? extends Object> cls) {
		return new Gson().fromJson(jsonOutput, cls);
	}

	private List<? extends Serializable> formatMsg(String jsonOutput, Type type) {
		return new Gson().fromJson(jsonOutput, type);
	}
}
