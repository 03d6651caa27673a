/*
 * Builds a new family chat group from the user's friend list. The list shows the signed-in user as
 * a fixed, always-checked first row, followed by friends. Tapping a friend row toggles that friend
 * in the adapter's selection. That rebuilds the horizontal avatar strip (the user first, then the
 * chosen friends), and the checkbox listener updates the member count. The right title button
 * checks the name, the selection, the user's existing group count and the network, then posts a
 * create request listing only the chosen friends. The handler's case 38 stores the GroupModel it
 * receives locally and closes the screen.
 */
package com.ixvera.launchersub.app.family.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.GroupMemberModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.app.family.model.LoginModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.framework.protocol.req.ReqCreateGroup;
import com.ixvera.launchersub.ui.view.CircleImageView;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.AppUtil;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群List
 * <p>可以一次性的获取所有好友信息，然后设置到UI里面</P>
 */
public class GroupTalkCreateActivity extends BaseActivity{

	private ListView mGroupLv;
	private GroupManager mGroupManager;
	private EditText mGroupName;
	private TextView mGroupMemAmount;
	private HxHeadControll mHeadControll;
	private LinearLayout mGroupMemLayout;
	private FriendsManager mFriendsManager;
	private HorizontalScrollView mGroupMemHorizontalScrollView;
	/**
	 * Holds both selection lists. The row click handler, the strip builder and the submit checks
	 * all read it.
	 */
	private MemAdapter adapter;
	
	//房间名称
	private String groupName;
	
	@Override
	public void handleStateSendMessage(Message msg) {
		switch(msg.what){
		case 38:
			// 创建群成功
			GroupModel groupModel = (GroupModel) msg.obj;
			// The received GroupModel is saved through a fresh GroupManager, so the group exists
			// locally before the screen closes.
			GroupManager manager = new GroupManager();
			manager.insertGroup(groupModel);
			showToast("群创建成功");
			finish();
			break;
		case 297:
			//用来滚动横向滚动控件
			LogUtil.i("sys.out", mGroupMemHorizontalScrollView.getRight()+"");
			// setGroupMemLayout queues this once per avatar it adds. Scrolling to the right end
			// keeps the newest member visible.
			mGroupMemHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_talk_create_layout);
		// The order matters: initData and setListener use the views found here, and the item-click
		// handler reads the adapter that initData creates.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		mHeadControll = (HxHeadControll) findViewById(R.id.group_talk_create_head_ly);
		mGroupMemLayout = (LinearLayout) findViewById(R.id.create_group_mem_layout);
		mGroupName = (EditText) findViewById(R.id.group_name_et);
		mGroupMemAmount = (TextView) findViewById(R.id.group_amount_tv);
		mGroupLv = (ListView) findViewById(R.id.group_talk_lv);
		mGroupMemHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.create_group_mem_sv);
	}

	private void initData() {
		LoginModel login = KnowApp.getLoginModel();
		mGroupManager = new GroupManager();
		mHeadControll.setCenterTitle("创建群");
		mHeadControll.setRight(this, "完成 ");
		mGroupName.setText("家庭");
		// Puts the cursor after the two characters of the default name, so typing appends to it.
		mGroupName.setSelection(2);
		
		mFriendsManager = new FriendsManager();
		//查询好友列表，自己放在第一位
		ArrayList<FriendModel> friendList = mFriendsManager.queryFriendList(4);
		FriendModel userModel = new FriendModel();
		userModel.setShipName(login.getUsername());
		userModel.setPhone(login.getPhone());
		// The user is inserted as row 0 with only a name and phone. Friend rows therefore start at
		// index 1, and every position-0 check in this class refers to the user.
		friendList.add(0, userModel);
		adapter = new MemAdapter(friendList);
		mGroupLv.setAdapter(adapter);
		
		// Draws the strip once so the user's own avatar shows before any friend is chosen.
		setGroupMemLayout();
		
	}

	private void setListener() {
		mHeadControll.setLeft(this);
		mGroupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the user and cannot be toggled.
				if(position!=0){
					GroupViewHolder holder = (GroupViewHolder)view.getTag();
					// Membership is tested on the friend object, not the row. The limit counts the
					// user: with 19 friends already chosen, 19 > 18 rejects another one, so the
					// group stays at 20 including the user.
					if(!adapter.mSelectList.contains(adapter.list.get(position))){
						//上限20人
						if(adapter.mSelectList.size()>18){
							showToast("群成员限制最多20人");
							return;
							
						}
						adapter.mSelectList.add(adapter.list.get(position));
						// Checking the box fires the adapter's change listener, which records the
						// position in checkPosition and refreshes the count text. This pairing is
						// what keeps mSelectList and checkPosition in step.
						holder.mMemberCheck.setChecked(true);
					}else{
						adapter.mSelectList.remove(adapter.list.get(position));
						holder.mMemberCheck.setChecked(false);
					}
					// Rebuilds the strip from the updated selection.
					setGroupMemLayout();
				}
			}
		});
	}
	
	/**
	 * 设置群成员选择列表UI
	 */
	private void setGroupMemLayout() {
		// The whole strip is rebuilt on every call rather than patched, so it always mirrors the
		// current selection.
		mGroupMemLayout.removeAllViews();
		LoginModel login =KnowApp.getLoginModel();
		
		//加上自己
		FriendModel mem = new FriendModel();
		// A fresh model carrying the login head icon leads the strip. It is separate from the
		// row-0 model in the list, which has no icon set.
		mem.setShipName(login.getUsername());
		mem.setHeadIcon(login.getHeadIcon());
		List<FriendModel> selList = new ArrayList<FriendModel>();
		selList.add(mem);
		selList.addAll(adapter.getSelectList());
		
		//存放群成员头像的Layout
		if(selList!=null){
			final int size = selList.size();
			for (int i = 0; i < size;i++) {//每个Item宽度
				android.widget.LinearLayout.LayoutParams linParams = new android.widget.LinearLayout.LayoutParams( 
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT 
						, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				// Each cell is a fixed 75 dp square; these values replace the MATCH_PARENT sizes
				// given to the constructor.
				linParams.width = ImageUtil.dip2px(GroupTalkCreateActivity.this, 75);
				linParams.height = ImageUtil.dip2px(GroupTalkCreateActivity.this, 75);
				linParams.weight = 1;
				final FriendModel memberModel = selList.get(i);
				
				RelativeLayout headLayout = new RelativeLayout(GroupTalkCreateActivity.this);
				RelativeLayout.LayoutParams headIVParams = new RelativeLayout.LayoutParams(ImageUtil.dip2px(GroupTalkCreateActivity.this, 50), ImageUtil.dip2px(GroupTalkCreateActivity.this, 50));
				headIVParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				CircleImageView headIV = new CircleImageView(GroupTalkCreateActivity.this);
				headIV.setTag(i);
				// Ids start at 1, and the BELOW rule uses this id to place the name under the
				// avatar. Each id only has to be unique inside its own cell.
				headIV.setId(i+1);
				headIV.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
				// The loader gets the cell index as its tag. The callback shows the bitmap, or
				// falls back to the default icon when none arrives.
				NewImageLoader.getInstance().loadImage(headIV, memberModel.getHeadIcon(), i, new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
							long imageTag) {
						if(imageBitmap!=null){
							imageView.setImageBitmap(imageBitmap);
						}else{
							imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
						}
						
					}
				});
				// Avatar taps are routed to this activity's onClick.
				headIV.setOnClickListener(this);
				headLayout.addView(headIV, headIVParams);
				//头像Title的layout params
				RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				nameParams.addRule(RelativeLayout.BELOW,i+1);
				TextView mNameTV = new TextView(GroupTalkCreateActivity.this);
				
				mNameTV.setGravity(Gravity.CENTER_HORIZONTAL);
				mNameTV.setText(memberModel.getShipName());
				headLayout.addView(mNameTV, nameParams);
				
				mGroupMemLayout.addView(headLayout, linParams);
				
				// The scroll is queued on the handler instead of run here, so it happens after
				// this method returns. One message is sent per cell.
				getHandler().sendEmptyMessage(297);
				
			}
			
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
			//获取房间名称
			
			groupName = mGroupName.getText().toString();
			// Empty and whitespace-only names get separate messages, and the name is sent
			// untrimmed.
			if(TextUtils.isEmpty(groupName)){
				showToast("群名字不能为空");
				return;
			}else if(groupName.trim().equals("")){
				showToast("群名字输入有误 ");
				return;
			}
			// The selection never includes the user, so at least one friend must be chosen.
			List<FriendModel> list = adapter.getSelectList();
			//判断群成员个数，如果没有人，则不能创建群
			if(list.size() == 0){
				showToast("请选择群员");
				return ;
			}
			//查询我创建的群数量
			ArrayList<GroupModel> listGroupModels = mGroupManager.queryAllGroup();
			List<GroupModel> selfGroups = new ArrayList<GroupModel>();
			for (int i = 0; i < listGroupModels.size(); i++) {
				// Counts groups in local storage whose creator equals the user's member code.
				if (Integer.valueOf(listGroupModels.get(i).getCreator()).intValue() ==  KnowApp.getLoginModel().getMemCode()) {
					selfGroups.add(listGroupModels.get(i));
				}
			}
			// Up to 14 owned groups allow one more; at 15 the request is refused.
			if (selfGroups.size() > 14) {
				showToast("您创建的群已经到达15个了哦");
				return;
			}
			//判断网络是否连好，连好网络才能创建群
			boolean isNetwork = AppUtil.isConnectInternet(this);
			if(isNetwork){
				// The progress bar appears only once a request is actually going to be posted.
				showBar();
				ArrayList<GroupMemberModel> groupMemberModels = new ArrayList<GroupMemberModel>();
				// Only chosen friends are listed; the user is not added as a member here.
				for(int i = 0; i < list.size(); i++){
					// 单个好友相关信息
					FriendModel friendModel = list.get(i);
					GroupMemberModel groupMemberModel = new GroupMemberModel();
					groupMemberModel.setMemCode(friendModel.getShipMemId());
					groupMemberModel.setName(friendModel.getShipName());
					groupMemberModel.setHeadIcon(friendModel.getHeadIcon());
					groupMemberModel.setPhone(friendModel.getPhone());
					groupMemberModel.setReceive(1);
					groupMemberModels.add(groupMemberModel);
				}
				ReqCreateGroup reqCreateGroup = new ReqCreateGroup(this);
				reqCreateGroup.setMemberList(groupMemberModels);
				// Posts the request with GroupModel as the expected response type and this
				// activity as the callback target.
				requestPost(reqCreateGroup.obtainEntity("", groupName) , GroupModel.class, this);
			}else{
				showToast("请连接网络");
			}
			break;
		}
	}
	
	
	
	/**
     * adapter.
     */
    public class MemAdapter extends BaseAdapter {
        //好友列表
        private List<FriendModel> list;
        /**
         * Positions whose checkbox is checked, including 0 for the user once row 0 is bound. Its
         * size is the count shown in mGroupMemAmount, and it restores checkbox state on recycled
         * rows.
         */
        private List<Integer> checkPosition;
        /**
         * Friends chosen by the user, in the order chosen. It feeds the avatar strip and the
         * create request.
         */
        private List<FriendModel> mSelectList;
        
        /**
         * @return the selectList
         */
        public List<FriendModel> getSelectList() {
        	return mSelectList;
        }
		/**
         * 一次性查询所有的好友信息
         * @param list 好友列表
         */
        public MemAdapter(List<FriendModel> list) {
        	this.list = list;
        	mSelectList = new ArrayList<FriendModel>();
        	checkPosition = new ArrayList<Integer>();
        }
         
        /**
         * Replaces the rows but clears neither selection list and does not notify the list view.
         */
        public void setFriendsList(ArrayList<FriendModel> friendList) {
        	this.list = friendList;
        }
         
        @Override
        public int getCount() {
            return list.size();
        }
     
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
     
        @Override
        public long getItemId(int position) {
            return position;
        }
     
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           
        	FriendModel friendModel = list.get(position);
        	GroupViewHolder holder;
            // Rows are inflated once and then reused. The holder stored as the view's tag saves
            // repeated view lookups.
            if (convertView == null) {
            	convertView = LayoutInflater.from(GroupTalkCreateActivity.this).inflate(R.layout.item_group_talk_create_layout, parent, false);
				holder = new GroupViewHolder();
				//单个群成员选择
				holder.mMemberCheck = (CheckBox) convertView.findViewById(R.id.member_cb);
				//群成员名字
				holder.mMemberName = (TextView) convertView.findViewById(R.id.member_name_tv);
				//群成员电话号码
				holder.mMemberPhone = (TextView) convertView.findViewById(R.id.member_phone_tv);
				//群成员头像
				holder.mMemberHead = (CircleImageView) convertView.findViewById(R.id.member_iv);
				convertView.setTag(holder);
            } else {
            	holder = (GroupViewHolder) convertView.getTag();
            }
            setData(friendModel, holder,position);
     
            return convertView;
        }
     
    	private void setData(final FriendModel friendModel, final GroupViewHolder holder,final int position) {
    		
    		holder.mMemberName.setText(friendModel.getShipName());
    		holder.mMemberPhone.setText(friendModel.getPhone());
    		holder.mMemberHead.setTag(friendModel.getId());
    		String photoUrlString = friendModel.getHeadIcon();
    		holder.mMemberHead.setTag(friendModel.getId());
    		// The default icon is set first, so a recycled row does not keep the previous friend's
    		// picture while the new one loads.
    		holder.mMemberHead.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
    		NewImageLoader.getInstance().loadImage(holder.mMemberHead, photoUrlString, friendModel.getId(), new ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
						long imageTag) {
					// The tag is compared with the view's current tag so that a recycled row whose
					// load finishes late does not show or reset another friend's avatar.
					if(imageBitmap!=null && imageTag == (Integer) imageView.getTag()){
						imageView.setImageBitmap(imageBitmap);
					}else if(imageTag == (Integer) imageView.getTag()){
						imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
					}
					
				}
			});

    		// The position tag is updated before setChecked below. Any listener left over from the
    		// view's previous row therefore records this row's position. Because the checked state
    		// is read from checkPosition, that listener's add or remove leaves the list unchanged.
    		holder.mMemberCheck.setTag(position);
    		if(position!=0){
    			if(checkPosition!=null){
        			holder.mMemberCheck.setChecked(checkPosition.contains(position)?true:false);
        		}else{
        			holder.mMemberCheck.setChecked(false);
        		}
        		
        		holder.mMemberCheck.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				if(position!=0){
        						if(!mSelectList.contains(list.get(position))){
        							mSelectList.add(friendModel);
        							holder.mMemberCheck.setChecked(true);
        						}else{
        							mSelectList.remove(list.get(position));
        							holder.mMemberCheck.setChecked(false);
        						}
        				}else{
        					holder.mMemberCheck.setChecked(true);
        				}
        			}
        			
        		});
        		// setOnClickListener made the box clickable, and this turns that off. Taps then
        		// reach the row, so toggling goes through the list's item-click handler.
        		holder.mMemberCheck.setClickable(false);
        		// Keeps checkPosition in step with the box and rewrites the count. For example,
        		// the user plus two friends shows 选择成员数(3).
        		holder.mMemberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        			
        			@Override
        			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        				LogUtil.d("sys.out","oCheck:"+isChecked);
        				if(isChecked){
        					if(checkPosition.contains(holder.mMemberCheck.getTag()) == false){
        						checkPosition.add((Integer) holder.mMemberCheck.getTag());
        					}
        				}else{
        					if(checkPosition.contains(holder.mMemberCheck.getTag())){
        						checkPosition.remove((Integer) holder.mMemberCheck.getTag());
        					}
        				}
        				mGroupMemAmount.setText(String.format("选择成员数(%d)", checkPosition.size()));
        			}
        		});
    		}else{
    			// The user's row is always checked and locked. Position 0 is recorded once so the
    			// count includes the user.
    			holder.mMemberCheck.setChecked(true);
    			holder.mMemberCheck.setClickable(false);
    			if(!checkPosition.contains(0)){
    				checkPosition.add(0);
    			}
    			
    		}
    		
		}
    }
    /**
     * ViewHolder标签类，用于快速显示数据
     */
     
    private static final class GroupViewHolder {
        
    	public CheckBox mMemberCheck;
    	public TextView mMemberName;
    	public TextView mMemberPhone;
    	public CircleImageView mMemberHead;
    }
    
}
