/*
 * Seeds a fresh apps box with four quick apps, removes the launcher-setting one, and lowers
 * volumes and two switches. Starting one-key restore from the first cell asks for confirmation and
 * then shows one progress label per 1500 ms step. After the last step a toast reports success, the
 * volumes are at maximum, brightness is 128, the switches are on, and the grid lists the stored
 * quick apps again.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.GridView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.framework.manager.QuickAppManager;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.ui.home.AppTabActivity;
import com.ixvera.launchersub.ui.home.AppTabActivityTest;
import com.ixvera.launchersub.ui.setting.LauncherSettingActivity;
import com.ixvera.launchersub.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** One-key restore from the apps box: after the confirm, volumes, brightness, quick apps and the voice settings go back to their defaults. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyRestoreTest {

	@Test
	public void restoresTheDefaultsStepByStepAndReloadsTheAppsBox() throws Exception {
		AppTabActivityTest.freshAppsBox();
		Context context = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Sets both volumes to 1 and turns off two switches so the restore has real changes to
		// undo.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		SPUtil.getInstance().saveBoolean("ticker_time", false);
		SPUtil.getInstance().saveBoolean("sound_effect", false);
		// The first open fills the quick-app table; the test waits until the grid has built all
		// four cells.
		final GridView seeded = (GridView) TestSupport.start(AppTabActivity.class).findViewById(R.id.quick_app_vgv);
		assertTrue(TestSupport.waitFor(() -> seeded.getChildCount() == 4));
		QuickAppManager quick = new QuickAppManager(context);
		// Removes one quick app so the restore has to bring it back; the second grid shows the
		// three that remain.
		quick.deleteQuickApp(LauncherSettingActivity.class.getCanonicalName());
		final GridView grid = (GridView) TestSupport.start(AppTabActivity.class).findViewById(R.id.quick_app_vgv);
		assertEquals("一键还原\n蓝桥下载\n原生桌面\n", TestSupport.texts(grid));

		// Cell 0 is 一键还原, which opens the restore screen.
		grid.getChildAt(0).performClick();
		OneKeyRestore restore = TestSupport.start(OneKeyRestore.class, TestSupport.nextStarted());
		restore.findViewById(R.id.one_key_restore_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要一键还原吗？\n确定\n取消\n", TestSupport.texts(confirm.getWindow().getDecorView()));
		confirm.findViewById(R.id.exit_sure).performClick();

		// The label shown right after confirming is read first, then one more after each 1500 ms
		// step, four labels in all.
		StringBuilder steps = new StringBuilder(bar());
		for (int i = 0; i < 3; i++) {
			ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
			steps.append(bar());
		}
		assertEquals("正在还原音量\n正在还原亮度\n正在还原应用\n正在还原设置\n", steps.toString());
		// One more step ends the restore with the 还原成功 toast.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("还原成功", TestSupport.toast());

		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(128, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(SPUtil.getInstance().getBoolean("ticker_time", false) && SPUtil.getInstance().getBoolean("sound_effect", false)
				&& SPUtil.getInstance().getBoolean("voice_prompt", false));
		// The expected titles are the stored quick apps in app-id order, which the reloaded grid
		// must show in the same order.
		StringBuilder titles = new StringBuilder();
		for (ApplicationInfo app : quick.queryQuickAppListOrderByAppId()) {
			titles.append(app.title).append('\n');
		}
		assertEquals(4, grid.getChildCount());
		assertEquals(titles.toString(), TestSupport.texts(grid));
	}

	/** The progress bar's text. */
	private static String bar() {
		// The most recent dialog is the progress dialog, so its decor view's texts are the current
		// label.
		return TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
