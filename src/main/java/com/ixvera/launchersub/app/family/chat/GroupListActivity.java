/*
 * Lists every group from GroupManager; tapping one opens ChatActivity as a group chat, and the
 * right header button opens group creation. A content observer on HXUriField.GROUP_URI is
 * registered in onCreate and unregistered in onDestroy. On any change it re-runs initData, which
 * re-queries groups and installs a fresh adapter. Rows reuse the friend item layout to show the
 * group name, member count and an asynchronously loaded icon.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.db.HXUriField;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.util.ArrayList;

public class GroupListActivity extends BaseActivity implements View.OnClickListener{
	private HxHeadControll mHxHeadControll;
	private ListView mListView;
	private ArrayList<GroupModel> mList;
	private GroupBaseAdapter mAdapter;
	private GroupManager mGroupManager;
	/**
	 * The Handler is created while the activity is constructed on the main thread, so onChange
	 * runs there and may touch the ListView.
	 */
	ContentObserver mGroupCob = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			LogUtil.d("sys.out", "mGroupCob");
			initData();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupManager = new GroupManager();
		setContentView(R.layout.activity_group);
		// Passing true for descendants means changes under child URIs also trigger a reload.
		getContentResolver().registerContentObserver(HXUriField.GROUP_URI, true,mGroupCob);
		initView();
		setListener();
		initData();
	}
	private void initView() {
		mHxHeadControll = (HxHeadControll)findViewById(R.id.group_head_controll);
		mListView = (ListView)findViewById(R.id.group_lv);
		mHxHeadControll.setCenterTitle("我的家庭组");
		mHxHeadControll.setLeft(this);
		mHxHeadControll.setRight(this, R.string.create);
	}
	
	private void setListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupModel groupModel = mList.get(position);
				Intent intent = new Intent(GroupListActivity.this, ChatActivity.class);
				intent.putExtra("intent_target", ChatBaseActivity.TYPE_GROUP);
				// The chat is addressed by the group's gId rather than its row id.
				intent.putExtra("intent_model_id", groupModel.getgId());
				startActivity(intent);
			}
		});
	}
	
	
	private void initData(){
		// Each call replaces both the list and the adapter instead of notifying the old adapter.
		mList = mGroupManager.queryAllGroup();
		mAdapter = new GroupBaseAdapter(mList);
		mListView.setAdapter(mAdapter);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left_btn: {
			onBackPressed();
			break;
		}
		case R.id.title_right_btn:
			startActivity(new Intent(this,GroupTalkCreateActivity.class));
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(mGroupCob);
		super.onDestroy();
	}

	/**
	 * Adapter over the list it is given; setList swaps the list without notifying, so a caller
	 * using it must call notifyDataSetChanged itself.
	 */
	class GroupBaseAdapter extends BaseAdapter {
		private ArrayList<GroupModel> list;

		public void setList(ArrayList<GroupModel> list) {
			this.list = list;
		}

		public GroupBaseAdapter(ArrayList<GroupModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null && !list.isEmpty() ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null && !list.isEmpty() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupModel groupModel = list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(GroupListActivity.this)
						.inflate(R.layout.item_friend, parent, false);
				vh.photoIV = (ImageView) convertView
						.findViewById(R.id.chat_friends_item_portrait_iv);
				vh.groupName = (TextView) convertView
						.findViewById(R.id.chat_friends_item_name_tv);
				vh.groupCount = (TextView) convertView
						.findViewById(R.id.chat_friends_item_phone_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			setData(groupModel, vh);
			// The selector background is reapplied on every bind.
			convertView.setBackgroundResource(R.drawable.item_selector);
			return convertView;
		}

		private void setData(GroupModel groupModel, final ViewHolder vh) {
			vh.groupName.setText(groupModel.getName());
			// =======设置群成员
			String memCode = groupModel.getGroupMems();
			// A null or empty member string clears the count text.
			if (!StringUtil.isEmpty(memCode)) {
				// The last character is dropped before splitting, so "3,7,9," becomes "3,7,9" and
				// shows 3; every remaining comma-separated piece is counted.
				String[] memArr = memCode.substring(0, memCode.length() - 1)
						.split(",");
				vh.groupCount.setText(String.valueOf(memArr.length) + "个人");
			} else {
				vh.groupCount.setText("");
			}
			// ======头像
			final String photoUrl = groupModel.getHeadIcon();
			// The image view is tagged with the row id, while the loader is keyed by gId.
			vh.photoIV.setTag(Integer.valueOf(groupModel.getId()));
			vh.photoIV
					.setImageResource(R.drawable.old_chat_family_group_list_icon);

			NewImageLoader.getInstance().loadImage(vh.photoIV, photoUrl,
					groupModel.getgId(), new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								ImageView imageView, long imageId) {
							if (imageBitmap != null) {
								imageView.setImageBitmap(imageBitmap);
							} else {
								imageView
										.setImageResource(R.drawable.old_chat_family_group_list_icon);
							}
						}
					});

		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView groupName;
		TextView groupCount;
		ImageView photoIV;
	}
}
