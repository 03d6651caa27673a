/*
 * Covers the About screen's update flow against the test server started in setUp. A newer server
 * version shows the update button, downloads with a progress dialog and opens the package
 * installer on the saved file. An equal version shows the latest-version state. The weekly check
 * broadcast posts a notification that opens About, and the version dialog's buttons leave it open.
 * A download whose .temp file is already complete still opens the installer, and one cancelled
 * while queued behind another saves no file.
 */
package com.ixvera.launchersub.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.framework.file.DownManager;
import com.ixvera.launchersub.framework.file.UploadListener;
import com.ixvera.launchersub.util.FilePathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** About: the version check (6) against the server stand-in, the update download, and the weekly check's notification. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Before
	public void setUp() {
		// Every test gets a running server and a freshly reset app.
		TestSupport.server();
		TestSupport.freshApp(1);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
		final AboutActivity about = TestSupport.start(AboutActivity.class);
		// The installed version starts at 1.0, below the 1.1 that the later file names show the
		// server offering.
		assertEquals("当前版本  V1.0", text(about.getWindow().getDecorView(), R.id.version_tv));
		// The button text changes only after the server's version answer arrives, so this polls
		// for it.
		assertTrue(TestSupport.waitFor(() -> text(about.getWindow().getDecorView(), R.id.update_btn).equals("立即更新")));
		assertEquals("发现有可更新的版本", text(about.getWindow().getDecorView(), R.id.new_version_tv));

		about.findViewById(R.id.update_btn).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		// The expected string lists the dialog's visible texts, each followed by a newline.
		assertEquals("正在下载\n取消\n", TestSupport.texts(progress.getWindow().getDecorView()));
		final Intent[] install = new Intent[1];
		// The intent is stored in an array because a lambda can only capture effectively final
		// locals.
		assertTrue(TestSupport.waitFor(() -> (install[0] = TestSupport.nextStarted()) != null));
		// Idling runs the posted UI work, including closing the progress dialog.
		TestSupport.idle();
		assertTrue(!progress.isShowing());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer's data URI points at the downloaded file, whose bytes match what the
		// server serves for 1.1.
		assertEquals("stand-in apk 1.1", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void sameVersionIsTheLatest() {
		// Raising the installed versionName to 1.1 makes it equal to the server's version.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		final AboutActivity about = TestSupport.start(AboutActivity.class);
		assertTrue(TestSupport.waitFor(() -> text(about.getWindow().getDecorView(), R.id.update_btn).equals("知道了")));
		assertEquals("当前是最新版本", text(about.getWindow().getDecorView(), R.id.new_version_tv));
	}

	@Test
	public void weeklyCheckNotifiesAndTheNotificationOpensAbout() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Sends the weekly check's action directly instead of waiting for its schedule.
		context.sendBroadcast(new Intent("com.ixvera.launchersub.checkversion"));
		final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestSupport.waitFor(() -> shadowOf(notifications).size() == 1));
		// Sending the content PendingIntent acts like tapping the notification.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		TestSupport.idle();
		assertEquals(AboutActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void checkVersionDialogOpensAndItsButtonsDoNothing() {
		CheckVersionDialog dialog = TestSupport.start(CheckVersionDialog.class);
		dialog.findViewById(R.id.dialog_ensure_btn).performClick();
		dialog.findViewById(R.id.dialog_cancel_btn).performClick();
		assertEquals("发现新版本\n更新\n取消\n", TestSupport.texts(dialog.getWindow().getDecorView()));
		// The activity is not finishing and nothing was started, so both buttons did nothing.
		assertTrue(!dialog.isFinishing() && TestSupport.nextStarted() == null);
	}

	@Test
	public void downloadCompleteFromAnEarlierRunOpensTheInstaller() throws Exception {
		final AboutActivity about = TestSupport.start(AboutActivity.class);
		assertTrue(TestSupport.waitFor(() -> text(about.getWindow().getDecorView(), R.id.update_btn).equals("立即更新")));
		// the whole file is already in the download's .temp file
		File temp = new File(FilePathUtil.getDefalutExternal(), "ixvera1.1.apk.temp");
		// The external folder may not exist yet in a fresh app.
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), "stand-in apk 1.1".getBytes("UTF-8"));

		about.findViewById(R.id.update_btn).performClick();
		final Intent[] install = new Intent[1];
		// The message names the failure if polling times out.
		assertTrue("no installer opened", TestSupport.waitFor(() -> (install[0] = TestSupport.nextStarted()) != null));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	@Test
	public void downloadCancelledWhileQueuedIsNotDownloaded() throws Exception {
		final AboutActivity about = TestSupport.start(AboutActivity.class);
		assertTrue(TestSupport.waitFor(() -> text(about.getWindow().getDecorView(), R.id.update_btn).equals("立即更新")));
		// an earlier download holds the one download thread until released
		final CountDownLatch release = new CountDownLatch(1);
		DownManager.getInstance().startDown("", new UploadListener() {
			@Override
			public void process(long max, long progress) {
			}

			@Override
			public void finish(int loadState, String uri) {
				try {
					// The ten-second cap keeps a failing test from holding the thread forever.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});

		about.findViewById(R.id.update_btn).performClick();
		// Cancels from the progress dialog while the update is still queued.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		// The thread is freed only after the cancel, so the queued task sees it when it finally
		// runs.
		release.countDown();
		assertTrue(TestSupport.waitFor(() -> "取消下载".equals(TestSupport.toast())));
		assertEquals(null, TestSupport.nextStarted());
		// No finished apk file was written.
		assertTrue(!new File(FilePathUtil.getDefalutExternal(), "ixvera1.1.apk").exists());
	}
}
