/*
 * Shows friends loaded from FriendsManager in one of three modes, chosen by the intent's
 * FRIEND_LIST_MODE extra. In mode 1 a tap returns that friend as the result. In mode 2 the user
 * toggles several friends and gets them back from the right header button. Any other value, or no
 * extras at all, opens a detail screen on tap. initData loads the list and picks the mode, which
 * sets up the header, adapter and click handler. With a group id in mode 2, the group's existing
 * member ids show as selected, count toward a 20-person limit, and are joined with the new picks
 * into a comma-separated result.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FriendListActivity extends BaseActivity implements View.OnClickListener {

	private HxHeadControll mHxHeadControll;
	private ListView mListView;

	public static final String FRIEND_LIST_MODE = "friend_list_mode";
	public static final String FRIEND_LIST_SINGLE_CHOICE = "friend_list_single_choice";
	public static final String FRIEND_LIST_MULTI_CHOICE = "friend_list_multi_choice";
	public static final String FRIEND_LIST_GROUP_ID = "friend_list_group_id";

	private FriendsAdapter mAdapter;
	private FriendsManager mFriendsManager;
	private ArrayList<FriendModel> mFriendList;
	private ArrayList<FriendModel> mSeletedFriend; /** 选中的好友 */
	private int mMode;
	private int mGroupId;
	/**
	 * Entries in the group's member list minus one; set only in multiMode with a group id, and
	 * added to the picks when the count label is drawn.
	 */
	private int mAlreadyGroupMemberAmount;
	private GroupManager mGroupManager;
	private GroupModel mGroupModel;
	/**
	 * Ids parsed from the group's comma-separated member string; null unless multi mode has a
	 * group id, and getView draws rows whose ship member id is in it as selected.
	 */
	private List<String> mSeletedGroupMember;

	/**
	 * Message code that makes handleStateSendMessage re-query friends and refresh the list in
	 * place.
	 */
	public static final int FRIEND_LIST_REFRESH = 2434;
	private TextView seletedCountTextView = null;
	public static final String FRIEND_LIST_SELECT_TYPE = "friend_list_select_type";
	/**
	 * Friend type from FRIEND_LIST_SELECT_TYPE, or -1 when absent, which selects the
	 * friends-and-non-friends query instead; kept so a refresh repeats the same query.
	 */
	private int mFriendType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_layout);
		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.chat_friends_lv);
		mListView = (ListView) find(R.id.chat_friends_lv);
		mHxHeadControll = (HxHeadControll) findViewById(R.id.chat_friends_head_ly);

		seletedCountTextView = (TextView) findViewById(R.id.seleted_count_tv);
	}

	private void initData() {
		mAlreadyGroupMemberAmount = 0;
		mFriendsManager = new FriendsManager();
		mSeletedFriend = new ArrayList<FriendModel>();
		ArrayList<FriendModel> tempList;
		// The assignment inside the condition stores the type for the refresh handler.
		if ((mFriendType = getIntent().getIntExtra(FRIEND_LIST_SELECT_TYPE, -1)) != -1) {
			tempList = mFriendsManager.queryFriendList(mFriendType);
		} else {
			tempList = mFriendsManager.queryFriendsAndNoFriends();
		}
		// Refilling an existing list in place keeps any adapter that holds it in sync; on the
		// first call the field is null and the queried list is adopted directly.
		if (mFriendList != null) {
			mFriendList.clear();
			mFriendList.addAll(tempList);
		} else {
			mFriendList = tempList;
		}

		// With no friends the list is hidden and the empty-state view shown; the refresh handler
		// reverses this once friends appear.
		if (mFriendList.size() == 0) {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.chat_friends_span_tv).setVisibility(View.VISIBLE);
		}

		if (getIntent().getExtras() != null) {
			mMode = getIntent().getExtras().getInt(FRIEND_LIST_MODE, 0);
			switch (mMode) {
			case 1:
				singleMode();
				break;
			case 2:
				multiMode();
				break;
			default:
				displayMode();
				break;
			}
		} else {
			displayMode();
		}

	}

	private void singleMode() {
		mHxHeadControll.setCenterTitle("亲友");
		mHxHeadControll.setLeft(this);
		mListView.setChoiceMode(mListView.CHOICE_MODE_SINGLE);
		mAdapter = new FriendsAdapter(this, mFriendList, 1);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// The tapped friend goes into the result under FRIEND_LIST_SINGLE_CHOICE and the
				// screen closes at once.
				data.putExtra(FRIEND_LIST_SINGLE_CHOICE, mFriendList.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

	}

	private void multiMode() {
		mHxHeadControll.setCenterTitle("亲友");
		mHxHeadControll.setLeft(this);
		mHxHeadControll.setRight(this, "完成");
		// The tag text is how onClick tells this button from display mode's, which arrives with
		// the same id.
		mHxHeadControll.getmRightLayout().setTag("完成");

		mGroupId = getIntent().getExtras().getInt(FRIEND_LIST_GROUP_ID, 0);
		if (mGroupId != 0) {
			mGroupManager = new GroupManager();
			mGroupModel = mGroupManager.queryGroupByGroupId(mGroupId);
			// For example "5,8,9" gives three ids and an existing amount of 2.
			mSeletedGroupMember = Arrays.asList(mGroupModel.getGroupMems().split(","));
			mAlreadyGroupMemberAmount = mSeletedGroupMember.size() - 1;
		}
		// Runs before the adapter is set so the label starts with the group's existing members
		// counted.
		updateSeletedCount();
		mListView.setChoiceMode(mListView.CHOICE_MODE_MULTIPLE);
		mAdapter = new FriendsAdapter(this, mFriendList, 2);
		mListView.setAdapter(mAdapter);
		// The count label appears only when there are friends to pick.
		if (mFriendList.size() != 0) {
			seletedCountTextView.setVisibility(View.VISIBLE);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Action 2 toggles the friend in mSeletedFriend and restyles the row, then the
				// label is recomputed.
				updateBackground(position, view, mFriendList.get(position), 2);
				updateSeletedCount();
			}
		});

	}

	private void displayMode() {
		mHxHeadControll.setCenterTitle("亲友");
		mHxHeadControll.setLeft(this);
		mHxHeadControll.setRight(this, "添加");
		mHxHeadControll.getmRightLayout().setTag("添加");
		mAdapter = new FriendsAdapter(this, mFriendList, 0);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FriendModel model = mFriendList.get(position);
				Intent intent = new Intent(FriendListActivity.this,
						FriendDetailActivity.class);
				intent.putExtra("friend_detail", model);
				startActivity(intent);
			}
		});
	}

	/**
	 * In group mode the label adds existing members to the new picks; for example three member ids
	 * and two picks show 2 + 2 = 4.
	 */
	public void updateSeletedCount() {
		if (mGroupId != 0) {
			seletedCountTextView.setText(String.format(Locale.CHINA, "当前已选择%d位亲友", mSeletedFriend.size() + mAlreadyGroupMemberAmount));
		} else {
			seletedCountTextView.setText(String.format(Locale.CHINA, "当前已选择%d位亲友", mSeletedFriend.size()));
		}
	}

	/**
	 * Styles a row's background and check icon from mSeletedFriend. Action 1 only reflects current
	 * membership and is used when binding rows. Action 2 first toggles membership, then styles.
	 * Any other action does nothing.
	 */
	public void updateBackground(int position, View view,
			FriendModel friendModel, int action) {
		LogUtil.d("sys.out", "position:" + position);
		ImageView isSelectedImageView = (ImageView) view
				.findViewById(R.id.chat_friends_item_check_iv);
		switch (action) {
		case 1:
			if (mSeletedFriend.contains(friendModel)) {
				view.setBackgroundResource(R.color.unity_item_pressed_color);
				isSelectedImageView
						.setBackgroundResource(R.drawable.old_chat_family_selected_icon_c);
			} else {
				view.setBackgroundResource(R.drawable.unity_white_item_selector);
				isSelectedImageView
						.setBackgroundResource(R.drawable.old_chat_family_selected_no_icon_c);
			}

			break;

		case 2:
			if (mSeletedFriend.contains(friendModel)) {
				mSeletedFriend.remove(friendModel);
				view.setBackgroundResource(R.drawable.unity_white_item_selector);
				isSelectedImageView
						.setBackgroundResource(R.drawable.old_chat_family_selected_no_icon_c);
			} else {
				if (mGroupId != 0) {
					// Existing ids plus picks plus the friend being added may not exceed 20: with
					// 15 ids and 4 picks the sum is 20 and is allowed, but 5 picks give 21 and
					// show a toast; the break leaves the switch without adding or restyling.
					if (mSeletedGroupMember.size() + mSeletedFriend.size() + 1 > 20) {
						showToast("已到达群上限20人");
						break;
					}
				}
				mSeletedFriend.add(friendModel);
				view.setBackgroundResource(R.color.unity_item_pressed_color);
				isSelectedImageView
						.setBackgroundResource(R.drawable.old_chat_family_selected_icon_c);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			onBackPressed();
			break;

		case R.id.title_right_btn:
			// Display mode's button carries a different tag and takes the else branch to the
			// invite screen.
			if (v.getTag().equals("完成")) {
				if (mGroupId != 0) {
					Intent intent = new Intent();
					// The result starts with the group's existing ids in order, then appends each
					// pick's ship member id; for example ["5","8"] plus a friend with id 12 gives
					// "5,8,12".
					String temp = mSeletedGroupMember.get(0);
					for (int i = 1; i < mSeletedGroupMember.size(); i++) {
						temp += "," + mSeletedGroupMember.get(i);
					}
					for (int j = 0; j < mSeletedFriend.size(); j++) {
						temp += "," + mSeletedFriend.get(j).getShipMemId();
					}
					intent.putExtra("selected_friend_list", temp);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent();
					// Without a group, the picked FriendModel list itself is returned under
					// FRIEND_LIST_MULTI_CHOICE.
					intent.putExtra(FRIEND_LIST_MULTI_CHOICE, mSeletedFriend);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				startActivity(new Intent(this, FriendInviteAvtivity.class));
			}
			break;
		}

	}

	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch (msg.what) {
		case 297:
			// Message 297 only recomputes the selection label.
			updateSeletedCount();
			break;
		case FRIEND_LIST_REFRESH: {
			// Repeats initData's query choice so a refresh keeps the same filter.
			ArrayList<FriendModel> list = mFriendType != -1 ? mFriendsManager.queryFriendList(mFriendType)
					: mFriendsManager.queryFriendsAndNoFriends();
			mFriendList.clear();
			mFriendList.addAll(list);
			// The list is shown again once results exist; an empty result leaves visibility as it
			// was.
			if (!mFriendList.isEmpty()) {
				mListView.setVisibility(View.VISIBLE);
				findViewById(R.id.chat_friends_span_tv).setVisibility(View.GONE);
			}
			// The adapter holds this same list object, so refilling it and notifying is enough.
			mAdapter.notifyDataSetChanged();
			break;
		}
		}
	}

	/**
	 * Adapter over the shared friend list; in mode 2 each inflated row shows its check icon, and
	 * selection styling reads the activity's mSeletedFriend and mSeletedGroupMember.
	 */
	class FriendsAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<FriendModel> mFriendslist;
		private int mMode;

		public ArrayList<FriendModel> getmFriendslist() {
			return mFriendslist;
		}

		public void setFriendslist(ArrayList<FriendModel> mFriendslist) {
			this.mFriendslist = mFriendslist;
			notifyDataSetChanged();
		}

		public FriendsAdapter() {
		}

		public FriendsAdapter(Context mContext,
				ArrayList<FriendModel> friendslist, int mode) {
			super();
			this.mContext = mContext;
			this.mFriendslist = friendslist;
			this.mMode = mode;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero rows.
			return mFriendslist != null && !mFriendslist.isEmpty() ? mFriendslist
					.size() : 0;
		}

		@Override
		public FriendModel getItem(int position) {
			return mFriendslist != null && !mFriendslist.isEmpty() ? mFriendslist
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final FriendModel friendModel = mFriendslist.get(position);
			final ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_friend, parent, false);
				vh.portraitImageView = (ImageView) convertView
						.findViewById(R.id.chat_friends_item_portrait_iv);
				vh.nameTextView = (TextView) convertView
						.findViewById(R.id.chat_friends_item_name_tv);
				vh.phoneTextView = (TextView) convertView
						.findViewById(R.id.chat_friends_item_phone_tv);
				vh.isSelectImageView = (ImageView) convertView
						.findViewById(R.id.chat_friends_item_check_iv);
				// Set only when a row is first inflated; recycled rows keep it because the
				// adapter's mode never changes.
				if (mMode == 2) {
					vh.isSelectImageView.setVisibility(View.VISIBLE);
				}
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			setData(friendModel, vh);

			// Existing group members always draw as selected, and a clickable row view consumes
			// its own taps, so ListView's item listener never toggles them. Other rows are reset
			// to non-clickable because views are recycled, and are styled by action 1.
			if (mSeletedGroupMember != null
					&& mSeletedGroupMember.contains(String.valueOf(friendModel.getShipMemId()))) {
				convertView.setBackgroundResource(R.color.unity_item_pressed_color);
				vh.isSelectImageView.setBackgroundResource(R.drawable.old_chat_family_selected_icon_c);
				convertView.setClickable(true);
			} else {
				convertView.setClickable(false);
				updateBackground(position, convertView, friendModel, 1);
			}

			return convertView;
		}

		private void setData(FriendModel friendModel, final ViewHolder vh) {
			vh.nameTextView.setText(friendModel.getShipName());
			vh.phoneTextView.setText(friendModel.getPhone());

			vh.portraitImageView.setTag(Integer.valueOf(friendModel.getId()));
			// The placeholder is set first so a recycled row does not keep the previous friend's
			// picture while the new one loads.
			vh.portraitImageView
					.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
			final String photoUrl = friendModel.getHeadIcon();
			NewImageLoader.getInstance().loadImage(vh.portraitImageView,
					photoUrl, friendModel.getId(), new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								ImageView imageView, long imageId) {
							// A null bitmap falls back to the default portrait.
							if (imageBitmap != null) {
								imageView.setImageBitmap(imageBitmap);
							} else {
								imageView
										.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
							}
						}
					});
		}

	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	final static class ViewHolder {
		ImageView portraitImageView;
		TextView nameTextView;
		TextView phoneTextView;
		ImageView isSelectImageView;
	}

}
