/*
 * Lists the phone's contacts who are not yet friends and lets the user send each one an SMS
 * invitation. onCreate shows the progress bar and passes this activity's handler to
 * ContactManager.queryContacts. Each message handled afterwards calls setData, which filters on a
 * worker thread. setData compares the contact list against the stored friend list by phone number
 * and then installs an InviteAdapter on the UI thread. The adapter binds one row per contact and
 * remembers which contacts were invited so that their buttons stay disabled.
 */
package com.ixvera.launchersub.app.family.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.manager.ContactManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.Util;

import java.util.ArrayList;

public class FriendInviteContactsActivity extends BaseActivity {
	private HxHeadControll mHxHeadControll;
	private ListView mListView;

	/**
	 * Any message handled here, whatever its code, rebuilds the whole list with a fresh adapter.
	 */
	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		setData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_invite_contacts);
		mHxHeadControll = (HxHeadControll) findViewById(R.id.invite_head_ly);
		mListView = (ListView) findViewById(R.id.invite_contact_lv);
		mHxHeadControll.setCenterTitle("邀请亲友");
		setListener();
		// The bar stays up until setData hides it on the UI thread, which happens in both the
		// empty and the filled case.
		showBar();
		ContactManager.getInstance(this).queryContacts(getHandler());
	}

	private void setListener() {
		mHxHeadControll.setLeft(this);
	}

	private void setData() {
		// The friend and contact lookups run off the UI thread, and every view change is posted
		// back with runOnUiThread because views may only be touched from the UI thread.
		new Thread(new Runnable() {
			public void run() {

				FriendsManager friendsManager = new FriendsManager();
				final ArrayList<FriendModel> friends = friendsManager.queryFriendList(6);
				final ArrayList<ContactItem> conts = ContactManager
						.getInstance(KnowApp.getContext()).getContactList();
				// With no contacts, the list still gets an empty adapter, so earlier rows are
				// cleared and the bar is hidden before returning.
				if (conts == null || conts.isEmpty()) {
					runOnUiThread(new Runnable() {
						public void run() {
							hideBar();
							mListView.setAdapter(new InviteAdapter(new ArrayList<ContactItem>()));
						}
					});
					return;
				}
				final ArrayList<ContactItem> showList = new ArrayList<ContactItem>();
				boolean isExist = false;
				// 只显示还不是好友的联系人
				for (ContactItem conModel : conts) {
					for (FriendModel friend : friends) {
						if (conModel.phoneNumber.equals(friend.getPhone())) {
							isExist = true;
							break;
						}
					}
					if (!isExist)
						showList.add(conModel);
					// The flag must be reset for each contact; otherwise one match would hide
					// every later contact too.
					isExist = false;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						hideBar();
						mListView.setAdapter(new InviteAdapter(showList));

					}
				});
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Rows come from contList, while mInvateList records contacts invited while this adapter
	 * exists. A new adapter from a later setData call therefore starts with nobody marked as
	 * invited.
	 */
	class InviteAdapter extends BaseAdapter {
		private ArrayList<ContactItem> contList;
		private ImageLoader asyncImageLoader = null;

		private ArrayList<ContactItem> mInvateList;

		public InviteAdapter(ArrayList<ContactItem> list) {
			contList = list;
			mInvateList = new ArrayList<ContactItem>();
			asyncImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return contList != null ? contList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return contList != null ? contList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and caches its child views only for new rows; recycled rows reuse
			// the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(FriendInviteContactsActivity.this).inflate(
						R.layout.item_invite_contact_layout, null, false);
				holder = new ViewHolder();
				holder.nameTV = (TextView) convertView.findViewById(R.id.item_invite_name_tv);
				holder.phoneTV = (TextView) convertView.findViewById(R.id.item_invite_phone_tv);
				holder.inviteBtn = (Button) convertView.findViewById(R.id.item_invite_btn);
				holder.portraitIV = (ImageView) convertView
						.findViewById(R.id.item_invite_contact_head_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ContactItem item = contList.get(position);

			holder.nameTV.setText(item.contactName);
			holder.phoneTV.setText(item.phoneNumber);
			// The button state is set on every bind because a recycled row may still carry the
			// previous contact's invited look.
			if(!mInvateList.contains(item)){
				holder.inviteBtn.setText("邀请");
				holder.inviteBtn.setTextColor(0xff545454);
				holder.inviteBtn.setBackgroundResource(R.drawable.invite_friends_refues_btn_sel);
				holder.inviteBtn.setEnabled(true);
			}else{
				holder.inviteBtn.setText("已邀请");
				holder.inviteBtn.setBackgroundResource(R.color.white);
				holder.inviteBtn.setTextColor(0xffC4C4C4);
				holder.inviteBtn.setEnabled(false);
			}
			final ViewHolder holderEdit = holder;
			holder.inviteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This check prevents a second SMS to a contact already invited through this
					// adapter. After sending, the row is greyed and disabled, and the contact is
					// recorded.
					if(!mInvateList.contains(item)){
						Util.sendDiviSms(FriendInviteContactsActivity.this, item.phoneNumber, "我正在使用老人桌面，赶紧注册给我发张照片，让我看看最近你过得怎样吧。 下载地址" + getResources().getString(R.string.share_content));
						holderEdit.inviteBtn.setText("已邀请");
						holderEdit.inviteBtn.setBackgroundResource(R.color.white);
						holderEdit.inviteBtn.setTextColor(0xffC4C4C4);
						holderEdit.inviteBtn.setEnabled(false);
						mInvateList.add(item);
					}
				}
			});

			// The placeholder is set first so that a recycled row never shows the old contact's
			// photo while loading.
			holder.portraitIV.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
			asyncImageLoader.loadContactPhoto(FriendInviteContactsActivity.this,
					holder.portraitIV, item.photoId, item.contactId, new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id) {
							// A missing bitmap, or an id that differs from this row's contactId,
							// falls back to the placeholder.
							if (imageBitmap == null || item.contactId != id)
								imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
							else
								imageView.setImageBitmap(imageBitmap);
						}
					});

			return convertView;
		}

	}

	/**
	 * Holds a row's child views so that getView skips findViewById for recycled rows.
	 */
	static final class ViewHolder {
		TextView nameTV;
		TextView phoneTV;
		Button inviteBtn;
		ImageView portraitIV;
	}
}
