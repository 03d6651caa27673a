/*
 * Shows the home-screen quick-dial slots, two per list row, backed by a quick-contact table that
 * QuickContactManager reads and writes. onCreate registers a content observer on the quick-contact
 * URI; onCreateView seeds eight empty numbered slots when the query returns null, then reloads and
 * pairs the slots into rows for the adapter. Tapping a slot with a number calls it; long-pressing
 * an empty slot opens the contact picker with that slot's index, while long-pressing a filled one
 * shows an edit/delete menu. On each table change the observer may add or remove two slots, then
 * refreshes the list.
 */
package com.ixvera.launchersub.ui.home;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.db.LocalUriField;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.manager.QuickContactManager;
import com.ixvera.launchersub.framework.model.QuickdialModel;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.contact.ContactActivity2;
import com.ixvera.launchersub.ui.view.BlockLinearLayout;
import com.ixvera.launchersub.ui.view.CustomDialog;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.Util;

import java.util.ArrayList;

/**
 * 快捷拨号，显示在主screen
 *
 */
public class QuickContactFragment extends BaseFragment {
	/**
	 * Shared loader singleton; setContactPhoto uses it to fetch each slot's contact photo
	 * asynchronously.
	 */
	private ImageLoader asyncImageLoader;	// 图片缓存
	/**
	 * Built lazily on the first long press of a filled slot and reused; both menu items dismiss it
	 * before acting.
	 */
	public CustomDialog.Builder mDialogBuilder;
    
	/**
	 * Message code that handleStateSendMessage answers by reloading the slots.
	 */
	private static final int REFRESH_QUICK_CONTACT = 0x10001;

	// 单个item双列显示list
	private ArrayList<QuickDoubleModel> mQuickDoubleList;
	// 原始的单个item，跟快捷拨号数据库对应
	private ArrayList<QuickdialModel> mQuickSingleList;

	/**
	 * Extra set to true on every picker launch from this fragment, together with choiceMode 1 and
	 * the slot's position_index.
	 */
	public static final String IS_QUICK_CONTACT_SELECTION = "is_quick_contact_selection";

	private ListView mListView;
	private QuickDialAdapter mAdapter;
	
	private QuickContactManager mQuickManager;
	/**
	 * Set by the delete menu item and cleared only when the observer actually removes the trailing
	 * two slots.
	 */
	private boolean isDelete;
	
	private LinearLayout imageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// notifyForDescendants is true, so changes under child URIs of the quick-contact URI also
		// reach onChange; registration happens before initData can insert seed rows.
		getActivity().getContentResolver().registerContentObserver(LocalUriField.QUICK_CONTACT_URI, true,
				mQuickContactCob);
		mQuickManager = new QuickContactManager(KnowApp.getContext());
		asyncImageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLayout = (LinearLayout) inflater.inflate(
				R.layout.fragment_quick_contact, container, false);
		mListView = (ListView) imageLayout.findViewById(R.id.quick_dial_lv);
		initData();
		refreshData();
		 
		return imageLayout;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A null result means there is no stored list, so eight slots numbered "1" to "8" are
		// created and persisted; a non-null empty list is left as is.
		mQuickSingleList = mQuickManager.queryQuickList();
		if(mQuickSingleList == null){
			mQuickSingleList = new ArrayList<QuickdialModel>();
			for(int i=0;i<8;i++){
				QuickdialModel quickModel = new QuickdialModel();
				quickModel.setNumeral((i+1)+"");
				mQuickSingleList.add(quickModel);
			}
			mQuickManager.insertQuickList(mQuickSingleList);
		}
		// Created once; refreshData clears and refills this same instance, which the adapter
		// holds, so notifyDataSetChanged sees the new rows.
		mQuickDoubleList = new ArrayList<QuickDoubleModel>();
	}

	/**
	 * 更新数据
	 */
	private void refreshData() {
		// Re-queried on every refresh so the rows reflect the table, not the in-memory copy.
		mQuickSingleList = mQuickManager.queryQuickList();
		mQuickDoubleList.clear();
		singleList2DoubleList(mQuickSingleList, mQuickDoubleList);
		// The first call binds a new adapter; later calls only notify the existing one.
		if (mAdapter == null) {
			mAdapter = new QuickDialAdapter(getActivity(), mQuickDoubleList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 填充数据与设置监听
	 */
	private void setData(int position, QuickdialModel list, BlockLinearLayout ly) {
		// position is the flat slot index (row * 2 + column). Position 5 gives index 5 and psi 1,
		// so it is the right half with the sixth background; position 8 wraps to index 0 and
		// reuses the first slot's look.
		int index = position % 8; // 划分区域
		int psi = index % 2; // 划分左右
		// Every slot is first reset to its empty "long press to add" look, so a recycled row view
		// never keeps a previous contact.
		switch (index) {
		case 0:
			ly.setFirstValue(R.drawable.quick_contact_one_background,R.drawable.new_home_add_contacts_icon_a, R.string.long_press_to_add);
			break;
		case 1:
			ly.setSecondValue(R.drawable.quick_contact_two_background,R.drawable.new_home_add_contacts_icon_c, R.string.long_press_to_add);
			break;
		case 2:
			ly.setFirstValue(R.drawable.quick_contact_three_background,R.drawable.new_home_add_contacts_icon_e, R.string.long_press_to_add);
			break;
		case 3:
			ly.setSecondValue(R.drawable.quick_contact_four_background,R.drawable.new_home_add_contacts_icon_g, R.string.long_press_to_add);
			break;
		case 4:
			ly.setFirstValue(R.drawable.quick_contact_five_background,R.drawable.new_home_add_contacts_icon_j, R.string.long_press_to_add);
			break;
		case 5:
			ly.setSecondValue(R.drawable.quick_contact_six_background,R.drawable.new_home_add_contacts_icon_l, R.string.long_press_to_add);
			break;
		case 6:
			ly.setFirstValue(R.drawable.quick_contact_seven_background,R.drawable.new_home_add_contacts_icon_n, R.string.long_press_to_add);
			break;
		case 7:
			ly.setSecondValue(R.drawable.quick_contact_eight_background,R.drawable.new_home_add_contacts_icon_p, R.string.long_press_to_add);
			break;
		}

		// 显示
		if (!TextUtils.isEmpty(list.getTelName()) && !TextUtils.isEmpty(list.getTelephone())) {
			
			// The contact look replaces the empty one only when both name and phone are non-empty.
			ImageView imageView = null;
			if (psi == 0) { // 显示左边
				ly.setFirstValue(getBgSel(index),list.getTelName());
				imageView = ly.getFirstImageView();
			} else if (psi == 1) { // 显示右边
				ly.setSecondValue(getBgSel(index),list.getTelName());
				imageView = ly.getSecondImageView(); 
			}
			setContactPhoto(index, imageView, list);
		}
	}
	
	/** 设置联系人照片  下载原图 转换成圆角图 成功则加载 失败则 加载默认的图片上**/
	private void setContactPhoto(final int index,ImageView contactIV,QuickdialModel list) {
		// Tags the view with the contact id so the callback can ignore a photo that arrives after
		// the view was rebound to another contact.
		if(contactIV!=null){
			contactIV.setTag(list.getContactId());
			
			final int headRes = getHeadRes(index);
			// The slot's default head is shown at once and stays if loading fails.
			contactIV.setImageResource(headRes );
			// 下载头像 并判断头像是否是默认头像，不是则显示下载的图片上
			ImageCallback callback = new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap,ImageView imageView, long tag) {
					if(imageBitmap != null && tag == ((Long) imageView.getTag()).longValue()){
						// The photo is drawn at alpha 70 with corner radius 8. A null bitmap falls
						// back to the default head; one for another contact is ignored.
						imageView.setImageBitmap(ImageUtil.toRoundCorner(ImageUtil.setAlpha(imageBitmap, 70), 8));
					}else if(tag == ((Long) imageView.getTag()).longValue()){
						imageView.setImageResource(headRes);
					}
				}
			};
			// The loader receives both the photo id and the contact id; the callback compares its
			// tag argument with the view's current tag.
			asyncImageLoader.loadContactPhoto(getActivity(), contactIV, list.getPhotoId(), list.getContactId(), callback);
		}
	}
	
	/**
	 * Maps slot index 0 to 7 to the same backgrounds the empty state uses; any other index yields
	 * 0.
	 */
	private int getBgSel(int index) {
		int res = 0;
		switch (index) {
		case 0:
			res = R.drawable.quick_contact_one_background;
			break;
		case 1:
			res = R.drawable.quick_contact_two_background;
			break;
		case 2:
			res = R.drawable.quick_contact_three_background;
			break;
		case 3:
			res = R.drawable.quick_contact_four_background;
			break;
		case 4:
			res = R.drawable.quick_contact_five_background;
			break;
		case 5:
			res = R.drawable.quick_contact_six_background;
			break;
		case 6:
			res = R.drawable.quick_contact_seven_background;
			break;
		case 7:
			res = R.drawable.quick_contact_eight_background;
			break;
		}
		return res;
	}
	
	/**
	 * Default head icon per slot, used before and instead of a loaded photo; indexes outside 0 to
	 * 7 yield 0.
	 */
	private int getHeadRes(int index) {
		int res = 0;
		switch (index) {
		case 0:
			res = R.drawable.new_home_add_contacts_icon_b;
			break;
		case 1:
			res = R.drawable.new_home_add_contacts_icon_d;
			break;
		case 2:
			res = R.drawable.new_home_add_contacts_icon_f;
			break;
		case 3:
			res = R.drawable.new_home_add_contacts_icon_h;
			break;
		case 4:
			res = R.drawable.new_home_add_contacts_icon_k;
			break;
		case 5:
			res = R.drawable.new_home_add_contacts_icon_m;
			break;
		case 6:
			res = R.drawable.new_home_add_contacts_icon_o;
			break;
		case 7:
			res = R.drawable.new_home_add_contacts_icon_q;
			break;
		}
		return res;
	}

	/**
	 * 监听器
	 *
	 */
	private class QuickOnClickListener implements View.OnClickListener {
		QuickdialModel model;

		public QuickOnClickListener(QuickdialModel mode) {
			this.model = mode;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Taps on a slot without a phone number do nothing.
			if (!TextUtils.isEmpty(model.getTelephone())) {
				Util.callPhone(getActivity(), model.getTelephone());
			}
		}

	}

	/**
	 * 长按监听事件
	 * 
	 *
	 */
	private class QuickOnLongClickListener implements View.OnLongClickListener {
		QuickdialModel model;
		/**
		 * Zero-based flat slot index; the delete path turns it into the one-based slot numeral.
		 */
		int position;

		public QuickOnLongClickListener(QuickdialModel mode, int p) {
			this.model = mode;
			position = p;
		}

		@Override
		public boolean onLongClick(View v) {
			// Contact id 0 marks an empty slot.
			if (model.getContactId() == 0) {
				// While the "laun_edit" preference is true the picker is not opened and the method
				// falls through to return false, leaving the long press unconsumed.
				boolean isLaunBusy = SPUtil.getInstance().getBoolean("laun_edit", false);
            	if(!isLaunBusy){
            		Intent contactIntent = new Intent(getActivity(),ContactActivity2.class);
            		Bundle bundle = new Bundle();
            		bundle.putInt("choiceMode", 1);
            		bundle.putInt("position_index", position);
            		bundle.putBoolean(IS_QUICK_CONTACT_SELECTION, true);
            		contactIntent.putExtras(bundle);
            		getActivity().startActivity(contactIntent);
            		return true;
            	}
			} else {
				if(mDialogBuilder==null){
					mDialogBuilder = new CustomDialog.Builder(getActivity());
				}
				LayoutInflater td = LayoutInflater.from(getActivity()); 
				// imageLayout is passed only to supply layout params; the menu view is not
				// attached to it.
				View menuView = td.inflate(R.layout.dialog_quick_dial_layout,imageLayout,false);
				menuView.findViewById(R.id.quick_dial_edit_item).setOnClickListener(
						new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mDialogBuilder.dismiss();
						// The flag is read again at click time, since it may have changed while
						// the dialog was open.
						boolean isLaunBusy = SPUtil.getInstance().getBoolean("laun_edit", false);
		            	if(!isLaunBusy){
		            		Intent contactIntent = new Intent(getActivity(),ContactActivity2.class);
		            		Bundle bundle = new Bundle();
		            		bundle.putInt("choiceMode", 1);
		            		bundle.putInt("position_index", position);
		            		bundle.putBoolean(IS_QUICK_CONTACT_SELECTION, true);
		            		contactIntent.putExtras(bundle);
		            		getActivity().startActivity(contactIntent);
		            	}
					}
				});
				
				menuView.findViewById(R.id.quick_dial_delete_item).setOnClickListener(
						new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mDialogBuilder.dismiss();
							// Slot numerals are one-based strings, so flat position 3 resets slot
							// "4"; the resulting table change reaches the observer, which sees
							// isDelete set.
							mQuickManager.resetByMunber((position + 1) + "");
							isDelete = true;
						}
					});
				
				mDialogBuilder.showDialogAndWidth(menuView, 200).show();
				return true;
			}

			return false;
		}

	}

	/**
	 * 条目的数据结构
	 * 
	 *
	 */
	private class QuickDoubleModel {
		/**
		 * One list row: firstModel is slot 2i and secondModel is slot 2i+1 for row i.
		 */
		public QuickDoubleModel() {
		}

		public QuickdialModel firstModel;
		public QuickdialModel secondModel;
	}

	/**
	 * 辅助类
	 * 
	 *
	 */
	private class QuickDialAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<QuickDoubleModel> mList;

		public QuickDialAdapter(Context context, ArrayList<QuickDoubleModel> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			// Counts rows, not slots: eight slots give four rows.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList != null ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			int[] Id;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quick_dial, parent, false);

				BlockLinearLayout itemLayout = (BlockLinearLayout) convertView.findViewById(R.id.item_quick_dial_ly);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams(); // 取控件当前的布局参数
				Rect frame = new Rect();        
				getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);        
				// The top of the visible display frame is taken as the status bar height.
				int statusBarHeight = frame.top; 
				// 每行高度为去掉状态栏后屏幕高度的四分之一
				linearParams.height = (DeviceInfo.getHeight(getActivity())-statusBarHeight-ImageUtil.dip2px(mContext, 2))/4;
				itemLayout.setLayoutParams(linearParams);
				viewHolder.mBlockLinearLayout = (BlockLinearLayout) convertView.findViewById(R.id.item_quick_dial_ly);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			QuickDoubleModel dm = mList.get(position);
			BlockLinearLayout ly = viewHolder.mBlockLinearLayout;
			// Row 2 holds flat slots 4 and 5.
			Id = new int[] { position * 2, position * 2 + 1 };
			// New listeners are attached on every bind, so a recycled row always acts on its
			// current models.
			ly.setFirstListener(Id[0], new QuickOnClickListener(dm.firstModel),
					new QuickOnLongClickListener(dm.firstModel, Id[0]));
			ly.setSecondListener(Id[1], new QuickOnClickListener(dm.secondModel),
					new QuickOnLongClickListener(dm.secondModel, Id[1]));
			setData(Id[0], dm.firstModel, ly);
			setData(Id[1], dm.secondModel, ly);
			return convertView;
		}

		private class ViewHolder {
			BlockLinearLayout mBlockLinearLayout;
		}
	}

	/**
	 * Pairs slots in order; with an odd count the last slot is dropped, so ten slots give five
	 * rows and nine give four.
	 */
	private void singleList2DoubleList(ArrayList<QuickdialModel> singleList, ArrayList<QuickDoubleModel> doubleList) {
		QuickDoubleModel dm;
		for (int i = 0; i < singleList.size() / 2; i++) {
			dm = new QuickDoubleModel();
			dm.firstModel = singleList.get(i * 2);
			dm.secondModel = singleList.get(i * 2 + 1);
			doubleList.add(dm);
		}
	}

	/**
	 * 监听快捷联系人数据库变化
	 */
	ContentObserver mQuickContactCob = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			ArrayList<QuickdialModel> list = mQuickManager.queryQuickList();
			// When every slot has a contact (also true for an empty list), two empty slots are
			// appended, numbered from the current in-memory size: eight slots add "9" and "10".
			// That insert fires onChange again, which then takes the else branch.
			if (isFull(list)) {
				int len = mQuickSingleList.size();
				ArrayList<QuickdialModel> fragmentSingleList = new ArrayList<QuickdialModel>();
				for(int i=len;i<len+2;i++){
					QuickdialModel quickModel = new QuickdialModel();
					quickModel.setNumeral((i+1)+"");
					fragmentSingleList.add(quickModel);
				}
				mQuickManager.insertQuickList(fragmentSingleList);
			} else {
				int len = list.size();
				// Shrinks only after a delete, only above eight slots, and only when the last two
				// slots are empty; len > 8 is checked first, so ifButtomEmpty always sees at least
				// two entries.
				if (isDelete && len > 8 && ifButtomEmpty(list)) {
					isDelete = false;
					// With ten slots this passes 10 and then 9.
					mQuickManager.deleteByNumber(len - 0);
					mQuickManager.deleteByNumber(len - 1);
				}
			}
			// Runs after every change, including the passes that add or remove slots.
			refreshData();
		};
	};

	/**
	 * Counts slots whose contact id is non-zero and compares the count with the list size.
	 */
	private boolean isFull(ArrayList<QuickdialModel> list) {
		int count = 0;
		for (QuickdialModel quickdialModel : list) {
			if (quickdialModel.getContactId() != 0) {
				count++;
			}
		}

		return count == list.size();
	}

	/**
	 * Inspects only the last two entries and expects the list to hold at least two.
	 */
	private boolean ifButtomEmpty(ArrayList<QuickdialModel> list) {
		int len = list.size();
		for (int i = 1; i < 3; i++) {
			QuickdialModel md = list.get(len - i);
			if (md.getContactId() != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_QUICK_CONTACT:
			refreshData();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate so the observer stops reloading after the fragment
		// is destroyed.
		getActivity().getContentResolver().unregisterContentObserver(mQuickContactCob);
		super.onDestroy();
	}
}
