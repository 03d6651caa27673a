package com.ixvera.launchersub.app.family.chat;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.common.Protocol;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqAddFriend;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.framework.protocol.req.ReqLogin;
import com.ixvera.launchersub.framework.protocol.req.ReqTokenBase;
import com.ixvera.launchersub.framework.protocol.res.ResLogin;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;

import stubserver.StubServer;

/** What the family chat tests share: accounts on the server stand-in, friends, the phone's contacts and dialog rows. */
public final class Family {
	public static final String ME = "13800000001";

	private Family() {
	}

	/** Sends a request through the app's own path and waits for its answer (one item of a class, or a list type); returns the reply object. */
	public static Object post(ReqBase req, Type type) {
		final Object[] reply = new Object[2];
		HttpListener listener = new HttpListener() {
			@Override
			public void onSucess(int resId, Object object) {
				reply[0] = object;
				reply[1] = Boolean.TRUE;
			}

			@Override
			public void onFailure(int resId, String strMsg) {
				reply[1] = strMsg;
			}
		};
		if (type instanceof Class) {
			HttpCohesion.getInstance().post(req, (Class<?>) type, listener);
		} else {
			HttpCohesion.getInstance().post(req, type, listener);
		}
		assertTrue("no reply to " + req.pNo, TestSupport.waitFor(() -> reply[1] != null));
		assertTrue("failed: " + reply[1], reply[1] == Boolean.TRUE);
		return reply[0];
	}

	/** Registers phone with the password "abc123", unless it is. */
	public static StubServer.User signUp(String phone) {
		if (StubServer.start().user(phone) == null) {
			TestSupport.signUp(phone, "abc123");
		}
		return StubServer.start().user(phone);
	}

	/** Logs ME in by the login request (its reply stores the login and fetches friends and groups), then adds the others as relatives and fetches them (8). */
	public static void loginWithFriends(String... friendPhones) {
		TestSupport.freshApp(2);
		signUp(ME);
		for (String phone : friendPhones) {
			signUp(phone);
		}
		post(new ReqLogin(KnowApp.getContext()).obtainEntity(ME, "abc123"), ResLogin.class);
		for (String phone : friendPhones) {
			StubServer.User u = StubServer.start().user(phone);
			post(new ReqAddFriend(KnowApp.getContext()).obtainEntity(String.valueOf(u.user_id), phone, u.user_name, ""), FriendModel.class);
		}
		post(new ReqTokenBase(KnowApp.getContext()).obtainEntity("8"), new TypeToken<ArrayList<FriendModel>>() {
		}.getType());
		assertTrue(TestSupport.waitFor(() -> new FriendsManager().queryFriendList(6).size() == friendPhones.length));
	}

	/**
	 * Logs phone in on a phone of its own (its own device code) by the login request, leaving this
	 * phone's login as it is; returns the session its requests carry.
	 */
	public static String elsewhere(String phone) {
		ReqLogin login = new ReqLogin(KnowApp.getContext());
		login.obtainEntity(phone, "abc123");
		login.device_code = "phone-" + phone;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8080/" + Protocol.getMapped(5)).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(new Gson().toJson(login).getBytes(StandardCharsets.UTF_8));
			JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
			return reply.getAsJsonArray("root").get(0).getAsJsonObject().get("session_id").getAsString();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends req through the app's own request path as the member whose session it is. */
	public static Object as(String session, ReqBase req, Type type) {
		req.sessionId = session;
		return post(req, type);
	}

	/**
	 * A fresh app with phone logged in through the login screen, and the others, each logged in on
	 * a phone of its own, relatives of phone both ways; returns the others' sessions.
	 */
	public static String[] onThisPhone(String phone, String... others) {
		TestSupport.freshApp(2);
		StubServer.User me = signUp(phone);
		String[] sessions = new String[others.length];
		for (int i = 0; i < others.length; i++) {
			signUp(others[i]);
			sessions[i] = elsewhere(others[i]);
		}
		TestSupport.logIn(phone, "abc123");
		// the family tabs the login opens are not what a test looks for next
		while (TestSupport.nextStarted() != null) {
		}
		for (int i = 0; i < others.length; i++) {
			StubServer.User u = StubServer.start().user(others[i]);
			post(new ReqAddFriend(KnowApp.getContext()).obtainEntity(String.valueOf(u.user_id), u.phone_number, u.user_name, ""), FriendModel.class);
			as(sessions[i], new ReqAddFriend(KnowApp.getContext()).obtainEntity(String.valueOf(me.user_id), phone, me.user_name, ""), FriendModel.class);
		}
		post(new ReqTokenBase(KnowApp.getContext()).obtainEntity("8"), new TypeToken<ArrayList<FriendModel>>() {
		}.getType());
		assertTrue(TestSupport.waitFor(() -> new FriendsManager().queryFriendList(6).size() == others.length));
		return sessions;
	}

	/** Types text into the chat's input bar and sends it. */
	public static void type(ChatActivity chat, String text) {
		View box = chat.findViewById(R.id.chat_input_toolbox);
		((EditText) ((ViewGroup) ((ViewGroup) box).getChildAt(0)).getChildAt(1)).setText(text);
		find(box, "发送").performClick();
	}

	/** Clicks the row titled text in the dialog shown last. */
	public static void clickDialogItem(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View row = find(dialog.getWindow().getDecorView(), text);
		assertTrue("no dialog item " + text, row != null);
		((View) row.getParent()).performClick();
		TestSupport.idle();
	}

	/** The first view under root showing text, or null. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The phone's contacts: name, number pairs served as the contacts provider's phone rows. */
	public static void contacts(String... nameNumber) {
		Device.rows = nameNumber;
		Robolectric.setupContentProvider(Device.class, "com.android.contacts");
	}

	/** A phone's SMS service, so that SmsManager divides and sends texts. */
	public static void smsService() {
		final Binder binder = new Binder();
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(proxy, method, args) -> "asBinder".equals(method.getName()) ? binder
						: method.getReturnType() == int.class ? (Object) 0 : method.getReturnType() == boolean.class ? (Object) false : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	/** The phone's media scanner, which the platform asks when a camera is handed a file to write. */
	public static void mediaScanner() {
		Robolectric.setupContentProvider(Device.class, MediaStore.AUTHORITY);
	}

	/** Stand-in for the phone's contacts provider and media scanner. */
	public static class Device extends ContentProvider {
		static String[] rows;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {Phone.RAW_CONTACT_ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID});
			for (int i = 0; i < rows.length; i += 2) {
				c.addRow(new Object[] {i + 1, i + 1, rows[i], rows[i + 1], 0});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
