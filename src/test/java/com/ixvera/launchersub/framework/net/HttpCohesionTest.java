/*
 * Runs requests through HttpCohesion and ProtocolResponse against the StubServer that
 * TestSupport.server returns. Each post waits until the Reply records a success or a failure. The
 * tests check four paths: a wrong password fails with the server's message and the right one logs
 * in; a taken phone is refused for both captcha and sign-up, keeping its password; a non-friend
 * lookup returns nothing for an unknown phone and the user for a known one; a bare reply body
 * fails with Protocol.getErr(5), with "_7" added for a chat message of id 7.
 */
package com.ixvera.launchersub.framework.net;

import android.content.Context;

import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.ChatModel;
import com.ixvera.launchersub.common.Protocol;
import com.ixvera.launchersub.framework.protocol.model.UserModel;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.framework.protocol.req.ReqGetNonFriends;
import com.ixvera.launchersub.framework.protocol.req.ReqInputPhone;
import com.ixvera.launchersub.framework.protocol.req.ReqLogin;
import com.ixvera.launchersub.framework.protocol.req.ReqRegisterPhone;
import com.ixvera.launchersub.framework.protocol.req.ReqSendMsg;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.framework.protocol.res.ResInputPhone;
import com.ixvera.launchersub.framework.protocol.res.ResLogin;
import com.ixvera.launchersub.framework.protocol.res.ResSendMessage;
import com.ixvera.launchersub.util.AES;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The error paths the sign-up, login and add-relative jobs rest on, through the app's own request
 * code (HttpCohesion, ProtocolResponse) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpCohesionTest {

	/**
	 * Each test signs this phone up first.
	 */
	private static final String PHONE = "13800000001";

	private StubServer server;
	private Context context;

	/** The one callback a request gets. */
	private static class Reply implements HttpListener {
		boolean done;
		Object obj;
		String failure;

		@Override
		public void onSucess(int resId, Object object) {
			obj = object;
			done = true;
		}

		@Override
		public void onFailure(int resId, String strMsg) {
			failure = strMsg;
			done = true;
		}
	}

	@Before
	public void setUp() {
		server = TestSupport.server();
		context = RuntimeEnvironment.getApplication();
	}

	private Reply post(ReqBase req, Class<?> cls) {
		final Reply reply = new Reply();
		HttpCohesion.getInstance().post(req, cls, reply);
		// The request's pNo goes into the message, so a timeout names the request that got no
		// reply.
		assertTrue("no reply to " + req.pNo, TestSupport.waitFor(new TestSupport.Condition() {
			@Override
			public boolean holds() {
				return reply.done;
			}
		}));
		return reply;
	}

	/** Signs up as SignUpActivity does: a captcha (3), then the sign-up (4) with it. */
	private void signUp(String phone, String pwd) {
		// The captcha the server returns is passed into the sign-up request, which gives the phone
		// twice.
		Reply captcha = post(new ReqInputPhone(context).obtainEntity(phone, "1"), ResInputPhone.class);
		String code = ((ResInputPhone) captcha.obj).getCaptcha();
		// The sign-up must succeed, that is, report no failure message.
		assertNull(post(new ReqRegisterPhone(context).obtainEntity(phone, pwd, code, phone), ResBase.class).failure);
	}

	@Test
	public void wrongPasswordFailsWithTheServersMessageAndTheRightOneLogsIn() {
		signUp(PHONE, "abc123");

		Reply wrong = post(new ReqLogin(context).obtainEntity(PHONE, "abc124"), ResLogin.class);
		assertEquals("密码错误", wrong.failure);
		assertNull(wrong.obj);

		Reply right = post(new ReqLogin(context).obtainEntity(PHONE, "abc123"), ResLogin.class);
		assertNull(right.failure);
		assertEquals(server.user(PHONE).user_id, ((ResLogin) right.obj).getUserId());
	}

	@Test
	public void takenPhoneIsRefusedForCaptchaAndSignUpAndKeepsItsPassword() {
		signUp(PHONE, "abc123");

		assertEquals("该手机号已注册", post(new ReqInputPhone(context).obtainEntity(PHONE, "1"), ResInputPhone.class).failure);
		assertEquals("该手机号已注册", post(new ReqRegisterPhone(context).obtainEntity(PHONE, "other1", "1234", PHONE), ResBase.class).failure);
		// The server still holds the first password, encrypted through the app's AES helper, so
		// the refused sign-up changed nothing.
		assertEquals(AES.Encrypt("abc123", "YOUR_AES_KEY"), server.user(PHONE).user_pwd);
	}

	@Test
	public void unknownPhoneFindsNoUserAndAKnownOneFindsIt() {
		signUp(PHONE, "abc123");
		signUp("13800000002", "xyz789");
		// The lookups run after a successful login as the first phone.
		assertNull(post(new ReqLogin(context).obtainEntity(PHONE, "abc123"), ResLogin.class).failure);

		Reply unknown = post(new ReqGetNonFriends(context).obtainEntity("13900000009", "2"), UserModel.class);
		assertNull(unknown.failure);
		// An unknown phone is not a failure: the success callback runs with a null object.
		assertNull(unknown.obj);

		Reply known = post(new ReqGetNonFriends(context).obtainEntity("13800000002", "2"), UserModel.class);
		assertEquals("13800000002", ((UserModel) known.obj).getPhone_number());
	}

	@Test
	public void unreadableReplyFailsWithThePlainTextAndTheChatMessageId() throws Exception {
		Reply login = new Reply();
		// ProtocolResponse is built directly and its listener is handed a body of only
		// {"success":true}, which does not read as a ResLogin and fails with Protocol.getErr(5).
		new ProtocolResponse(new ReqLogin(context).obtainEntity(PHONE, "abc123"), ResLogin.class, null, login)
				.getResListener().onResponse(new JSONObject("{\"success\":true}"));
		assertEquals(Protocol.getErr(5), login.failure);

		ReqSendMsg send = new ReqSendMsg(context).obtainEntity("1", "2", "", "1", "在吗", "0");
		ChatModel chat = new ChatModel();
		chat.setId(7);
		send.setChatModel(chat);
		Reply sent = new Reply();
		new ProtocolResponse(send, ResSendMessage.class, null, sent).getResListener().onResponse(new JSONObject("{\"success\":true}"));
		// For a send-message request carrying a chat model of id 7, "_7" is appended to the same
		// failure text, tying it to that chat message.
		assertEquals(Protocol.getErr(5) + "_7", sent.failure);
	}
}
