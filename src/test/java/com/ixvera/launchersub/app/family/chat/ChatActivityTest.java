/*
 * Robolectric tests that drive ChatActivity end to end against the StubServer from
 * TestSupport.server(). Each test sets up accounts through Family, opens a person or group chat by
 * an Intent carrying the target type and model id, and acts on real views. It then checks two
 * sides: the local rows through ChatManager and ConverManager, and what the server recorded
 * through messages() and file(key). Messages from other members are produced by sending requests
 * under their sessions, so the open activity receives them the way it receives any pushed message.
 */
package com.ixvera.launchersub.app.family.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.TestSupport;
import com.ixvera.launchersub.app.family.adapter.MessageAdapter;
import com.ixvera.launchersub.app.family.model.ChatModel;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.model.GroupMemberModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.framework.file.FilesManager;
import com.ixvera.launchersub.framework.file.UploadListener;
import com.ixvera.launchersub.framework.manager.ChatManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.protocol.req.ReqCreateGroup;
import com.ixvera.launchersub.framework.protocol.req.ReqSendMsg;
import com.ixvera.launchersub.framework.protocol.req.ReqTokenBase;
import com.ixvera.launchersub.framework.protocol.res.ResSendMessage;
import com.ixvera.launchersub.framework.manager.CollectManager;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.ui.chat.VoiceRecorder;
import com.ixvera.launchersub.ui.view.XListView;
import com.ixvera.launchersub.util.FileUtil;
import com.ixvera.launchersub.util.NotifyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * Phone numbers of the two relative accounts that tests sign up beside Family.ME.
	 */
	private static final String B = "13800000002";
	private static final String C = "13800000003";

	/**
	 * Set before every test; tests look up accounts with user(phone), read sent requests with
	 * messages() and read uploaded bytes with file(key).
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	/**
	 * Person chats only: TYPE_PERSION as target and the friend's server user id as model id, the
	 * same id later used to look up the conversation.
	 */
	private ChatActivity open(int friendId) {
		Intent intent = new Intent(KnowApp.getContext(), ChatActivity.class);
		intent.putExtra(ChatBaseActivity.INTENT_TARGET, ChatBaseActivity.TYPE_PERSION);
		intent.putExtra(ChatBaseActivity.INTENT_MODEL_ID, friendId);
		return TestSupport.start(ChatActivity.class, intent);
	}

	/**
	 * The list has header views, so its adapter is a HeaderViewListAdapter. Unwrapping it makes
	 * adapter positions count messages only, so getItem(0) is the oldest shown message rather than
	 * a header.
	 */
	private static MessageAdapter adapter(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		return (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The stored messages of the open chat, oldest first. */
	private static List<ChatModel> rows(ChatActivity chat) {
		// The reverse shows that queryChatList gives the newest row first; after it, index 0 is
		// the oldest and the last index is the newest, which lastState reads.
		List<ChatModel> list = new ChatManager().queryChatList(chat.mConverModel.getId(), 1, -1);
		Collections.reverse(list);
		return list;
	}

	private static boolean lastState(ChatActivity chat, int state) {
		List<ChatModel> rows = rows(chat);
		// Returns false on an empty list instead of calling get(-1), so waitFor can poll before
		// the first row is stored.
		return !rows.isEmpty() && rows.get(rows.size() - 1).getState() == state;
	}

	@Test
	public void textIsSavedSentAndTakesItsStateFromTheReply() {
		Family.loginWithFriends(B);
		final ChatActivity chat = open(server.user(B).user_id);
		// 151 NUL chars each replaced by the same character give a 151-character text, one over
		// the limit in the toast; the later size check of 1 shows that this text was never stored.
		Family.type(chat, new String(new char[151]).replace('\0', '长'));
		assertEquals("文本长度不能超过150字", TestSupport.toast());
		Family.type(chat, "你好");
		// A row in state 0 is one the server reply accepted; the failure test shows that a refused
		// send leaves state 2 instead.
		assertTrue(TestSupport.waitFor(() -> lastState(chat, 0)));
		assertEquals(1, rows(chat).size());

		JsonObject sent = server.messages().get(0);
		assertEquals("你好", sent.get("msg_content").getAsString());
		assertEquals(String.valueOf(server.user(B).user_id), sent.get("accepter_id").getAsString());
		ChatModel row = rows(chat).get(0);
		// The msg_id the server received equals the stored row's id, so the row is written before
		// the request goes out and keeps its id through the reply.
		assertEquals(sent.get("msg_id").getAsString(), row.getMsgId());
		assertEquals("你好", new ConverManager().queryConverModelByGid(server.user(B).user_id).getLastContent());
	}

	@Test
	public void failedTextIsMarkedAndTheRowMenuResendsIt() {
		Family.loginWithFriends();
		// a relative whose account the server doesn't know (yet)
		FriendModel ghost = new FriendModel();
		// One past ME's id, with only ME signed up, so no server account has this id when the
		// first send goes out.
		ghost.setShipMemId(server.user(Family.ME).user_id + 1);
		ghost.setShipName("老二");
		ghost.setPhone(B);
		ghost.setType(1);
		new FriendsManager().insertFriendModel(ghost);
		final ChatActivity chat = open(ghost.getShipMemId());
		Family.type(chat, "在吗");
		assertTrue(TestSupport.waitFor(() -> lastState(chat, 2)));
		// The adapter's row shows the same failed state 2 as the stored row.
		assertEquals(2, adapter(chat).getItem(0).getState());

		// Registers the phone the ghost row names, so the resend from the menu can be accepted.
		Family.signUp(B);
		// getView with a null convertView inflates a fresh row for position 0; a long click on its
		// text opens the row menu, and clickDialogItem finds that menu through
		// ShadowDialog.getLatestDialog.
		adapter(chat).getView(0, null, null).findViewById(R.id.textTextView).performLongClick();
		Family.clickDialogItem("重发");
		assertTrue(TestSupport.waitFor(() -> lastState(chat, 0)));
		assertEquals("在吗", server.messages().get(0).get("msg_content").getAsString());
	}

	@Test
	public void rowMenuCopiesCollectsAndDeletes() {
		Family.loginWithFriends(B);
		final ChatActivity chat = open(server.user(B).user_id);
		Family.type(chat, "第一条");
		Family.type(chat, "第二条");
		assertTrue(TestSupport.waitFor(() -> rows(chat).size() == 2 && lastState(chat, 0)));

		// Collects both rows once each; collecting row 0 a second time must give the
		// already-collected toast and leave the collect list at 2, so a duplicate is not added.
		for (int i = 0; i < 2; i++) {
			adapter(chat).getView(i, null, null).findViewById(R.id.textTextView).performLongClick();
			Family.clickDialogItem("收藏");
			assertEquals("收藏成功", TestSupport.toast());
		}
		adapter(chat).getView(0, null, null).findViewById(R.id.textTextView).performLongClick();
		Family.clickDialogItem("收藏");
		assertEquals("已经收藏", TestSupport.toast());
		assertEquals(2, new CollectManager().queryCollectList(1).size());

		adapter(chat).getView(1, null, null).findViewById(R.id.textTextView).performLongClick();
		Family.clickDialogItem("复制");
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("第二条", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Deleting position 0 removes the first message from both the adapter and the database,
		// leaving the second message at index 0 of rows().
		adapter(chat).getView(0, null, null).findViewById(R.id.textTextView).performLongClick();
		Family.clickDialogItem("删除");
		assertEquals(1, adapter(chat).getCount());
		assertEquals("第二条", rows(chat).get(0).getPushContent());
	}

	private static MotionEvent touch(int action, float y) {
		// Down time and event time are both now, x is fixed at 10 and metaState is 0; only y
		// varies, which is what talk and the pull-down test need.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
	}

	/** Holds the talk button for the given time while the microphone records voice, sliding to y before letting go. */
	private static void talk(ChatActivity chat, long millis, byte[] voice, float y) throws Exception {
		// The toolbox switches between keyboard and voice input. The voice label shows only in
		// keyboard mode, so a second talk call in the same chat finds no label and uses the hold
		// button directly.
		View box = chat.findViewById(R.id.chat_input_toolbox);
		if (Family.find(box, "语音") != null) {
			Family.find(box, "语音").performClick();
		}
		View press = Family.find(box, "按住 说话");
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		// A real sleep puts millis of wall-clock time between DOWN and UP. The tests hold for 100
		// ms and for 1100 ms, on either side of one second.
		Thread.sleep(millis);
		// Reads VoiceRecorder's private MediaRecorder by reflection. Its shadow writes no audio,
		// so the test writes voice to the recorder's output path, and the upload then has known
		// bytes to compare with server.file.
		Field f = VoiceRecorder.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		write(shadowOf((MediaRecorder) f.get(chat.recorder)).getOutputPath(), voice);
		// y of 10 stays on the button; a negative y such as -200 lies above it, the slide-up that
		// the short-voice test expects to cancel.
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
		press.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y));
		// Runs the main-looper work that the release posts before the caller checks toasts or
		// rows.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private static void write(String path, byte[] data) throws Exception {
		// The output or cache path's directory may not exist yet; without mkdirs, Files.write
		// would throw.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), data);
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding Random with n makes the bytes the same for the same size, and each test compares
		// them with what the server stores.
		new Random(n).nextBytes(b);
		return b;
	}

	@Test
	public void heldVoiceIsUploadedInPiecesSentAndPlayedBackDownloadedIfMissing() throws Exception {
		Family.loginWithFriends(B);
		final ChatActivity chat = open(server.user(B).user_id);
		// 70000 random bytes; the server must hold exactly these under the key sent as
		// msg_content.
		byte[] voice = bytes(70000);
		talk(chat, 1100, voice, 10);
		assertTrue(TestSupport.waitFor(() -> lastState(chat, 0)));

		JsonObject sent = server.messages().get(0);
		assertEquals("3", sent.get("msg_type").getAsString());
		// The 1100 ms hold is reported as 1 in audio_longer, and msg_type 3 marks a voice message.
		assertEquals("1", sent.get("audio_longer").getAsString());
		String key = sent.get("msg_content").getAsString();
		assertArrayEquals(voice, server.file(key));

		// Deleting the local copy means playback must download the file first. addMediaInfo gives
		// ShadowMediaPlayer a 1000 ms clip at that path, so prepare succeeds and isPlaying can
		// turn true once the file is back.
		new File(FileUtil.getLocalFilePath(key)).delete();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtil.getLocalFilePath(key)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		adapter(chat).getView(0, null, null).findViewById(R.id.voiceLayout).performClick();
		assertTrue(TestSupport.waitFor(() -> new File(FileUtil.getLocalFilePath(key)).exists() && chat.mPlayer.isPlaying()));
	}

	@Test
	public void piecesLeftByAFailedUploadAreNotSentWithAnotherFileOfTheSameName() throws Exception {
		TestSupport.freshApp(2);
		// One-element arrays let the anonymous listener hand results to the test thread; state 0
		// means no finish call yet.
		final int[] state = new int[1];
		final String[] key = new String[1];
		UploadListener listener = new UploadListener() {
			@Override
			public void finish(int loadState, String uri) {
				state[0] = loadState;
				key[0] = uri;
			}

			@Override
			public void process(long max, long progress) {
			}
		};
		File jpg = new File(KnowApp.getContext().getCacheDir(), "x.jpg");
		write(jpg.getPath(), bytes(40000));
		// the upload host can't be reached: the pieces and their records stay for a resume
		ProxySelector system = ProxySelector.getDefault();
		// Every connection goes to port 1 on the local host, so the first upload reaches its
		// failure path. The finally block restores the default, so the second upload and later
		// tests reach the server again.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
		try {
			FilesManager.getInstance().uploadSplitFile(jpg.getPath(), listener);
			assertTrue(TestSupport.waitFor(() -> state[0] != 0));
		} finally {
			ProxySelector.setDefault(system);
		}
		assertEquals(UploadListener.UPLOAD_SPLIT_FAILED, state[0]);

		byte[] png = bytes(20000);
		// Same base name as x.jpg with another extension and size. The server must rebuild exactly
		// these 20000 bytes, so no piece of the failed jpg can be mixed in.
		File other = new File(KnowApp.getContext().getCacheDir(), "x.png");
		write(other.getPath(), png);
		// Reset so that waitFor waits for the second finish call instead of seeing the first
		// failure.
		state[0] = 0;
		FilesManager.getInstance().uploadSplitFile(other.getPath(), listener);
		assertTrue(TestSupport.waitFor(() -> state[0] != 0));
		assertEquals(UploadListener.OK, state[0]);
		assertArrayEquals(png, server.file(key[0]));
	}

	@Test
	public void voiceUnderASecondOrSlidUpIsNotSent() throws Exception {
		Family.loginWithFriends(B);
		final ChatActivity chat = open(server.user(B).user_id);
		// A 100 ms hold must end in the too-short toast. The 1100 ms hold slid to -200 is long
		// enough but is released above the button. The extra second of idling lets any delayed
		// send show before both the adapter and the table are checked as empty.
		talk(chat, 100, bytes(100), 10);
		assertEquals("录音时间太短.", TestSupport.toast());
		talk(chat, 1100, bytes(1000), -200);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, adapter(chat).getCount());
		assertTrue(rows(chat).isEmpty());
	}

	@Test
	public void cameraAndAlbumPhotosAreUploadedSentAndOpenFullScreen() throws Exception {
		Family.loginWithFriends(B);
		Family.mediaScanner();
		final ChatActivity chat = open(server.user(B).user_id);
		// Child 1 of the toolbox is the functions grid; item 1 starts the camera and item 0 the
		// album, as the captured intents show.
		GridView functions = (GridView) ((ViewGroup) chat.findViewById(R.id.chat_input_toolbox)).getChildAt(1);
		functions.performItemClick(null, 1, 1);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		byte[] photo = bytes(40000);
		// Writes the photo where the camera intent's EXTRA_OUTPUT points, as a camera app would,
		// before the OK result is delivered.
		write(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), photo);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(TestSupport.waitFor(() -> lastState(chat, 0)));

		JsonObject sent = server.messages().get(0);
		assertEquals("2", sent.get("msg_type").getAsString());
		String key = sent.get("msg_content").getAsString();
		assertArrayEquals(photo, server.file(key));

		// a photo picked from the album arrives as a content Uri that the gallery resolves to its file
		functions.performItemClick(null, 0, 0);
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		byte[] picked = bytes(30000);
		// Static because Robolectric creates the provider instance itself; query reads this path
		// on each call.
		Album.path = new File(chat.getCacheDir(), "picked.jpg").getPath();
		write(Album.path, picked);
		Robolectric.setupContentProvider(Album.class, "gallery");
		// The gallery authority matches the provider registered just above, so the activity's
		// query returns the single _data row that holds the picked file.
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Waits for two sent messages, the camera photo first and then the album photo.
		assertTrue(TestSupport.waitFor(() -> server.messages().size() == 2 && lastState(chat, 0)));
		assertArrayEquals(picked, server.file(server.messages().get(1).get("msg_content").getAsString()));

		// Position 0 is the camera photo. Clicking it starts ShowPhotoActivity with the server key
		// as INTENT_PATH, and the new screen is started to check that it loads a drawable for that
		// key.
		adapter(chat).getView(0, null, null).findViewById(R.id.photoImageView).performClick();
		Intent show = TestSupport.nextStarted();
		assertEquals(key, show.getStringExtra(ShowPhotoActivity.INTENT_PATH));
		final ShowPhotoActivity photoScreen = TestSupport.start(ShowPhotoActivity.class, show);
		assertTrue(TestSupport.waitFor(() -> ((ImageView) photoScreen.findViewById(R.id.show_pic_view)).getDrawable() != null));
	}

	/** The phone's gallery: one picture, with its file in the _data column. */
	public static class Album extends Family.Device {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}
	}

	@Test
	public void albumPhotoWithoutAFileColumnIsNotSentAndTheChatStaysOpen() {
		Family.loginWithFriends(B);
		final ChatActivity chat = open(server.user(B).user_id);
		GridView functions = (GridView) ((ViewGroup) chat.findViewById(R.id.chat_input_toolbox)).getChildAt(1);
		functions.performItemClick(null, 0, 0);
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		Robolectric.setupContentProvider(Cloud.class, "cloud");
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/1")));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("content://cloud/1", chat.tempImgPath);
		assertFalse(chat.isFinishing());
		assertEquals(0, adapter(chat).getCount());
		assertTrue(server.messages().isEmpty());
	}

	/** A gallery whose rows name the picture but have no _data column. */
	public static class Cloud extends Family.Device {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
			c.addRow(new Object[] {"picked.jpg"});
			return c;
		}
	}

	/** Uploads the file as another phone does and gives its key. */
	private static String uploaded(File file) {
		final String[] key = new String[1];
		FilesManager.getInstance().uploadSingleFile(file.getPath(), new UploadListener() {
			@Override
			public void finish(int state, String uri) {
				key[0] = uri;
			}

			@Override
			public void process(long max, long progress) {
			}
		});
		assertTrue(TestSupport.waitFor(() -> key[0] != null));
		return key[0];
	}

	/** What another member's phone sends (accepter type, id, name, msg type, content, audio length), as that member. */
	private static void sendAs(String session, String... params) {
		Family.as(session, new ReqSendMsg(KnowApp.getContext()).obtainEntity(params), ResSendMessage.class);
	}

	@Test
	public void relativesPushedTextsAndPhotoShowInTheOpenChatAndAsUnreadInTheTabWhenItIsClosed() throws Exception {
		String b = Family.onThisPhone(Family.ME, B)[0];
		String me = String.valueOf(server.user(Family.ME).user_id);
		Intent intent = new Intent(KnowApp.getContext(), ChatActivity.class);
		intent.putExtra(ChatBaseActivity.INTENT_TARGET, ChatBaseActivity.TYPE_PERSION);
		intent.putExtra(ChatBaseActivity.INTENT_MODEL_ID, server.user(B).user_id);
		// Built through a controller, unlike open(), so the test can later pause, stop and destroy
		// this same activity.
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		final ChatActivity chat = open.get();
		sendAs(b, "1", me, "妈", "1", "好的妈，周日中午到", "0");
		sendAs(b, "1", me, "妈", "1", "带孙子一起来", "0");
		// B's phone uploads the photo, then sends its key
		File photo = new File(chat.getCacheDir(), "b.jpg");
		write(photo.getPath(), bytes(20000));
		final String key = uploaded(photo);
		sendAs(b, "1", me, "妈", "2", key, "0");

		// Three pushes give three rows, oldest first: two texts, then the photo.
		assertTrue(TestSupport.waitFor(() -> adapter(chat).getCount() == 3));
		assertEquals("好的妈，周日中午到", adapter(chat).getItem(0).getPushContent());
		assertEquals("带孙子一起来", adapter(chat).getItem(1).getPushContent());
		// A pushed message is a received row, not a sent one.
		assertFalse(adapter(chat).getItem(1).isSend());
		// Rendering the photo row starts the download of its key to the local path that the next
		// line waits for.
		adapter(chat).getView(2, null, null);
		assertTrue(TestSupport.waitFor(() -> new File(FileUtil.getLocalFilePath(key)).exists()));
		assertEquals(3, rows(chat).size());
		// While the chat is open, incoming rows leave the unread count at 0 and post no
		// notification.
		assertTrue(TestSupport.waitFor(() -> new ConverManager().queryConverModelByGid(server.user(B).user_id).getUnreadCount() == 0));
		NotificationManager notes = (NotificationManager) KnowApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notes).size());

		// After the activity is destroyed, the next push must go to the conversation list and a
		// notification instead.
		open.pause().stop().destroy();
		sendAs(b, "1", me, "妈", "1", "到了给您打电话", "0");
		HxTabActivity tabs = TestSupport.start(HxTabActivity.class);
		tabs.findViewById(R.id.tab_container2).performClick();
		final ListView list = (ListView) tabs.findViewById(R.id.conversation_lv);
		// (?s) lets the dots match newlines, so the texts of row 1 must contain the new message on
		// one line and end with an unread count of 1.
		assertTrue(TestSupport.waitFor(() -> list.getCount() == 2 && TestSupport.texts(list.getAdapter().getView(1, null, list)).matches("(?s).*到了给您打电话\n.*1\n")));

		// the notification opens the chat as tapping its row does
		int notifyId = NotifyManager.NOTIFID_PUSH_MSG + chat.mConverModel.getId();
		assertEquals("到了给您打电话", shadowOf(shadowOf(notes).getNotification(notifyId)).getContentText());
		Intent tapped = shadowOf(shadowOf(notes).getNotification(notifyId).contentIntent).getSavedIntent();
		list.performItemClick(null, 1, 1);
		Intent row = TestSupport.nextStarted();
		assertEquals(row.getComponent(), tapped.getComponent());
		assertEquals(row.getIntExtra(ChatBaseActivity.INTENT_TARGET, 0), tapped.getIntExtra(ChatBaseActivity.INTENT_TARGET, 0));
		assertEquals(row.getIntExtra(ChatBaseActivity.INTENT_MODEL_ID, 0), tapped.getIntExtra(ChatBaseActivity.INTENT_MODEL_ID, 0));
		// Opening the chat from the notification's intent shows all four rows and cancels the
		// notification, and the conversation row's unread count drops.
		final ChatActivity reopened = TestSupport.start(ChatActivity.class, tapped);
		assertEquals(4, adapter(reopened).getCount());
		assertNull(shadowOf(notes).getNotification(notifyId));
		assertTrue(TestSupport.waitFor(() -> !TestSupport.texts(list.getAdapter().getView(1, null, list)).endsWith("\n1\n")));
		assertEquals(0, new ConverManager().queryConverModelByGid(server.user(B).user_id).getUnreadCount());
	}

	@Test
	public void relativesPhotoThatThePhoneCannotDecodeIsKeptAfterItsRowShows() throws Exception {
		// a phone's decoder, which gives no picture for bytes that aren't one
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String b = Family.onThisPhone(Family.ME, B)[0];
		final ChatActivity chat = open(server.user(B).user_id);
		// Random bytes are not an image in any format, so the decoder set above returns no bitmap
		// for the downloaded file.
		File photo = new File(chat.getCacheDir(), "b.heic");
		write(photo.getPath(), bytes(20000));
		final String key = uploaded(photo);
		sendAs(b, "1", String.valueOf(server.user(Family.ME).user_id), "妈", "2", key, "0");
		assertTrue(TestSupport.waitFor(() -> adapter(chat).getCount() == 1));

		// the row shows the fallback picture once the downloaded photo fails to decode
		final ListView list = (ListView) chat.findViewById(R.id.chat_list);
		final Drawable fallback = chat.getResources().getDrawable(R.drawable.old_chat_mw_pronunciation_send_failed_icon);
		// Compares constant states because each getDrawable call gives a new Drawable, while
		// drawables from the same resource share one ConstantState.
		assertTrue(TestSupport.waitFor(() -> ((ImageView) list.findViewById(R.id.photoImageView)).getDrawable().getConstantState() == fallback.getConstantState()));
		// The downloaded file is kept after the decode failure.
		assertTrue(new File(FileUtil.getLocalFilePath(key)).exists());
	}

	@Test
	public void relativesPushedGroupMessageShowsInTheOpenGroupChat() {
		String c = Family.onThisPhone(Family.ME, C)[0];
		GroupMemberModel me = new GroupMemberModel();
		me.setMemCode(server.user(Family.ME).user_id);
		ReqCreateGroup create = new ReqCreateGroup(KnowApp.getContext());
		create.setMemberList(new ArrayList<GroupMemberModel>(Collections.singletonList(me)));
		// C creates the group under C's session, with ME as its member list.
		GroupModel group = (GroupModel) Family.as(c, create.obtainEntity("", "一家人"), GroupModel.class);
		Family.post(new ReqTokenBase(KnowApp.getContext()).obtainEntity("39"), new TypeToken<ArrayList<GroupModel>>() {
		}.getType());
		// ME then fetches groups, and the chat opens only once the group is stored locally, since
		// the group chat looks it up by its gId.
		assertTrue(TestSupport.waitFor(() -> new GroupManager().queryGroupByGroupId(group.getgId()) != null));
		Intent intent = new Intent(KnowApp.getContext(), ChatActivity.class);
		intent.putExtra(ChatBaseActivity.INTENT_TARGET, ChatBaseActivity.TYPE_GROUP);
		intent.putExtra(ChatBaseActivity.INTENT_MODEL_ID, group.getgId());
		final ChatActivity chat = TestSupport.start(ChatActivity.class, intent);

		// Accepter type 2 with the group id sends to the group, and the stored row's sender is C's
		// user id.
		sendAs(c, "2", String.valueOf(group.getgId()), "一家人", "1", "晚上一起吃饭", "0");
		assertTrue(TestSupport.waitFor(() -> adapter(chat).getCount() == 1));
		assertEquals("晚上一起吃饭", rows(chat).get(0).getPushContent());
		assertEquals(server.user(C).user_id, rows(chat).get(0).getSenderId());
	}

	@Test
	public void pullingDownLoadsOlderPagesUntilNoneAreLeft() {
		Family.loginWithFriends(B);
		ChatActivity first = open(server.user(B).user_id);
		ChatManager chats = new ChatManager();
		for (int i = 1; i <= 15; i++) {
			// Builds 15 rows through the activity's own createChat, all set to state 0, then
			// closes that activity so the next one loads them fresh.
			ChatModel m = first.createChat(1, "消息" + i, 0);
			m.setState(0);
			chats.insertChatModel(m);
		}
		first.finish();
		// Touch mode makes the list handle the synthetic events as a finger drag.
		new Instrumentation().setInTouchMode(true); // a finger on the screen
		final ChatActivity chat = open(server.user(B).user_id);
		// The first page holds the 10 newest of 15, messages 6 to 15, so the oldest shown is
		// message 6 and 5 older rows remain.
		assertEquals(10, adapter(chat).getCount());
		assertEquals("消息6", adapter(chat).getItem(0).getPushContent());

		XListView list = (XListView) chat.findViewById(R.id.chat_list);
		list.setSelection(0);
		TestSupport.idle();
		// With the list at the top, dragging from y 100 to 400 pulls the header down and starts
		// loading the older page.
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 400));
		// Each poll idles the main looper so the posted refresh work can run; the count reaches 15
		// once the 5 older rows are added, and message 1 comes first.
		assertTrue(TestSupport.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return adapter(chat).getCount() == 15;
		}));
		assertEquals("消息1", adapter(chat).getItem(0).getPushContent());
	}

	@Test
	public void notificationOfAnotherRelativeShowsThatRelativesMessagesInTheOpenChat() {
		// Sessions come back in the order of the phones, so index 1 is C's session, while B's chat
		// is the one open.
		String c = Family.onThisPhone(Family.ME, B, C)[1];
		String me = String.valueOf(server.user(Family.ME).user_id);
		Intent intent = new Intent(KnowApp.getContext(), ChatActivity.class);
		intent.putExtra(ChatBaseActivity.INTENT_TARGET, ChatBaseActivity.TYPE_PERSION);
		intent.putExtra(ChatBaseActivity.INTENT_MODEL_ID, server.user(B).user_id);
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		assertEquals(0, adapter(open.get()).getCount());
		sendAs(c, "1", me, "妈", "1", "我在路上了", "0");
		NotificationManager notes = (NotificationManager) KnowApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// C's message goes to another conversation, so B's open chat leaves it to a notification,
		// the only one posted.
		assertTrue(TestSupport.waitFor(() -> shadowOf(notes).size() == 1));

		// Delivering the notification's intent to the open activity switches it to C's
		// conversation, where C's single message shows.
		open.newIntent(shadowOf(shadowOf(notes).getAllNotifications().get(0).contentIntent).getSavedIntent());
		assertEquals(1, adapter(open.get()).getCount());
		assertEquals("我在路上了", adapter(open.get()).getItem(0).getPushContent());
	}
}
