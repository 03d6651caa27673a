/*
 * Manages a persisted list of emergency contacts shown in a ListView. initData reads a JSON array
 * stored under "set_sos_items" with Gson into items. SetSosAdapter renders that same list. A list
 * tap asks for confirmation through an ExitDialog before removing the row. The header add button
 * opens ContactActivity, and any returned contact is appended. onPause writes the list back as
 * JSON, so changes persist whenever the screen leaves the foreground.
 */
package com.ixvera.launchersub.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.ui.contact.ContactActivity;
import com.ixvera.launchersub.ui.view.ExitDialog;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.ui.view.XRTextView;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;

import java.util.ArrayList;

public class SettingSosActivity extends BaseActivity {
	/**
	 * Request code sent with the contact picker intent and matched again in onActivityResult.
	 */
	private static final int SELECT_CONTACT = 2;
	private HeadControll mHeadControll;
	private ListView mSosListView;
	/**
	 * Row awaiting delete confirmation: a list tap sets it, and either dialog button clears it.
	 */
	private ContactItem mContactItem;
	/**
	 * The adapter holds this same list object, so add/remove here followed by notifyDataSetChanged
	 * is enough to refresh the rows.
	 */
	private ArrayList<ContactItem> items = new ArrayList<ContactItem>();
	private SetSosAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sos_layout);
		// Views must be found before listeners and the adapter are attached to them.
		initView();
		setListener();
		initData();
	}

	private void initView() {
		mHeadControll = (HeadControll) findViewById(R.id.set_sos_head_controll);
		mSosListView = (ListView) findViewById(R.id.set_sos_list);
	}
	private void setListener() {
		mSosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows can only be deleted while the stored "laun_edit" flag is false or unset.
				if(!SPUtil.getInstance().getBoolean("laun_edit", false)){
					mContactItem = items.get(position);
					delContact();
				}
			}
		});
		
		mHeadControll.setLeftTitle("SOS联系人");
		mHeadControll.setLeftBtnClickAndIcon(this);
		
		// The add button is shown under the same condition as row deletion.
		if(!SPUtil.getInstance().getBoolean("laun_edit", false)){
			mHeadControll.setRightBtn2ClickAndTextView(this,R.string.menu_add);
		}
	}
	private void initData() {
		// An empty string means no saved list, because saveSosContact writes "" for an empty list,
		// so parsing is skipped.
		String itemStr = SPUtil.getInstance().getString("set_sos_items", "");
		if(!TextUtils.isEmpty(itemStr)){
			Gson gson=new Gson();
	        ArrayList<ContactItem> tempItems=gson.fromJson(itemStr, new TypeToken<ArrayList<ContactItem>>(){}.getType());
	        if(tempItems!= null && !tempItems.isEmpty()){
	        	items.addAll(tempItems);
	        }
		}
		adapter=new SetSosAdapter(this, items);
		mSosListView.setAdapter(adapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SELECT_CONTACT:
					ContactItem contactItem = (ContactItem) data.getExtras().getSerializable("result");
					// contains uses ContactItem equality, so picking a contact already in the list
					// adds nothing.
					if(contactItem != null && !items.contains(contactItem)){
						items.add(contactItem);
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// The base activity gets the click first, then the ids below are handled.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.exit_sure:
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			// Null guard: confirming with no pending row changes nothing.
			if(mContactItem != null){
				items.remove(mContactItem);
				adapter.notifyDataSetChanged();
				mContactItem = null;
			}
			break;
		case R.id.exit_cancel:
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			mContactItem = null;
			break;
		case R.id.title_left_btn:
			onBackPressed();
			break;
		case R.id.title_right_btn_2:
			// Contact picker started with show_search true and choiceMode 1; its pick comes back
			// under "result".
			Intent intent=new Intent(this,ContactActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("show_search", true);
			bundle.putInt("choiceMode", 1);
			intent.putExtras(bundle );
			startActivityForResult(intent,SELECT_CONTACT);
			break;
		}
	}
	@Override
	protected void onPause() {
		LogUtil.w("sys.out", "onPause");
		// Saved before super.onPause on every pause, not only when finishing.
		saveSosContact();
		super.onPause();
	}
	
	private void saveSosContact(){
		Gson gson=new Gson();
		String itemStr = "";
		// An empty list is stored as "" rather than "[]", which initData's emptiness check relies
		// on.
		if(items != null && !items.isEmpty()){
			itemStr = gson.toJson(items);
		}
		SPUtil.getInstance().saveString("set_sos_items", itemStr);
	}
	/**
	 * A new dialog is built on each delete request, and onClick dismisses whichever is current.
	 */
	ExitDialog exitDialog;
	private void delContact() {
		int width = DeviceInfo.getWidth(this);
		// Dialog width is 40 less than the width DeviceInfo reports; height wraps its content.
		exitDialog = new ExitDialog(this, width - 40, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_exit,R.style.Exit_Theme_dialog);
		exitDialog.setCanceledOnTouchOutside(false);
		XRTextView xrTextView = (XRTextView) exitDialog.findViewById(R.id.exit_tip_view);
		xrTextView.setMinLines(2);
		xrTextView.setText("确定删除该紧急联系人吗");
		// Both dialog buttons route to this activity's onClick, where exit_sure removes the
		// pending row and exit_cancel drops it.
		exitDialog.findViewById(R.id.exit_sure).setOnClickListener(this);
		exitDialog.findViewById(R.id.exit_cancel).setOnClickListener(this);
		exitDialog.show();
	}
	class SetSosAdapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<ContactItem> sosList;
		
		public ArrayList<ContactItem> getmFriendslist() {
			return sosList;
		}
		public void setFriendslist(ArrayList<ContactItem> mFriendslist) {
			this.sosList = mFriendslist;
			notifyDataSetChanged();
		}
		public SetSosAdapter() {
			
		}
		public SetSosAdapter(Context mContext,ArrayList<ContactItem> list) {
			this.mContext = mContext;
			this.sosList = list;
		}
		@Override
		public int getCount() {
			// Returns 0 for both a null and an empty list.
			return (sosList!=null && !sosList.isEmpty())?sosList.size():0;
		}
		@Override
		public Object getItem(int position) {
			return (sosList!=null && !sosList.isEmpty())?sosList.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			// Row ids are positions, and the click listener indexes items directly by position.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactItem friendModel = sosList.get(position);
			ViewHolder holder;
			// A recycled row reuses the TextViews cached in its tag instead of looking them up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null, false);
				holder.friendsName = (TextView) convertView.findViewById(R.id.chat_friends_item_name_tv);
				holder. phoneTV = (TextView) convertView.findViewById(R.id.chat_friends_item_phone_tv);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			setData(friendModel,holder);
			return convertView;
		}
		private void setData(ContactItem friendModel,ViewHolder viewHolder){
			viewHolder.friendsName.setText(friendModel.contactName);
			viewHolder.phoneTV.setText(friendModel.phoneNumber);
		}
	}
	final static class ViewHolder  {
		TextView  friendsName;
		TextView  phoneTV;
	}
}
