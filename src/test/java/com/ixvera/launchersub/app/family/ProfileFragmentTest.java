/*
 * Covers the me tab after a fresh sign-up and login on the StubServer. setUp opens HxTabActivity
 * on tab 3 and drains the intents started so far, so each open call sees only what its own click
 * launched. The first test renames the user and uploads an avatar, feeding the album and crop
 * results back by hand. It then clears the cached login and restarts, and finally switches the
 * launcher mode. The second test has to set a password before logout is offered. Server-side
 * effects are read through server.user(PHONE).
 */
package com.ixvera.launchersub.app.family;

import static com.ixvera.launchersub.TestSupport.nextStarted;
import static com.ixvera.launchersub.TestSupport.start;
import static com.ixvera.launchersub.TestSupport.texts;
import static com.ixvera.launchersub.TestSupport.toast;
import static com.ixvera.launchersub.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.HomeTabActivity;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.SelectPatternActivity;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.chat.ModifyNameActivity;
import com.ixvera.launchersub.app.family.find.MyProfileActivity;
import com.ixvera.launchersub.app.family.login.SetPwdActivity;
import com.ixvera.launchersub.framework.file.DownManager;
import com.ixvera.launchersub.ui.setting.AboutActivity;
import com.ixvera.launchersub.ui.setting.SuggestActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.StubServer;

/** The "me" tab's profile (name, avatar, mode switch) and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
	/**
	 * Phone used for sign-up and login and as the key for server lookups.
	 */
	private static final String PHONE = "13800000061";
	private StubServer server;
	/**
	 * Reassigned on restart; the polling lambdas read this field, so they see the new instance.
	 */
	private HxTabActivity tabs;

	@Before
	public void setUp() {
		server = TestSupport.server();
		TestSupport.freshApp(2);
		TestSupport.signUp(PHONE, "abc123");
		TestSupport.logIn(PHONE, "abc123");
		tabs = start(HxTabActivity.class, nextStarted());
		tabs.findViewById(R.id.tab_container3).performClick();
		TestSupport.idle();
		while (nextStarted() != null) {
			// drops what the tabs started
		}
	}

	/**
	 * Clicks the view, asserts the next started intent targets cls, and starts that activity from
	 * the intent so it gets the click's extras.
	 */
	private <T extends Activity> T open(int id, Class<T> cls) {
		tabs.findViewById(id).performClick();
		Intent next = nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	@Test
	public void theNameAndAvatarChangeAtOnceAndAfterARestartAndTheModeSwitches() throws Exception {
		// The profile row shows the phone twice: as the name before any rename and on the phone
		// line.
		assertTrue(texts(tabs.findViewById(R.id.profile_data_rl)).contains(PHONE + "\n手机号：" + PHONE));
		// no avatar yet: the placeholder head stays
		ImageView portrait = tabs.findViewById(R.id.profile_portrait_iv);
		// Before any upload, the placeholder head resource is shown.
		assertEquals(R.drawable.old_chat_with_head_portrait_icon, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		final MyProfileActivity profile = open(R.id.profile_data_rl, MyProfileActivity.class);

		profile.findViewById(R.id.name_ly).performClick();
		Intent named = nextStarted();
		ModifyNameActivity modify = start(ModifyNameActivity.class, named);
		((EditText) modify.findViewById(R.id.modify_name_et)).setText("老王");
		modify.findViewById(R.id.title_right_btn).performClick();
		// The modify screen's result code and intent are handed to the profile screen for the same
		// request intent.
		shadowOf(profile).receiveResult(named, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		// The rename goes to the server asynchronously; its success toast marks the end of the
		// request.
		assertTrue(waitFor(() -> "修改名字成功".equals(toast())));
		assertEquals("老王", ((TextView) profile.findViewById(R.id.my_name)).getText().toString());
		assertEquals("老王", server.user(PHONE).user_name);

		profile.findViewById(R.id.my_profile_avatar_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_from_album_ly).performClick();
		Intent album = nextStarted();
		File picked = new File(profile.getCacheDir(), "picked.png");
		// Writes a real 20×20 PNG so the picked file decodes.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = nextStarted();
		// The crop request names its output file in the "output" extra, and the test writes the
		// cropped image there before returning OK.
		Uri out = crop.getParcelableExtra("output");
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(out.getPath()));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", "cropped"));
		// Done once the server holds a head-icon key and the profile's progress bar is hidden.
		assertTrue(waitFor(() -> !server.user(PHONE).user_headicon.isEmpty() && !profile.barIsShow()));
		assertEquals("上传成功，修改头像成功", toast());
		assertTrue(photo(profile.findViewById(R.id.my_profile_avatar_iv)));
		String key = server.user(PHONE).user_headicon;
		// The cached login and the server share one key, and the server stores a file under it.
		assertEquals(key, KnowApp.getLoginModel().getHeadIcon());
		assertNotNull(server.file(key));
		TestSupport.idle();
		// The tab's own name field shows the new name too.
		assertEquals("老王", ((TextView) tabs.findViewById(R.id.profile_name_tv)).getText().toString());

		// a restart shows the new name and the uploaded avatar
		Field login = KnowApp.class.getDeclaredField("loginModel");
		login.setAccessible(true);
		login.set(null, null);
		tabs = start(HxTabActivity.class);
		// the download of the avatar the restart started ends first: a second request for a URL in flight is dropped
		assertTrue(waitFor(() -> DownManager.mRunMap.isEmpty()));
		tabs.findViewById(R.id.tab_container3).performClick();
		assertTrue(waitFor(() -> photo(tabs.findViewById(R.id.profile_portrait_iv))));
		assertEquals("老王", ((TextView) tabs.findViewById(R.id.profile_name_tv)).getText().toString());

		open(R.id.profile_feedback_ly, SuggestActivity.class);
		open(R.id.profile_about_ly, AboutActivity.class);
		// Choosing the old pattern and confirming the alert sets launcher_mode to 1, starts
		// HomeTabActivity and finishes the tabs.
		SelectPatternActivity select = open(R.id.profile_switch_ly, SelectPatternActivity.class);
		select.findViewById(R.id.old_pattern).performClick();
		select.findViewById(R.id.guide_start_btn).performClick();
		TestSupport.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(1, (int) SPUtil.getInstance().getInteger("launcher_mode", 0));
		assertEquals(HomeTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void logoutAsksForAPasswordFirstThenEndsTheSession() {
		// as a sign-up leaves it: the generated password was never changed
		SPUtil.getInstance().saveBoolean("register_random_pwd", true);
		// While register_random_pwd is true, logout offers a row for setting a password first.
		tabs.findViewById(R.id.profile_logout_ly).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("还未设置过密码，点击设置"));
		// The row's parent carries the click, and the resulting intent asks SetPwdActivity for
		// type 774.
		clickText(ask.getWindow().getDecorView(), "还未设置过密码，点击设置");
		Intent set = nextStarted();
		assertEquals(774, set.getIntExtra(SetPwdActivity.SET_PWD_TYPE, 0));
		final SetPwdActivity s = start(SetPwdActivity.class, set);
		((EditText) s.findViewById(R.id.password_et)).setText("new456");
		((EditText) s.findViewById(R.id.re_password_et)).setText("new456");
		s.findViewById(R.id.title_right_btn).performClick();
		// The default of true makes this wait until the flag has actually been written as false
		// after the password was saved.
		assertTrue(waitFor(() -> !SPUtil.getInstance().getBoolean("register_random_pwd", true)));

		tabs.findViewById(R.id.profile_logout_ly).performClick();
		// With a password set, logout shows the confirm dialog, which ends the session and
		// finishes the tabs.
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_confirm).performClick();
		assertTrue(waitFor(() -> tabs.isFinishing()));
		assertFalse(KnowApp.isLogin());
		TestSupport.logIn(PHONE, "new456");
	}

	/** True when the view shows a picture rather than the placeholder head. */
	private static boolean photo(ImageView view) {
		// A null drawable counts as no picture, and so does one created from the placeholder
		// resource.
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.old_chat_with_head_portrait_icon;
	}

	/**
	 * Clicks the direct parent of the first TextView with the text, which carries the listener in
	 * the logout dialog, and returns false when no view matches.
	 */
	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return ((View) view.getParent()).performClick();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
