/*
 * Shows the device contacts in a list and, depending on the choiceMode extra, either only displays
 * them, returns one tapped contact, or lets the user tick several and return them with the
 * complete button. onCreate reads the extras, builds the views, attaches listeners and starts an
 * asynchronous contact query whose reply arrives in handleStateSendMessage as message 3837. The
 * full reply is kept in mTempList. mContactList, the list the adapter displays, is cleared and
 * refilled in place by that reply, by typed search text and by voice search results. Selections
 * live in one shared list that row taps and checkbox taps both toggle.
 */
package com.ixvera.launchersub.ui.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.iflytek.IatListener;
import com.ixvera.launchersub.framework.iflytek.IatManager;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.manager.ContactManager;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.HeadControll;
import com.ixvera.launchersub.util.AppUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {

    /**
     * 是否显示搜索联系人
     */
    public static final String SHOW_SEARCH = "show_search";

    /**
     * 传入的已选中联系人列表
     */
    public static final String SELECT_LIST_KEY = "select_list_key";

    /**
     * Extras key under which the complete button returns the multi-selection list; single
     * selection returns its contact under the key "result" instead.
     */
    public static final String CONTACT_RESULT_KEY = "contact_result_key";

    /**
     * List the adapter displays; after initData it is only mutated in place and never reassigned,
     * so the adapter's reference stays valid.
     */
    private ArrayList<ContactItem> mContactList;

    /**
     * Unfiltered contacts from the last query reply, null until it arrives; both search methods
     * read from it, and empty search text restores mContactList from it.
     */
    private ArrayList<ContactItem> mTempList;

    /**
     * Selected contacts, taken from the SELECT_LIST_KEY extra or created empty; handed to the
     * adapter, which then toggles this same list object.
     */
    private ArrayList<ContactItem> mSelectList;

    private ContactManager mContactManager;

    private LayoutInflater mInflater;

    private ContactAdapter adapter;

    private ListView mListView;

    private EditText searchEt;

    private View mProgressBar;

    private View mNoContactTV;

    private HeadControll mHeadControll;

    private Button completeBtn;

    /**
     * 当前选择模式
     */
    private int choiceMode = 0;

    private String mInputText;

    private boolean isShowSearch = false;

    private LinearLayout mVoiceSearchLayout;

    private View popLayout;

    private ImageView ampIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Bundle bundle = getIntent().getExtras();
        List<ContactItem> list = null;
        if (bundle != null) {
            isShowSearch = bundle.getBoolean(SHOW_SEARCH, false);
            // 选择模式 0为纯列表、1为只选一个并且带返回值、2为多选
            choiceMode = bundle.getInt("choiceMode");
            // The extra must be an ArrayList at runtime or this cast throws; the element type is
            // not checked here.
            list = (ArrayList<ContactItem>) bundle.getSerializable(SELECT_LIST_KEY);
        }
        if (list != null) {
            mSelectList = (ArrayList<ContactItem>) list;
        } else {
            mSelectList = new ArrayList<ContactItem>();
        }
        mContactManager = new ContactManager(KnowApp.getContext());
        mInflater = LayoutInflater.from(this);
        // initView must run after choiceMode and isShowSearch are read, since it configures views
        // from them, and before setLitener, which needs those views and the optional searchEt.
        initView();
        setLitener();
        // onCreate runs on the main thread, so runOnUiThread runs initData at once rather than
        // posting it; the adapter exists before onCreate returns.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        });
    }

    private void setLitener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() is used because a header view wraps the adapter; with the
                // search header at position 0 the wrapper shifts positions and yields null for the
                // header, which the check below skips.
                ContactItem item = (ContactItem) parent.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }
                // Mode 0 does nothing on tap. Mode 1 returns the tapped contact under "result" in
                // the launching intent and closes. Mode 2 toggles the contact in the shared
                // selection list and mirrors that on the row's checkbox.
                switch (choiceMode) {
                    case 1:
                        Intent intent = getIntent();
                        Bundle b = new Bundle();
                        b.putSerializable("result", item);
                        intent.putExtras(b);
                        setResult(RESULT_OK, intent);
                        ContactActivity.this.finish();
                        break;
                    case 2:
                        // The row's tag is the holder set in getView, so the tapped row's checkbox
                        // can be updated without rebinding the row.
                        ContactAdapter.ContactHolder holder = (ContactAdapter.ContactHolder) view.getTag();
                        ArrayList<ContactItem> tempList = adapter.getSelectList();
                        if (tempList.contains(item)) {
                            tempList.remove(item);
                            holder.chkBox.setChecked(false);
                        } else {
                            tempList.add(item);
                            holder.chkBox.setChecked(true);
                        }
                        break;
                }

            }
        });

        mVoiceSearchLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Voice search needs a connection; offline, only ACTION_DOWN shows the toast, so
                // one press gives one message.
                if (AppUtil.isConnectInternet(ContactActivity.this)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        popLayout.setVisibility(View.VISIBLE);
                        mVoiceSearchLayout.setBackgroundResource(R.drawable.blue_bg_btn_pre);
                        // Pressing shows the recording popup and starts recognition; releasing
                        // hides it and stops, so recognition lasts only while the finger is down.
                        IatManager.getInstance(ContactActivity.this).startUnder(ContactActivity.this,
                                new IatListener() {
            
                                    @Override
                                    public void volumeChanged(int volume) {
                                        // Removing any pending 523 message before posting a new
                                        // one delayed 80 ms means only the latest level reaches
                                        // ampIv, and only once levels stop arriving for 80 ms.
                                        getHandler().removeMessages(523);
                                        Message msg = getHandler().obtainMessage(523);
                                        msg.arg1 = volume;
                                        getHandler().sendMessageDelayed(msg, 80);
                                    }
            
                                    @Override
                                    public void onResult(String[] result) {
                                        // result[0] is searched by substring against contact names
                                        // in mTempList; result[1] equal to "CALL" sets arg1 to 1.
                                        // The matches are posted as message 522 and applied in
                                        // handleStateSendMessage.
                                        if (!TextUtils.isEmpty(result[0])) {
                                            ArrayList<ContactItem> contacts = searchContacts(result[0]);
                                            Message msg = getHandler().obtainMessage(522);
                                            msg.obj = contacts;
                                            if (!TextUtils.isEmpty(result[1]) && "CALL".equals(result[1])) {
                                                msg.arg1 = 1;
                                            }
                                            getHandler().sendMessage(msg);
                                        }
            
                                    }
            
                                    @Override
                                    public void onError(String result) {
                                        popLayout.setVisibility(View.GONE);
                                        // Text after the last dot is dropped, so "abc.def" shows
                                        // as "abc"; text with no dot is shown whole.
                                        int dotIndex = result.lastIndexOf(".");
                                        showToast(dotIndex >= 0 ? result.substring(0, dotIndex) : result);
                                    }
                                });
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        popLayout.setVisibility(View.GONE);
                        mVoiceSearchLayout.setBackgroundResource(R.drawable.blue_bg_btn_nor);
                        IatManager.getInstance(ContactActivity.this).stopUnder();
                        // Only the release of a connected press reports the event as consumed;
                        // every other path returns false.
                        return true;
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showToast("请打开网络连接");
                    }
                }
                return false;
            }
        });
        if (searchEt != null)
            searchEt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Non-empty text filters mTempList by number or name, and empty text restores
                    // the full list. mContactList is cleared first in both branches, so results
                    // never pile up across keystrokes.
                    mInputText = s.toString();
                    if (!StringUtil.isEmpty(mInputText)) {
                        mContactList.clear();
                        ArrayList<ContactItem> tempList = searchContactPhoneOrName(mInputText);
                        if (tempList != null && !tempList.isEmpty()) {
                            mContactList.addAll(tempList);
                        }
                        // 无匹配且输入为纯数字时，把输入作为号码条目加入
                        if (mContactList.isEmpty() && isNumeric(mInputText)) {
                            // The ad hoc item uses the digits as both name and number, with its
                            // other fields left at their defaults, so it can be tapped or ticked
                            // like any contact.
                            ContactItem item = new ContactItem();
                            item.phoneNumber = mInputText;
                            item.contactName = mInputText;
                            mContactList.add(item);
                        }
                    } else {
                        mContactList.clear();
                        if (mTempList != null) {
                            mContactList.addAll(mTempList);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
    }

    /**
     * Checks each character from the end against ASCII codes 48 to 57, the digits 0 to 9: "0123"
     * gives true and "12a" false. An empty string gives true, but the only caller passes non-empty
     * text.
     */
    public boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0;) {
            int chr = str.charAt(i);
            if (chr < 48 || chr > 57)
                return false;
        }
        return true;
    }

    private void initView() {
        mHeadControll = (HeadControll) findViewById(R.id.contact_head_controll);
        mHeadControll.setLeftBtnClickAndIcon(this);
        mHeadControll.setCenterTitle("选择联系人");
        completeBtn = (Button) findViewById(R.id.contact_complete_btn);
        mListView = (ListView) findViewById(R.id.contactList);
        mProgressBar = findViewById(R.id.contact_pro);
        mNoContactTV = findViewById(R.id.no_contact_tv);
        mVoiceSearchLayout = (LinearLayout) findViewById(R.id.voice_search_ly);
        popLayout = findViewById(R.id.contact_pop_rl);
        ampIv = (ImageView) findViewById(R.id.contact_pop_amp_iv);
        // Mode 0 leaves the head bar, the complete button and the list choice mode as the layout
        // defines them.
        switch (choiceMode) {
            case 0:
                break;
            case 1:
                // 单选不显示按钮，简单的选择联系人列表
                mHeadControll.setVisibility(View.VISIBLE);
                completeBtn.setVisibility(View.GONE);
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                break;
            case 2:
                // 多选需要添加 完成按钮
                mHeadControll.setVisibility(View.VISIBLE);
                completeBtn.setVisibility(View.VISIBLE);
                mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                break;
        }
        if (isShowSearch) {
            // The search box lives in a list header, so it scrolls with the list and shifts item
            // positions by one; searchEt stays null when search is off.
            View headView = mInflater.inflate(R.layout.search_head_layout, null);
            searchEt = (EditText) headView.findViewById(R.id.search_contact_et);
            mListView.addHeaderView(headView);
        }
    }

    private void initData() {
        // mContactList is created before the adapter so that the adapter holds the same list that
        // handleStateSendMessage later refills.
        mContactList = new ArrayList<ContactItem>();

        mProgressBar.setVisibility(View.VISIBLE);
        // 3837 is both the request code passed here and the case handleStateSendMessage handles
        // for the reply; the progress bar stays visible until that reply is handled.
        mContactManager.queryContacts(3837, getHandler());
        adapter = new ContactAdapter(mContactList);
        // Replaces the adapter's own empty list with mSelectList, so preselected contacts show as
        // ticked and the complete button returns this same list object.
        adapter.setSelectList(mSelectList);
        mListView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.contact_complete_btn:
                // The selection list is returned whole, including any preselected contacts that
                // were never unticked.
                ArrayList<ContactItem> selectList = adapter.getSelectList();
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putSerializable(CONTACT_RESULT_KEY, selectList);
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED is set before super finishes the activity, so back or the title button
        // never returns a selection.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 3837:
                mProgressBar.setVisibility(View.GONE);
                // The shown list is cleared and refilled rather than replaced, keeping the
                // adapter's reference; the reply list itself is kept in mTempList as the search
                // source.
                mContactList.clear();
                mTempList = (ArrayList<ContactItem>) msg.obj;
                if (mTempList != null && !mTempList.isEmpty()) {
                    mContactList.addAll(mTempList);
                }
                // The no-contacts view is updated only on this load, not when a search leaves the
                // list empty.
                if (mContactList == null || mContactList.isEmpty()) {
                    mNoContactTV.setVisibility(View.VISIBLE);
                } else {
                    mNoContactTV.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            case 522:
                mContactList.clear();
                // Voice results replace the shown list; searchContacts always returns a list,
                // possibly empty, so this never adds null.
                mContactList.addAll((ArrayList<ContactItem>) msg.obj);
                adapter.notifyDataSetChanged();
                break;
            case 523:
                // The recognizer's volume becomes the drawable level of ampIv.
                ampIv.setImageLevel(msg.arg1);
                break;

            default:
                break;
        }
    }

    /**
     * 根据联系人名字取得联系人实体
     */
    public ArrayList<ContactItem> searchContacts(String name) {
        // Case-sensitive substring match on contactName over the unfiltered list: the query "nn"
        // keeps both "Anna" and "Lynn". Returns an empty list, not null, before the first load.
        ArrayList<ContactItem> resultList = new ArrayList<ContactItem>();
        if (mTempList != null && !mTempList.isEmpty()) {
            for (ContactItem contactItem : mTempList) {
                if (contactItem.contactName.contains(name)) {
                    resultList.add(contactItem);
                }
            }
        }
        return resultList;
    }

    /**
     * 通过联系人名字取得联系人实体或通过号码取得联系人实体
     */
    public ArrayList<ContactItem> searchContactPhoneOrName(String conditions) {
        // Keeps a contact when either its phoneNumber or its contactName contains the text, so
        // "138" keeps any number with 138 anywhere in it; order follows mTempList.
        ArrayList<ContactItem> resultList = new ArrayList<ContactItem>();
        if (mTempList != null && !mTempList.isEmpty()) {
            for (ContactItem contactItem : mTempList) {
                if (contactItem.phoneNumber.contains(conditions) || contactItem.contactName.contains(conditions)) {
                    resultList.add(contactItem);
                }
            }
        }
        return resultList;
    }

    /**
     * Binds mContactList to rows with name, photo and checkbox, and holds the selection list that
     * both its checkbox listener and the row tap listener toggle.
     */
    public class ContactAdapter extends BaseAdapter {

        private ArrayList<ContactItem> conList;

        private ArrayList<ContactItem> selectList;

        private ImageLoader asyncImageLoader = null;

        public ContactAdapter(ArrayList<ContactItem> list) {
            conList = list;
            asyncImageLoader = ImageLoader.getInstance();
            // This default list is replaced by setSelectList in initData.
            selectList = new ArrayList<ContactItem>();
        }

        @Override
        public int getCount() {
            return conList != null ? conList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return conList != null ? conList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is filtered.
            return position;
        }

        public ArrayList<ContactItem> getSelectList() {
            return selectList;
        }

        public void setSelectList(ArrayList<ContactItem> selectList) {
            this.selectList = selectList;
        }

        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            final ContactItem item = (ContactItem) getItem(position);
            ContactHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.contacts_item, null);
                holder = new ContactHolder();
                holder.image = (ImageView) view.findViewById(R.id.photo);
                holder.mTextView = (TextView) view.findViewById(R.id.displayName);
                holder.chkBox = (CheckBox) view.findViewById(R.id.chk);
                view.setTag(holder);
            } else {
                holder = (ContactHolder) convertView.getTag();
                view = convertView;
            }
            // The checkbox is made visible only in mode 2; other modes leave it as the layout
            // inflates it.
            switch (choiceMode) {
                case 0:
                    break;
                case 1:
                    // 单选不显示复选框
                    break;
                case 2:
                    // 多选显示复选框
                    holder.chkBox.setVisibility(View.VISIBLE);
                    break;
            }
            holder.mTextView.setText(item.contactName);
            // The contact id is tagged on the image before the load starts. The callback then
            // draws only if the view still shows that contact; if the view was recycled for
            // another contact, it leaves the view alone.
            holder.image.setTag(Long.valueOf(item.contactId));
            holder.image.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
            asyncImageLoader.loadContactPhoto(ContactActivity.this, holder.image, item.photoId, item.contactId,
                    new ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id) {

                            // The tag is unboxed from the Long set above; a null bitmap for the
                            // still-shown contact falls back to the default icon.
                            if (imageBitmap != null && id == (Long) imageView.getTag()) {
                                imageView.setImageBitmap(imageBitmap);
                            } else if (id == (Long) imageView.getTag()) {
                                imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
                            }

                        }
                    });
            // The checked state is set on every bind because a recycled row may still show the
            // previous contact's state.
            if (selectList.contains(item)) {
                holder.chkBox.setChecked(true);
            } else {
                holder.chkBox.setChecked(false);
            }
            // A new listener on each bind captures the current item, so a recycled checkbox
            // toggles the contact it now shows, keeping selectList and the tick in step exactly as
            // a row tap does.
            holder.chkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox cBox = (CheckBox) v;
                    if (selectList.contains(item)) {
                        cBox.setChecked(false);
                        selectList.remove(item);
                    } else {
                        cBox.setChecked(true);
                        selectList.add(item);
                    }
                }
            });
            return view;
        }

        public class ContactHolder {
            ImageView image;

            TextView mTextView;

            CheckBox chkBox;
        }

    }

}
