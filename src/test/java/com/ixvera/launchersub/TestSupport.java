package com.ixvera.launchersub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.pushagent.api.PushManager;
import com.ixvera.launchersub.app.family.login.LoginActivity;
import com.ixvera.launchersub.framework.iflytek.IatManager;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.file.DownManager;
import com.ixvera.launchersub.framework.manager.AlarmContentObserver;
import com.ixvera.launchersub.framework.manager.AppsManager;
import com.ixvera.launchersub.framework.manager.SoundManager;
import com.ixvera.launchersub.framework.manager.WeatherManager;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqInputPhone;
import com.ixvera.launchersub.framework.protocol.req.ReqRegisterPhone;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.framework.protocol.res.ResInputPhone;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.NotifyManager;
import com.ixvera.launchersub.util.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** What the job tests share: the server stand-in, running the main looper while replies arrive, and reading screens. */
public final class TestSupport {
	public interface Condition {
		boolean holds();
	}

	private TestSupport() {
	}

	/** Starts the server stand-in (once per JVM) with no state left from another test. */
	public static StubServer server() {
		StubServer server = StubServer.start();
		server.reset();
		return server;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the network and worker threads answer meanwhile); false after 10 s. */
	public static boolean waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.holds()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Every text shown under the view, in order, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** The text of the last toast (the app's toasts carry their text in R.id.text_toast), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.text_toast);
		return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
	}

	/**
	 * A fresh install: the singletons that outlive a test's application (preferences, requests, speech, app
	 * list, weather, reminder alarm) bind to this test's, with no login and the given launcher mode
	 * (1 elder, 2 family).
	 */
	public static void freshApp(int mode) {
		// a phone with its storage mounted: the app's files go under the test's own external folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clear(FilePathUtil.class, "EXTERNAL_SD");
		clear(SPUtil.class, "instance");
		// a reply whose delivery a finished test dropped would hold back later requests to its path
		clear(HttpCohesion.class, "instance");
		clear(TTSManager.class, "instance");
		clear(AppsManager.class, "instance", "mApplications");
		clear(IatManager.class, "instance");
		clear(SoundManager.class, "instance");
		clear(WeatherManager.class, "instance");
		clear(AlarmContentObserver.class, "mAlarmOob");
		// downloads an earlier test queued would hold the one-thread download pool and its URL map
		clear(DownManager.class, "instance");
		clear(NotifyManager.class, "instance");
		DownManager.mRunMap.clear();
		// the push delivery, once started, hands nothing on until this test's login asks for a token
		clear(PushManager.class, "context");
		KnowApp.setLoginModel(null);
		SPUtil.getInstance().saveInteger("launcher_mode", mode);
	}

	/** The text last handed to the speech engine, or null. */
	public static String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	private static void clear(Class<?> cls, String... names) {
		try {
			for (String name : names) {
				Field field = cls.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Registers phone with pwd on the server stand-in as SignUpActivity does: captcha (3), then sign-up (4). */
	public static void signUp(String phone, String pwd) {
		final Object[] reply = new Object[1];
		HttpListener listener = new HttpListener() {
			@Override
			public void onSucess(int protocol, Object result) {
				reply[0] = result == null ? "" : result;
			}

			@Override
			public void onFailure(int protocol, String str) {
				reply[0] = new AssertionError(str);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		HttpCohesion.getInstance().post(new ReqInputPhone(context).obtainEntity(phone, "1"), ResInputPhone.class, listener);
		waitFor(() -> reply[0] != null);
		if (!(reply[0] instanceof ResInputPhone)) {
			throw new AssertionError("no captcha: " + reply[0]);
		}
		String captcha = ((ResInputPhone) reply[0]).getCaptcha();
		reply[0] = null;
		HttpCohesion.getInstance().post(new ReqRegisterPhone(context).obtainEntity(phone, pwd, captcha, phone), ResBase.class, listener);
		if (!waitFor(() -> reply[0] != null) || reply[0] instanceof AssertionError) {
			throw new AssertionError("not signed up: " + reply[0]);
		}
	}

	/**
	 * Logs in through the real LoginActivity (phone, password, the login button); returns once the
	 * login screen has closed on success.
	 */
	public static LoginActivity logIn(String phone, String pwd) {
		final LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_et)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		if (!waitFor(() -> login.isFinishing())) {
			throw new AssertionError("not logged in: " + toast());
		}
		return login;
	}
}
