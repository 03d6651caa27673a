/*
 * Drives the SOS alert window under Robolectric. Setup first stores a music volume of 3, marks
 * sender 10002 in the "window_state" preferences and builds the alert model from JSON. It then
 * shows the window and captures the media player shadow as the player is created. Each test acts
 * on the single view left in the window manager. Cancelling must close the window, end playback,
 * put the volume back to 3 and drop the sender's preference key. Calling back must start a call to
 * the sender's phone and also close the window.
 */
package com.ixvera.launchersub.app.family.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.google.gson.Gson;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.model.SOSModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** The SOS alert window, from its own entry (the push receiver opens it for a relative's SOS: MainFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class SOSFloatViewTest {
	private Context context;
	private AudioManager audio;
	/**
	 * The one view the window manager holds after setup; both tests click buttons inside it.
	 */
	private View window;
	/**
	 * Shadow of the player the alert creates, set by the create listener so its state can be
	 * checked after each click.
	 */
	private ShadowMediaPlayer player;

	@Before
	public void showAlert() {
		TestSupport.freshApp(1);
		context = RuntimeEnvironment.getApplication();
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// A known level below the maximum, so the tests can tell that the alert raised it and that
		// closing put it back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// The key is the sender id from the model; the cancel test checks that closing removes it.
		context.getSharedPreferences("window_state", Context.MODE_PRIVATE).edit().putBoolean("10002", true).commit();
		SOSModel model = new Gson().fromJson("{name:'Mum',sender_id:10002,phone:'13800000002',address:'Tianhe Road 1',send_time:'08:30'}", SOSModel.class);

		// Gives every data source 2000 ms of media with no preparation delay, so the shadow player
		// has media info for whatever source the alert sets.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		// Registered before createFloatView, because the player is created inside that call.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
				player = shadow;
			}
		});
		new SOSFloatView().createFloatView(context, model);

		// Exactly one window must be added; the tests rely on index 0 being the alert.
		List<View> views = windows();
		assertEquals(1, views.size());
		window = views.get(0);
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	@Test
	public void alertShowsTheSenderAtFullVolumeAndCancelClosesAndRestoresTheVolume() {
		String texts = TestSupport.texts(window);
		// Only the prefix is checked: the sender name, address and send time from the JSON, one
		// per line.
		assertTrue(texts, texts.startsWith("Mum 发出求救\n位置：Tianhe Road 1\n时间：08:30\n"));
		// Showing the alert raises the music stream to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		window.findViewById(R.id.sos_cancel_btn).performClick();
		assertTrue(windows().isEmpty());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(context.getSharedPreferences("window_state", Context.MODE_PRIVATE).contains("10002"));
		// Cancel starts no activity, unlike the call-back button.
		assertEquals(null, TestSupport.nextStarted());
	}

	@Test
	public void callBackDialsTheSenderAndCloses() {
		window.findViewById(R.id.sos_reply_btn).performClick();
		Intent call = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
		assertTrue(windows().isEmpty());
		// Calling back restores the volume the same way cancel does.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
