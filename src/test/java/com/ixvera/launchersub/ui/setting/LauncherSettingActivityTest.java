/*
 * Exercises the launcher settings screen and its sub-screens on a freshly reset app. Each row's
 * click is read back from the next started intent. The switch screens are checked through the
 * preferences they write, speech through the recogniser's language extra and volume through
 * AudioManager. The SOS list is checked through contact-picker results, the delete confirmation
 * and its saved JSON. The default-desktop row is driven by changing which package answers the HOME
 * intent.
 */
package com.ixvera.launchersub.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.framework.iflytek.IatManager;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.ui.contact.ContactActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Launcher settings: each row opens its screen, the switches keep their preferences, the SOS contacts. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSettingActivityTest {

	/**
	 * Started fresh in setUp for every test.
	 */
	private LauncherSettingActivity settings;

	@Before
	public void setUp() {
		TestSupport.freshApp(1);
		settings = TestSupport.start(LauncherSettingActivity.class);
	}

	/**
	 * Clicks a row and returns the started intent's short class name (relative to the package,
	 * with a leading dot), or its action when the intent has no component.
	 */
	private String opens(int row) {
		settings.findViewById(row).performClick();
		Intent next = TestSupport.nextStarted();
		return next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
	}

	@Test
	public void everyRowOpensItsScreen() {
		assertEquals(".ui.setting.SettingLauncherEditActivity", opens(R.id.launcher_setting_edit_layout));
		assertEquals(".ui.setting.SettingSosActivity", opens(R.id.launcher_setting_sos_layout));
		assertEquals(".ui.setting.SettingAppListActivity", opens(R.id.launcher_setting_timing_layout));
		assertEquals(".ui.setting.SettingSoundEffectActivity", opens(R.id.launcher_setting_sound_effect_layout));
		assertEquals(".ui.setting.SettingSpeechActivity", opens(R.id.launcher_setting_speech_layout));
		assertEquals(".ui.setting.SettingVolumeSizeActivity", opens(R.id.launcher_setting_volume_size_layout));
		assertEquals(".ui.setting.ShareActivity", opens(R.id.share_layout));
		TestSupport.start(ShareActivity.class);
		// The chooser wraps the real send intent under EXTRA_INTENT.
		Intent share = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://downloads.example:8080/", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(".ui.setting.DisclaimerActivity", opens(R.id.launcher_setting_clause_layout));

		// default desktop: this one; another one (clear it first); none chosen yet (choose)
		settings.findViewById(R.id.launcher_setting_desktop_layout).performClick();
		// Idling lets the toast appear.
		TestSupport.idle();
		assertEquals("当前是默认桌面", TestSupport.toast());
		// With another launcher as default, the clear button opens that package's app details
		// page; the intent has no categories, hence "null".
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.other null", desktop("com.other", R.id.clear_btn));
		// With the system's "android" package answering HOME, no launcher is chosen yet, so the
		// button opens a plain HOME intent with no data.
		assertEquals(Intent.ACTION_MAIN + " null {" + Intent.CATEGORY_HOME + "}", desktop("android", R.id.set_default_btn));
	}

	/** With the system's HOME on packageName ("android": not chosen), what the default-desktop dialog's button opens. */
	private String desktop(String packageName, int button) {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = packageName;
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Makes this ResolveInfo the only match for MAIN with HOME, so the settings screen sees
		// packageName as the current default.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setResolveInfosForIntent(intent, Arrays.asList(home));
		settings.findViewById(R.id.launcher_setting_desktop_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Intent next = TestSupport.nextStarted();
		// Joins action, data and categories, for example
		// "android.settings.APPLICATION_DETAILS_SETTINGS package:com.other null".
		return next.getAction() + " " + next.getDataString() + " " + next.getCategories();
	}

	@Test
	public void switchesKeepTheirSettings() {
		// Each click toggles one switch, and the stored preference must then differ from the
		// default passed to the getter.
		TestSupport.start(SettingLauncherEditActivity.class).findViewById(R.id.laun_edit_layout).performClick();
		assertTrue(SPUtil.getInstance().getBoolean("laun_edit", false));
		TestSupport.start(SettingAppListActivity.class).findViewById(R.id.tick_layout).performClick();
		assertFalse(SPUtil.getInstance().getBoolean("ticker_time", true));
		TestSupport.start(SettingSoundEffectActivity.class).findViewById(R.id.setting_effect_layout).performClick();
		assertFalse(SPUtil.getInstance().getBoolean("sound_effect", true));

		// Cantonese: the recogniser listens for it from now on
		ReflectionHelpers.setStaticField(IatManager.class, "instance", null);
		Context context = RuntimeEnvironment.getApplication();
		IatManager.getInstance(context);
		TestSupport.start(SettingSpeechActivity.class).findViewById(R.id.setting_speech_yveyu_layout).performClick();
		assertTrue(SPUtil.getInstance().getBoolean("speech_accent", false));
		// Starting recognition with a null listener is enough to capture the intent the recogniser
		// received.
		IatManager.getInstance(context).startUnder(context, null);
		assertEquals("yue-Hant-HK", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
				.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A volume of 9 falls in the middle size, as the check on the second radio button shows.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		SettingVolumeSizeActivity volume = TestSupport.start(SettingVolumeSizeActivity.class);
		// opening shows the size the volume is at and leaves it as it is
		assertTrue(((RadioButton) volume.findViewById(R.id.volume_rb_2)).isChecked());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.findViewById(R.id.volume_rb_1).performClick();
		// The smallest size is max / 3 / 2 in integer division; for a max of 15 that is 5, then 2.
		assertEquals(max / 3 / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.findViewById(R.id.volume_rb_3).performClick();
		// The largest size sets the stream to its maximum.
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void sosContactsComeFromThePickerOnceGoOnConfirmAndAreSaved() {
		// The controller is kept so the screen can be paused later, which saves the list.
		ActivityController<SettingSosActivity> screen = Robolectric.buildActivity(SettingSosActivity.class).setup();
		SettingSosActivity sos = screen.get();
		// Three picks, the third repeating the first contact.
		for (ContactItem contact : new ContactItem[] { new ContactItem(2, "李四", "13900000002", 0),
				new ContactItem(3, "王五", "13700000003", 0), new ContactItem(2, "李四", "13900000002", 0) }) {
			sos.findViewById(R.id.title_right_btn_2).performClick();
			Intent pick = TestSupport.nextStarted();
			assertEquals(ContactActivity.class.getName(), pick.getComponent().getClassName());
			// Feeds the picked contact back under the "result" extra, as the picker would.
			shadowOf(sos).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", contact));
		}
		ListView list = (ListView) sos.findViewById(R.id.set_sos_list);
		// The repeated contact was not added again, so two remain.
		assertEquals(2, list.getAdapter().getCount());

		// Tapping the first row asks for confirmation before deleting.
		list.performItemClick(null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该紧急联系人吗\n确定\n取消\n", TestSupport.texts(confirm.getWindow().getDecorView()));
		// Cancelling leaves both contacts in place.
		confirm.findViewById(R.id.exit_cancel).performClick();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_sure).performClick();
		// After the first contact is deleted, the second moves to the top.
		assertEquals("王五", ((ContactItem) list.getAdapter().getItem(0)).contactName);
		// Pausing saves the list; the check only requires a JSON array whose text contains the
		// remaining contact's name.
		screen.pause();
		assertTrue(SPUtil.getInstance().getString("set_sos_items", "").matches("\\[\\{.*\"contactName\":\"王五\".*\\}\\]"));

		// locked: read only
		SPUtil.getInstance().saveBoolean("laun_edit", true);
		// With launcher editing locked, the screen opens read-only.
		sos = TestSupport.start(SettingSosActivity.class);
		assertFalse(sos.findViewById(R.id.title_right_btn_2).isShown());
		((ListView) sos.findViewById(R.id.set_sos_list)).performItemClick(null, 0, 0);
		assertEquals(1, ((ListView) sos.findViewById(R.id.set_sos_list)).getAdapter().getCount());
		// No new dialog opened, so the latest is still the dismissed confirmation.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
