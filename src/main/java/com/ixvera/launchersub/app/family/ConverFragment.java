/*
 * Shows the conversation list under a header with entries for friends, family groups and contact
 * matching, and lets the user open, pin or delete conversations. initData copies ConverManager's
 * rows into mConverList, which the ConverAdapter shares, then posts message 297 or 304 to show or
 * hide the empty-list text. The list reloads from onCreateView, from a ContentObserver on
 * HXUriField.CONVER_URI (registered in onCreate, removed in onDestroy) and from CONVER_REFRESH
 * messages. The contact-match header starts UpLoadContactManager with this fragment's handler.
 * Message 1037 then posts the contacts with the host activity as the response callback.
 */
package com.ixvera.launchersub.app.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.adapter.ConverAdapter;
import com.ixvera.launchersub.app.family.chat.ChatActivity;
import com.ixvera.launchersub.app.family.chat.ChatBaseActivity;
import com.ixvera.launchersub.app.family.chat.FriendListActivity;
import com.ixvera.launchersub.app.family.chat.GroupListActivity;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.base.BaseFragmentActivity;
import com.ixvera.launchersub.framework.db.HXUriField;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.manager.UpLoadContactManager;
import com.ixvera.launchersub.framework.protocol.model.UpLoadContact;
import com.ixvera.launchersub.framework.protocol.req.ReqUploadContact;
import com.ixvera.launchersub.ui.view.MidDialogView;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;

public class ConverFragment extends BaseFragment {
    /**
     * Message code for reloading the conversation list. HxTabActivity forwards it to this
     * fragment's handler.
     */
    public static final int CONVER_REFRESH = 0x1208;
    private ListView mConverListView;
    private View mHeadView;
    private View mFriendsLayout;
    private View mFamilyGroupLayout;
    private View mContactMatchLayout;

    private BaseFragmentActivity mTabActivity;
    private FriendsManager mFriendsManager;
    private GroupManager mGroupManager;

    private ArrayList<ConverModel> mConverList = new ArrayList<>();
    private ConverAdapter mConverAdapter;

    private ConverManager mConverManager;

    /**
     * The Handler is created together with the fragment, so onChange and its initData call run on
     * that thread's looper each time data under CONVER_URI changes.
     */
    ContentObserver mConverCob = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.d("sys.out", "mPhotosCob");
            initData();
        }
    };
    private View rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseFragmentActivity or this cast throws. It is later used for the
        // content resolver, the progress bar and network requests.
        mTabActivity = (BaseFragmentActivity) getActivity();
        mFriendsManager = new FriendsManager();
        mGroupManager = new GroupManager();
        mConverManager = new ConverManager();
        // Descendant notifications are on, so a change to any URI below CONVER_URI also triggers a
        // reload.
        mTabActivity.getContentResolver().registerContentObserver(HXUriField.CONVER_URI, true, mConverCob);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_chat_layout, container, false);
        mConverListView = (ListView) rootLayout.findViewById(R.id.conversation_lv);
        mHeadView = getActivity().getLayoutInflater().inflate(R.layout.chat_head_layout, null, false);
        mFriendsLayout = mHeadView.findViewById(R.id.friends_layout);
        mFriendsLayout.setOnClickListener(this);
        mFamilyGroupLayout = mHeadView.findViewById(R.id.family_group_layout);
        mFamilyGroupLayout.setOnClickListener(this);
        mContactMatchLayout = mHeadView.findViewById(R.id.contact_match_layout);
        mContactMatchLayout.setOnClickListener(this);
        // The header is added before initData sets the adapter, which older platform versions
        // require. It takes list position 0 and shifts every conversation down by one.
        mConverListView.addHeaderView(mHeadView);
        setListener();
        initData();

        return rootLayout;
    }


    private void setListener() {
        mConverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position p is adapter item p - 1. Tapping
                // position 3 opens adapter item 2.
                if (position >= 1) {
                    Intent intent = new Intent(mTabActivity, ChatActivity.class);
                    ConverModel converModel = mConverAdapter.getItem(position - 1);
                    // Any type other than TYPE_PERSION opens the chat as a group.
                    if (converModel.getType() == ChatBaseActivity.TYPE_PERSION)
                        intent.putExtra("intent_target", ChatBaseActivity.TYPE_PERSION);
                    else
                        intent.putExtra("intent_target", ChatBaseActivity.TYPE_GROUP);

                    intent.putExtra("intent_model_id", converModel.getgId());
                    mTabActivity.startActivity(intent);
                }
            }
        });

        mConverListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the header returns false and is not consumed. On a conversation
                // it opens the pin and delete dialog.
                if (position < 1) {
                    return false;
                } else {
                    ConverModel converModel = mConverAdapter.getItem(position - 1);
                    showSendDialog(converModel, mTabActivity);
                }
                return true;
            }
        });
    }

    private void initData() {
        ArrayList<ConverModel> tempList = mConverManager.queryAllConver();
        // The list is cleared and refilled instead of replaced, so the adapter holding it sees the
        // new rows. A null or empty query leaves it empty.
        mConverList.clear();
        if (tempList != null && !tempList.isEmpty()) {
            mConverList.addAll(tempList);
        }

        if (mConverAdapter == null) {
            mConverAdapter = new ConverAdapter(getActivity(), mConverList);
            mConverListView.setAdapter(mConverAdapter);
        } else {
            mConverAdapter.setConverList(mConverList);
            mConverAdapter.notifyDataSetChanged();
            // onCreateView builds a new ListView each time while the adapter lives on, so a
            // recreated view has no adapter yet and is given the existing one here.
            if (mConverListView.getAdapter() == null) {
                mConverListView.setAdapter(mConverAdapter);
            }
        }

        // The empty text is updated through the handler as message 297 or 304, not directly here.
        if (mConverList.size() == 0) {
            getmHandler().sendEmptyMessage(297);
        } else {
            getmHandler().sendEmptyMessage(304);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 297:
                TextView emptyTextView = (TextView) rootLayout.findViewById(R.id.conversation_span_text_view);
                // Places the empty text in the middle of the space between the header's bottom and
                // the list's bottom, allowing 55dp for it. With the list bottom at 1000px, the
                // header bottom at 200px and 55dp equal to 110px, the margin is (1000 - 200 - 110)
                // / 2 + 200 = 545.
                int margin = (mConverListView.getBottom() - mHeadView.getBottom() - ImageUtil.dip2px(mTabActivity, 55.0F)) / 2 + mHeadView.getBottom();
                emptyTextView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
                params.topMargin = margin;
                emptyTextView.setLayoutParams(params);
                break;
            case 304:
                rootLayout.findViewById(R.id.conversation_span_text_view).setVisibility(View.GONE);
                break;
            case 1037:
                //上传通讯录处理
                if (msg.obj != null) {
                    // msg.obj is cast without a check to the list of contacts to upload.
                    ArrayList<UpLoadContact> upLoadList = (ArrayList<UpLoadContact>) msg.obj;
                    ReqUploadContact reqUploadContact = new ReqUploadContact(mTabActivity);
                    reqUploadContact.setContactsList(upLoadList);
                    // HxTabActivity hides this progress bar under code 7, both in
                    // handleStateSendMessage and in onFailureUI.
                    mTabActivity.showBar();
                    // The response is parsed as a list of FriendModel and delivered to the host
                    // activity, not to this fragment.
                    mTabActivity.requestPost(reqUploadContact.obtainEntity(), new TypeToken<ArrayList<FriendModel>>() {
                    }.getType(), mTabActivity);
                }
                break;

            case CONVER_REFRESH:
                initData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Header clicks arrive here because the three header layouts use this fragment as their
        // click listener.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.friends_layout:
                mActivity.startActivity(new Intent(mActivity, FriendListActivity.class));
                break;
            case R.id.family_group_layout:
                mActivity.startActivity(new Intent(mActivity, GroupListActivity.class));
                break;
            case R.id.contact_match_layout:
                UpLoadContactManager upContact = new UpLoadContactManager(KnowApp.getContext());
                // The fragment's handler goes to uploadContacts. Case 1037 above expects the
                // contact list in msg.obj.
                upContact.uploadContacts(mHandler);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the observer stops calling initData once the
        // fragment is destroyed.
        mTabActivity.getContentResolver().unregisterContentObserver(mConverCob);
        super.onDestroy();
    }

    /**
     * Pin state is written by gId and type, with 1 to pin and 0 to unpin, while delete uses the
     * row id. None of the entries reloads the list itself.
     */
    private void showSendDialog(final ConverModel model, final Context context) {
        final MidDialogView view = new MidDialogView(context);
        MidDialogView.DialogItem stickyItem = new MidDialogView.DialogItem("置顶");
        stickyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConverManager.updateConverModelStick(model.getgId(), model.getType(), 1);
                view.dismiss();
            }
        });

        MidDialogView.DialogItem unStickyItem = new MidDialogView.DialogItem("取消置顶");
        unStickyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConverManager.updateConverModelStick(model.getgId(), model.getType(), 0);
                view.dismiss();
            }
        });

        MidDialogView.DialogItem deleteItem = new MidDialogView.DialogItem("删除");
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConverManager.deleteConverById(model.getId());
                view.dismiss();
            }
        });

        // Only a stick value of 0 offers pinning. Any other value offers unpinning.
        if (model.getStick() == 0) {
            view.addItem(stickyItem);
        } else
            view.addItem(unStickyItem);
        view.addItem(deleteItem);
        view.show();
    }

}
