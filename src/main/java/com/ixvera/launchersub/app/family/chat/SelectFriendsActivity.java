/*
 * Lets the user pick friends from a locally queried friend list, or in view mode pick a single
 * friend, and returns the choice to the caller as an activity result. onCreate reads the already
 * chosen list, the friend type filter and the mode from the intent. initData then queries
 * FriendsManager, drops current group members when the intent marks a group operation, and binds
 * SelectFriendsAdapter. The adapter and the activity share one selection list: row taps add or
 * remove entries in it, and the ensure button returns that same list. In view mode a row tap
 * returns one FriendModel straight away.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 选择好友
 */
public class SelectFriendsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key used in both directions. On input it carries the already selected ArrayList. On
     * output it carries either the chosen ArrayList (select mode) or a single FriendModel (view
     * mode).
     */
    public static final String SELECT_FRIENDS_KEY = "select_friends_key";
    /**
     * Boolean extra; when it is absent, onCreate treats the screen as select mode (true).
     */
    public static final String SELECT_MODEL = "select_model";
    /**
     * 筛选好友类型,参见FriendManager
     */
    public static final String SELECT_FRIENDS_TYPE = "select_friends_type";
    /**
     * 筛选好友类型：普通好友
     */
    private int selectedType;
    /**
     * 头部控件
     */
    private HeadControll mHeadControll;
    /**
     * 好友列表
     */
    private ListView mSelectLV;
    /**
     * 选择好友适配器对象
     */
    private SelectFriendsAdapter mAdapter;
    /**
     * 确定按钮
     */
    private Button mEnsureBtn;
    /**
     * true选择好友.fasle查看好友
     */
    private boolean mIsCheck;

    /**
     * @param savedInstanceState 保存的对象
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable object = getIntent().getSerializableExtra(SELECT_FRIENDS_KEY);
        ArrayList<FriendModel> selList;
        // A missing extra gives an empty selection, so the adapter's contains checks always have a
        // list to work on.
        if (object != null) {
            selList = (ArrayList<FriendModel>) object;
        } else {
            selList = new ArrayList<FriendModel>();
        }
        // Falls back to 6 when the caller passes no filter; the value goes unchanged to
        // FriendsManager.queryFriendList.
        selectedType = getIntent().getIntExtra(SELECT_FRIENDS_TYPE, 6);
        mIsCheck = getIntent().getBooleanExtra(SELECT_MODEL, true);
        setContentView(R.layout.activity_find_friends_layout);
        mHeadControll = (HeadControll) findViewById(R.id.select_friends_head_ly);
        mSelectLV = (ListView) findViewById(R.id.select_friends_lv);
        mEnsureBtn = (Button) findViewById(R.id.select_friends_ensure_btn);
        // View mode has nothing to confirm, so the bottom button is relabelled as a return button;
        // onClick just finishes in that mode.
        if (!mIsCheck) {
            mEnsureBtn.setText("返回");
        }
        mHeadControll.setCenterTitle("选择好友");
        mHeadControll.setLeftBtnClickAndIcon(this, 0);
        mEnsureBtn.setOnClickListener(this);
        // Runs after the views are looked up because initData attaches the adapter to mSelectLV.
        initData(selList);
    }

    /**
     * 初始化数据
     *
     * @param selectList 已经选择的好友
     */
    private void initData(ArrayList<FriendModel> selectList) {
        FriendsManager friendsManager = new FriendsManager();
        ArrayList<FriendModel> list = friendsManager.queryFriendList(selectedType);
        // group_operate equal to 1 means members are being added to an existing group.
        // selected_friend_list then holds the codes of current members, and they are removed from
        // the choices so they cannot be picked again.
        int type = getIntent().getExtras().getInt("group_operate");
        if (type == 1) {
            int[] selectedFriend = getIntent().getExtras().getIntArray("selected_friend_list");

            // 去掉已在群组中的好友
            HashMap<String, FriendModel> fm = new HashMap<>();
            for (int i = 0; i < selectedFriend.length; i++) {
                // Each code is looked up on its own and the first value of the returned map is
                // removed from list; a code with no match leaves the list unchanged.
                fm = friendsManager.queryFriendListByCode(String.valueOf(selectedFriend[i]));
                if (fm.values().toArray() != null && fm.values().toArray().length > 0) {
                    list.remove(fm.values().toArray()[0]);
                }
            }
        }
        mAdapter = new SelectFriendsAdapter(this, list, mIsCheck);
        // Must be set before setAdapter, because getView calls contains on the selection list as
        // soon as rows are drawn.
        mAdapter.setSelectList(selectList);
        mSelectLV.setAdapter(mAdapter);
    }

    /**
     * @param v 确定按钮或标题栏左侧按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_friends_ensure_btn:
                if (mIsCheck) {
                    // This is the same list instance the rows have been changing, so it holds
                    // every toggle made on screen.
                    ArrayList<FriendModel> selectList = mAdapter.getSelectList();
                    Intent intent = new Intent();
                    intent.putExtra(SELECT_FRIENDS_KEY, selectList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            // Left header button, wired to this listener by setLeftBtnClickAndIcon; leaving this
            // way sets no result.
            case R.id.title_left_btn:
                finish();
                break;
        }
    }

    /**
     * 选择好友列表适配器
     */
    class SelectFriendsAdapter extends BaseAdapter {
        /**
         * 是列表之前的数据
         */
        private ArrayList<FriendModel> result = null;
        /**
         * 选择列表之后的数据
         */
        private ArrayList<FriendModel> selectList = null;
        /**
         * 上下文
         */
        private Context context;
        /**
         * flase,查看好友.true选择好友
         */
        private boolean isCheck = false;

        /**
         * result supplies the rows; selectList must be given through setSelectList before the list
         * is shown.
         */
        public SelectFriendsAdapter(Context context, ArrayList<FriendModel> result, boolean isCheck) {
            this.context = context;
            this.result = result;
            this.isCheck = isCheck;
        }

        public void setSelectList(ArrayList<FriendModel> selectList) {
            this.selectList = selectList;
        }

        public ArrayList<FriendModel> getSelectList() {
            return selectList;
        }

        public ArrayList<FriendModel> getResult() {
            return result;
        }

        public void setResult(ArrayList<FriendModel> result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            int size = 0;
            // A null or empty result gives zero rows, so getItem is not reached for it.
            if (result != null && !result.isEmpty()) {
                size = result.size();
            }
            return size;
        }

        @Override
        public FriendModel getItem(int position) {
            return result.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FriendModel friendModel = getItem(position);
            ViewHolder holder = null;
            // A new row inflates the layout once and caches its child views in the tag; a recycled
            // row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.select_friends_item_layout, null, false);
                holder.headIV = (ImageView) convertView.findViewById(R.id.select_friend_photo);
                holder.nameTv = (TextView) convertView.findViewById(R.id.select_friend_name_tv);
                holder.selectChk = (CheckBox) convertView.findViewById(R.id.select_friend_chk);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (isCheck) {
                holder.selectChk.setVisibility(View.VISIBLE);
            } else {
                holder.selectChk.setVisibility(View.GONE);
            }
            // The check state is set on every bind because a recycled row may still show the
            // previous friend's state.
            if (selectList.contains(friendModel)) {
                holder.selectChk.setChecked(true);
            } else {
                holder.selectChk.setChecked(false);
            }
            holder.nameTv.setText(friendModel.getShipName());
            // The placeholder is shown first and the view is tagged with the friend's id, so the
            // async callback can tell whether the row still belongs to this friend.
            holder.headIV.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
            holder.headIV.setTag(friendModel.getId());
            ImageLoader.getInstance().loaderImage(holder.headIV, friendModel.getHeadIcon(), friendModel.getId(), new ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id) {
                    // The result is applied only while the tag still equals the requested id. For
                    // example, if the row was rebound from friend 7 to friend 9 before friend 7's
                    // icon arrived, the tag is 9 and the late bitmap is dropped. A null bitmap for
                    // a matching row restores the placeholder.
                    if (imageBitmap != null && (Integer) imageView.getTag() == id) {
                        imageView.setImageBitmap(ImageUtil.toRoundCorner(imageBitmap, 8));
                    } else if ((Integer) imageView.getTag() == id) {
                        imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
                    }
                }
            });
            final ViewHolder holder1 = holder;
            holder.selectChk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectList.contains(friendModel)) {
                        selectList.add(friendModel);
                        holder1.selectChk.setChecked(true);
                    } else {
                        selectList.remove(friendModel);
                        holder1.selectChk.setChecked(false);
                    }
                }
            });
            // Must come after setOnClickListener, because setting a click listener makes a view
            // clickable again. With the checkbox not clickable, taps reach the row listener below,
            // which handles toggling and the group limit.
            holder.selectChk.setClickable(false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCheck) {
                        if (!selectList.contains(friendModel)) {

                            int type = getIntent().getExtras().getInt("group_operate");
                            if (type == 1) {
                                int[] selectedFriend = getIntent().getExtras().getIntArray("selected_friend_list");
                                // Existing members plus the current selection may not exceed 20.
                                // With 5 members and 14 selected, 19 is not over 19, so a
                                // fifteenth pick is allowed, giving 20. With 15 selected, 20 > 19
                                // blocks the pick and shows a toast.
                                if ((selectList.size() + selectedFriend.length) > 19) {
                                    showToast("群组人数限制最多20人");
                                    return;
                                }
                            }
                            holder1.selectChk.setChecked(true);
                            selectList.add(friendModel);
                        } else {
                            holder1.selectChk.setChecked(false);
                            selectList.remove(friendModel);
                        }
                    } else {
                        // In view mode a row tap ends the screen at once and returns only the
                        // tapped FriendModel, not a list.
                        Intent intent = new Intent();
                        intent.putExtra(SELECT_FRIENDS_KEY, friendModel);
                        SelectFriendsActivity.this.setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return convertView;
        }

        /**
         * 列表项控件缓存
         */
        final class ViewHolder {
            CheckBox selectChk; // chek 是否选中
            ImageView headIV; // head view
            TextView nameTv;
        }
    }
}
