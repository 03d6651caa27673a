/*
 * Binds a list of ChatModel messages to chat rows. It inflates a right-hand layout for sent
 * messages and a left-hand one for received ones, then fills in text, photo or voice content along
 * with send-state and unread markers. Voice playback is coordinated through two shared fields: the
 * animating drawable and its row position. Row click handlers, the download callback and
 * reSetVoiceStatus all read and clear these fields. Animation starts and stops are posted to a
 * Handler with short delays. Long-pressing any content opens a dialog whose copy, resend, collect
 * and delete actions change the list, the ChatManager store or the owning ChatActivity, into which
 * the context is cast.
 */
package com.ixvera.launchersub.app.family.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.chat.ChatActivity;
import com.ixvera.launchersub.app.family.chat.ShowPhotoActivity;
import com.ixvera.launchersub.app.family.model.ChatModel;
import com.ixvera.launchersub.app.family.model.CollectModel;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.manager.ChatManager;
import com.ixvera.launchersub.framework.manager.CollectManager;
import com.ixvera.launchersub.framework.net.VideoCallBack;
import com.ixvera.launchersub.ui.chat.VoicePlayer;
import com.ixvera.launchersub.ui.view.MidDialogView;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	/**
	 * The caller's list is held by reference, so outside changes to it show up here once the list
	 * view is refreshed.
	 */
	private List<ChatModel> mChatList = null;
	private Context mContext;
	/**
	 * Plays downloaded voice files by path and is paused through pauseStopListener when a playing
	 * row is stopped or switched.
	 */
	private VoicePlayer player;
	/**
	 * Created with no looper argument, so it posts to the thread that built the adapter; all
	 * delayed animation starts and stops run there.
	 */
	private Handler mHandler = new Handler();

	private ChatManager mChatManager;

	// 正在播放的语音动画
	private AnimationDrawable mCurrRunAnimDrawable;

	// 当前播放语音的位置
	private int mCurrPosition = -1;

	public MessageAdapter(Context context, List<ChatModel> chatList,
			VoicePlayer player, ChatManager chatManager) {
		mContext = context;
		mChatList = chatList;
		this.player = player;
		mChatManager = chatManager;

		// A value of -1 means no row is playing voice; any row position is at least 0, so it never
		// matches one.
		mCurrPosition = -1;
	}

	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return mChatList != null ? mChatList.size() : 0;
	}

	@Override
	public ChatModel getItem(int position) {
		return mChatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever messages are inserted or removed
		// earlier in the list.
		return position;
	}

	/**
	 * Type 1 is sent and type 0 is received. Together with a count of two types, the list only
	 * hands back a recycled row of the same type, so a reused holder always matches the side of
	 * its message.
	 */
	public int getItemViewType(int position) {
		return (mChatList.get(position).isSend()) ? 1 : 0;

	}

	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Caches the child views of one row so findViewById runs only when the row is first inflated;
	 * isSend records which layout was inflated.
	 */
	static class ViewHolder {
		public boolean isSend = true;

		public TextView sendDateTextView;
		public ImageView userAvatarImageView;
		public TextView userNameTextView;
		public TextView textTextView;
		public ImageView photoImageView;
		public View photoImageCover;
		public RelativeLayout voiceLayout;
		public TextView voiceTimeView;
		public ImageView voiceAmpView;
		public ImageView failImageView;
		public ProgressBar sendingProgressBar;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtil.d("sys.out", "position:" + position);
		final ChatModel message = mChatList.get(position);
		final boolean isSend = message.isSend();
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (isSend) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.msg_item_right, null);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.msg_item_left, null);
			}
			holder.sendDateTextView = (TextView) convertView
					.findViewById(R.id.sendDateTextView);
			holder.userAvatarImageView = (ImageView) convertView
					.findViewById(R.id.userAvatarImageView);
			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.userNameTextView);
			holder.textTextView = (TextView) convertView
					.findViewById(R.id.textTextView);
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.photoImageView);
			holder.photoImageCover = convertView
					.findViewById(R.id.photoImageView_cover);
			holder.voiceLayout = (RelativeLayout) convertView
					.findViewById(R.id.voiceLayout);
			holder.voiceTimeView = (TextView) convertView
					.findViewById(R.id.voiceTimeView);
			holder.voiceAmpView = (ImageView) convertView
					.findViewById(R.id.voiceImageView);
			holder.failImageView = (ImageView) convertView
					.findViewById(R.id.failImageView);
			holder.sendingProgressBar = (ProgressBar) convertView
					.findViewById(R.id.sendingProgressBar);
			holder.isSend = isSend;
			// The holder is stored as the tag so the else branch can recover it when the row is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row always shows its date. A later row hides it when it is within five minutes
		// of the row above. Any exception is swallowed, leaving the date view as far as it got.
		try {
			// The pattern gives text like "03-07 2:05PM": month, day, 12-hour time and the AM/PM
			// marker.
			String date = DateFormat.format("MM-dd h:mmaa", message.getSendDate())
					.toString();
			holder.sendDateTextView.setText(date);
			if (position == 0) {
				holder.sendDateTextView.setVisibility(View.VISIBLE);
			} else {
				ChatModel pmsg = mChatList.get(position - 1);
				if (inSameDay(pmsg.getSendDate(), message.getSendDate())) {
					holder.sendDateTextView.setVisibility(View.GONE);
				} else {
					holder.sendDateTextView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}

		holder.userNameTextView.setText(message.getSendName());
		// The avatar view is tagged with the same position that is passed to the loader.
		holder.userAvatarImageView.setTag(position);
		NewImageLoader.getInstance().loadImage(holder.userAvatarImageView,
				message.getSendheadIcon(), position);

		// Every branch sets the visibility of the content views it uses, because a recycled row
		// still carries the previous message's state.
		switch (message.getType()) {
		case ChatModel.PICTURE: // photo
			holder.textTextView.setVisibility(View.GONE);
			holder.photoImageView.setVisibility(View.VISIBLE);
			holder.photoImageCover.setVisibility(View.VISIBLE);
			holder.voiceLayout.setVisibility(View.GONE);
			holder.photoImageView
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							showSendDialog(message, mContext);
							return true;
						}
					});

			// Opening the photo viewer also marks a received photo as read: the marker is hidden,
			// the model is changed and the new state is written through ChatManager.
			holder.photoImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(mContext,
							ShowPhotoActivity.class);
					mIntent.putExtra("intent_path", message.getPushContent());
					mContext.startActivity(mIntent);
					if (message.getUnRead() == ChatModel.UN_READ) {
						holder.failImageView.setVisibility(View.GONE);
						message.setUnRead(ChatModel.READED);
						mChatManager.updateChatModelReadState(message);
					}
				}
			});
			
			
			// The fallback image is shown when the view has no drawable yet or the message has no
			// server id; otherwise the recycled drawable stays until the loader replaces it.
			if(holder.photoImageView.getDrawable() == null || TextUtils.isEmpty(message.getMsgId())){
				holder.photoImageView.setImageResource(R.drawable.old_chat_mw_pronunciation_send_failed_icon_a);
			}
			
			// The view is tagged with the message id, the same id that is handed to the loader.
			holder.photoImageView.setTag(message.getId());

			NewImageLoader
					.getInstance()
					.loadImage(
							holder.photoImageView,
							message.getPushContent(),
							message.getId(),
							R.drawable.old_chat_mw_pronunciation_send_failed_icon);

			// For sent photos, the fail icon sits 8dp left of the photo in a 20dp square. The same
			// params object is then given to the progress bar, so both occupy that slot.
			if (message.isSend()) {
				RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) holder.failImageView
						.getLayoutParams());

				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.photoImageView);
				layoutParams.rightMargin = ImageUtil.dip2px(mContext, 8);
				layoutParams.width = ImageUtil.dip2px(mContext, 20);
				layoutParams.height = ImageUtil.dip2px(mContext, 20);
				if (message.getState() == ChatModel.SEND_ERR) {
					holder.failImageView.setVisibility(View.VISIBLE);
					holder.failImageView.setLayoutParams(layoutParams);
				} else {
					holder.failImageView.setVisibility(View.GONE);
				}

				if (message.getState() == ChatModel.SENDING) {
					holder.sendingProgressBar.setVisibility(View.VISIBLE);
					holder.sendingProgressBar.setLayoutParams(layoutParams);
				} else {
					holder.sendingProgressBar.setVisibility(View.GONE);
				}
			} else {
				// For received photos, failImageView serves as the unread marker and is placed to
				// the right of the photo.
				RelativeLayout.LayoutParams failTextViewLayoutParams = ((RelativeLayout.LayoutParams) holder.failImageView
						.getLayoutParams());
				failTextViewLayoutParams
						.addRule(RelativeLayout.RIGHT_OF, R.id.photoImageView);
				holder.failImageView.setLayoutParams(failTextViewLayoutParams);

				if (message.getUnRead() == ChatModel.UN_READ) {
					holder.failImageView.setVisibility(View.VISIBLE);
				} else {
					holder.failImageView.setVisibility(View.GONE);
				}
			}

			break;
		case ChatModel.VOICE: // Audio
			holder.photoImageView.setVisibility(View.GONE);
			holder.photoImageCover.setVisibility(View.GONE);
			holder.textTextView.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.voiceLayout
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							showSendDialog(message, mContext);
							return true;
						}
					});
			// The cast requires the voice icon's drawable to be an AnimationDrawable; each row has
			// its own instance.
			final AnimationDrawable animDrawable = (AnimationDrawable) holder.voiceAmpView
					.getDrawable();

			// 如果不是在当前播放语音的那个position item不执行播放操作
			if (mCurrPosition == position) {
				LogUtil.d("sys.out",
						"mCurrPosition == position    mCurrPosition:"
								+ mCurrPosition + "  position:" + position);
				// When the playing row is rebound, its animation is restarted after 100 ms if it
				// stopped.
				if (!animDrawable.isRunning()) {
					StartRunnable startRunnable = new StartRunnable(animDrawable);
					mHandler.postDelayed(startRunnable, 100);
				}
			} else {
				LogUtil.d("sys.out", "mCurrPosition:" + mCurrPosition + "  position:"
						+ position + "  isrun:" + animDrawable.isRunning());
				// The row is not the playing one, so a running animation here is stopped and reset
				// to its first frame.
				if (animDrawable.isRunning()) {
					animDrawable.stop();
					animDrawable.selectDrawable(0);
				}
			}
			holder.voiceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final AnimationDrawable msgAnimDrawable = (AnimationDrawable) holder.voiceAmpView
							.getDrawable();

					// 判断是否播放
					if (mCurrRunAnimDrawable == null) {
						// With nothing playing, the row becomes current, its animation starts
						// after 100 ms, and the file is downloaded; voiceLoaded plays it or resets
						// the state.
						mCurrPosition = position;
						mCurrRunAnimDrawable = msgAnimDrawable;
						StartRunnable startRunnable = new StartRunnable(msgAnimDrawable);
						mHandler.postDelayed(startRunnable, 100);
						NewImageLoader.getInstance().loaderFile(
								message.getPushContent(), voiceLoaded(msgAnimDrawable));
					} else if (mCurrRunAnimDrawable == msgAnimDrawable) {
						// Tapping the row that is playing pauses the player, stops its animation
						// and clears both shared fields.
						player.pauseStopListener();
						StopRunnable runnable = new StopRunnable(mCurrRunAnimDrawable);
						mHandler.postDelayed(runnable, 100);
						mCurrRunAnimDrawable = null;
						mCurrPosition = -1;
					} else {
						// Tapping a different row while one plays stops the old animation at 80 ms
						// and starts the new one at 120 ms. This puts the stop ahead of the start
						// on the same handler.
						player.pauseStopListener();
						StopRunnable runnable = new StopRunnable(mCurrRunAnimDrawable);
						mHandler.postDelayed(runnable, 80);
						mCurrRunAnimDrawable = msgAnimDrawable;
						mCurrPosition = position;

						StartRunnable startRunnable = new StartRunnable(
								mCurrRunAnimDrawable);
						mHandler.postDelayed(startRunnable, 120);
						NewImageLoader.getInstance().loaderFile(
								message.getPushContent(), voiceLoaded(msgAnimDrawable));
					}

					// Listening to a voice message marks it read, in the same way as opening a
					// photo.
					if (message.getUnRead() == ChatModel.UN_READ) {
						holder.failImageView.setVisibility(View.GONE);
						message.setUnRead(ChatModel.READED);
						mChatManager.updateChatModelReadState(message);
					}
				}
			});

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.voiceLayout
					.getLayoutParams();
			// The bubble grows with the length of the clip: a fifth of the screen width plus
			// dip2px of twice the seconds. For example, on a 1080px screen a 10 s clip gets 216px
			// plus the pixel size of 20dp.
			layoutParams.width = DeviceInfo.getWidth(mContext) / 5
					+ ImageUtil.dip2px(mContext, message.getAudioTime() * 2);
			holder.voiceLayout.setLayoutParams(layoutParams);
			holder.voiceTimeView.setText(message.getAudioTime() + "s");
			holder.voiceTimeView.setVisibility(View.VISIBLE);
			// Text is cleared so a recycled text row leaves nothing behind in the hidden text
			// view.
			holder.textTextView.setText("");
			if (message.isSend()) {
				RelativeLayout.LayoutParams layoutParams2 = ((RelativeLayout.LayoutParams) holder.failImageView
						.getLayoutParams());
				layoutParams2.addRule(RelativeLayout.LEFT_OF, R.id.voiceLayout);
				layoutParams2.rightMargin = ImageUtil.dip2px(mContext, 8);
				layoutParams2.width = ImageUtil.dip2px(mContext, 20);
				layoutParams2.height = ImageUtil.dip2px(mContext, 20);
				if (message.getState() == ChatModel.SEND_ERR) {
					holder.failImageView.setVisibility(View.VISIBLE);
					holder.failImageView.setLayoutParams(layoutParams2);
				} else {
					holder.failImageView.setVisibility(View.GONE);
				}
				if (message.getState() == ChatModel.SENDING) {
					holder.sendingProgressBar.setVisibility(View.VISIBLE);
					holder.sendingProgressBar.setLayoutParams(layoutParams2);
				} else {
					holder.sendingProgressBar.setVisibility(View.GONE);
				}
			} else {
				RelativeLayout.LayoutParams failTextViewLayoutParams = ((RelativeLayout.LayoutParams) holder.failImageView
						.getLayoutParams());
				failTextViewLayoutParams
						.addRule(RelativeLayout.RIGHT_OF, R.id.voiceLayout);
				holder.failImageView.setLayoutParams(failTextViewLayoutParams);

				if (message.getUnRead() == ChatModel.UN_READ) {
					holder.failImageView.setVisibility(View.VISIBLE);
				} else {
					holder.failImageView.setVisibility(View.GONE);
				}
			}
			break;
		case ChatModel.TEXT:
			holder.textTextView.setText(message.getPushContent());
			holder.textTextView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showSendDialog(message, mContext);
					return true;
				}
			});
			holder.textTextView.setVisibility(View.VISIBLE);
			holder.photoImageView.setVisibility(View.GONE);
			holder.photoImageCover.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
			if (message.isSend()) {
				RelativeLayout.LayoutParams layoutParams2 = ((RelativeLayout.LayoutParams) holder.failImageView
						.getLayoutParams());
				// Sent text places the fail icon and progress bar left of the bubble, using the
				// same 8dp margin and 20dp size as the other types.
				layoutParams2.addRule(RelativeLayout.LEFT_OF, R.id.textTextView);
				layoutParams2.rightMargin = ImageUtil.dip2px(mContext, 8);
				layoutParams2.width = ImageUtil.dip2px(mContext, 20);
				layoutParams2.height = ImageUtil.dip2px(mContext, 20);
				if (message.getState() == ChatModel.SEND_ERR) {
					holder.failImageView.setVisibility(View.VISIBLE);
					holder.failImageView.setLayoutParams(layoutParams2);
				} else {
					holder.failImageView.setVisibility(View.GONE);
				}
				if (message.getState() == ChatModel.SENDING) {
					holder.sendingProgressBar.setVisibility(View.VISIBLE);
					holder.sendingProgressBar.setLayoutParams(layoutParams2);
				} else {
					holder.sendingProgressBar.setVisibility(View.GONE);
				}
			} else {
				// Received text has no unread marker, so both status views are hidden.
				holder.failImageView.setVisibility(View.GONE);
				holder.sendingProgressBar.setVisibility(View.GONE);
			}
			break;
		default:
			// Any other message type is shown as plain text using its content.
			holder.textTextView.setText(message.getPushContent());
			holder.photoImageView.setVisibility(View.GONE);
			holder.photoImageCover.setVisibility(View.GONE);
			holder.voiceTimeView.setVisibility(View.GONE);
			holder.voiceLayout.setVisibility(View.GONE);
			holder.textTextView.setVisibility(View.VISIBLE);
			break;
		}

		return convertView;
	}

	public List<ChatModel> getData() {
		return mChatList;
	}

	/**
	 * Only the reference is replaced; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<ChatModel> mChatList) {
		this.mChatList = mChatList;
	}

	/**
	 * Despite the name, this returns true when the two times are less than 300,000 ms (five
	 * minutes) apart, in either order. For example, 23:58 and 00:01 on the next day gives true,
	 * while 09:00 and 15:00 on one day gives false.
	 */
	public static boolean inSameDay(long date1, long Date2) {
		long timePoor = date1 - Date2;
		if (Math.abs(timePoor) < 300 * 1000) {
			return true;
		}
		return false;
	}

	/**
	 * The actions offered depend on type and state. Text always gets copy, and resend only when
	 * sending failed. Photos and voice get only resend, and only after a failure. Collect and
	 * delete are always appended last.
	 */
	private void showSendDialog(final ChatModel model, final Context context) {
		final MidDialogView view = new MidDialogView(context);

		MidDialogView.DialogItem itemA = new MidDialogView.DialogItem("复制");
		itemA.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager cmd = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the message content; the copy item is added only for text messages.
				cmd.setText(model.getPushContent());

				view.dismiss();
			}
		});

		MidDialogView.DialogItem itemB = new MidDialogView.DialogItem("重发");
		itemB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.dismiss();

				// Removing and re-adding moves the message to the end of the list, marked as
				// sending, before the activity retransmits it.
				mChatList.remove(model);
				model.setState(ChatModel.SENDING);

				mChatList.add(model);

				notifyDataSetChanged();

				// The cast requires the context to be a ChatActivity; any other context throws
				// here.
				ChatActivity chatActivity = (ChatActivity) context;
				chatActivity.retransmission(model);
			}
		});

		MidDialogView.DialogItem itemC = new MidDialogView.DialogItem("收藏");
		itemC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				view.dismiss();

				CollectManager collectManager = new CollectManager();
				CollectModel collectModel = new CollectModel();
				collectModel.releId = String.valueOf(model.getId());
				collectModel.name = model.getSendName();
				collectModel.content = model.getPushContent();
				// The same content string is stored both as content and as url.
				collectModel.url = model.getPushContent();
				collectModel.headIcon = model.getSendheadIcon();
				collectModel.audioLonger = model.getAudioTime();
				collectModel.type = model.getType();
				int collId = collectManager.insertCollectModel(collectModel);
				ChatActivity activity = (ChatActivity) context;
				// The insert result is read as 0 for failure, 1 for success, and any other value
				// for already collected.
				if (collId == 0) {
					activity.showToast("收藏失败");
				} else if (collId == 1) {
					activity.showToast("收藏成功");
				} else {
					activity.showToast("已经收藏");
				}
			}
		});

		MidDialogView.DialogItem itemD = new MidDialogView.DialogItem("删除");
		itemD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is deleted from the store first and from the visible list only if it
				// is still there.
				mChatManager.deleteChatById(model);
				if (mChatList != null && mChatList.contains(model)) {
					mChatList.remove(model);
					notifyDataSetChanged();
				}

				view.dismiss();
			}
		});

		switch (model.getType()) {
		case ChatModel.TEXT:
			if (model.getState() == ChatModel.SEND_ERR) {
				view.addItem(itemA);
				view.addItem(itemB);
			} else {
				view.addItem(itemA);
			}
			break;
		case ChatModel.PICTURE:
			if (model.getState() == ChatModel.SEND_ERR) {
				view.addItem(itemB);
			}
			break;
		case ChatModel.VOICE:
			if (model.getState() == ChatModel.SEND_ERR) {
				view.addItem(itemB);
			}
			break;

		default:
			break;
		}

		// Collect and delete are added after the type-specific items, so they always appear last.
		view.addItem(itemC);
		view.addItem(itemD);

		view.show();
	}

	/**
	 * Starts the animation it was given; it is posted with a delay rather than run inline.
	 */
	class StartRunnable implements Runnable {
		AnimationDrawable msgAnimDrawable;

		public StartRunnable(AnimationDrawable drawble) {
			super();
			msgAnimDrawable = drawble;
		}

		@Override
		public void run() {
			LogUtil.e("sys.out", "StartRunnable");
			msgAnimDrawable.start();
		}
	}

	/**
	 * Stops the animation and shows frame 0, so the voice icon returns to its idle look.
	 */
	class StopRunnable implements Runnable {

		AnimationDrawable msgAnimDrawable;

		public StopRunnable(AnimationDrawable drawble) {
			LogUtil.e("sys.out", "StopRunnable");
			msgAnimDrawable = drawble;
		}

		@Override
		public void run() {
			LogUtil.e("sys.out", "stop");
			msgAnimDrawable.stop();
			msgAnimDrawable.selectDrawable(0);
		}
	}

	/**
	 * Plays a downloaded voice; a failed download resets the row if it is still the one playing.
	 */
	private VideoCallBack voiceLoaded(final AnimationDrawable msgAnimDrawable) {
		// On success the file is played right away. On failure the state is reset on the handler's
		// thread.
		return new VideoCallBack() {
			@Override
			public void VideoLoaded(boolean isSuc, String filePath) {
				if (isSuc) {
					player.playByPath(filePath);
				} else {
					// a failed download calls back off the UI thread
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Only a download for the row that is still current may reset state,
							// so a late failure does not stop a newer playback.
							if (mCurrRunAnimDrawable == msgAnimDrawable) {
								reSetVoiceStatus();
							}
						}
					});
				}
			}
		};
	}

	/**
	 * 重置语音播放相关状态的
	 */
	public void reSetVoiceStatus() {
		LogUtil.d("sys.out", "reSetVoiceStatus");
		// The animation stop is delayed by 100 ms, but the shared fields below are cleared at
		// once, so a click in between sees nothing playing.
		if (mCurrRunAnimDrawable != null) {
			StopRunnable runnable = new StopRunnable(mCurrRunAnimDrawable);
			mHandler.postDelayed(runnable, 100);
		}

		mCurrRunAnimDrawable = null;
		mCurrPosition = -1;
	}

}
