/*
 * Lists contacts with name and number and, when opened with the is_quick_contact_selection extra
 * set to true, lets a tap assign the tapped contact to a quick-contact slot and then close.
 * onCreate reads the slot index and the mode, builds the views, then initData starts the contact
 * query. The reply, message 3837, refills mContactList in place for the adapter. Outside quick
 * edit, tapping a row does nothing.
 */
package com.ixvera.launchersub.ui.contact;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.imageload.ImageLoader;
import com.ixvera.launchersub.framework.manager.ContactManager;
import com.ixvera.launchersub.framework.manager.QuickContactManager;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.ui.view.HeadControll;

import java.util.ArrayList;

public class ContactActivity2 extends BaseActivity {

    /**
     * Extras key for the zero-based slot index; the slot number written on selection is this value
     * plus one.
     */
    public static final String POSITION = "position_index";

    private ArrayList<ContactItem> mContactList;

    private ContactManager mContactManager;

    private LayoutInflater mInflater;

    private ContactAdapter adapter;

    private ListView mListView;

    private View mProgressBar;

    private View mNoContactTV;

    private HeadControll mHeadControll;

    private boolean isQuickEdit = false;

    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact2);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mPosition = bundle.getInt(POSITION);
            isQuickEdit = bundle.getBoolean("is_quick_contact_selection");
        }
        mContactManager = new ContactManager(KnowApp.getContext());
        initView();
        setLitener();
        // onCreate already runs on the main thread, so initData runs at once instead of being
        // posted.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        });
    }

    private void setLitener() {}

    /**
     * Checks each character from the end against the ASCII digit range 48 to 57: "42" gives true,
     * "4-2" false, and an empty string true.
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
        mInflater = LayoutInflater.from(this);
        mHeadControll = (HeadControll) findViewById(R.id.contact_head_controll);
        mHeadControll.setLeftBtnClickAndIcon(this);
        mHeadControll.setCenterTitle("联系人列表");
        mListView = (ListView) findViewById(R.id.contactList);
        mProgressBar = findViewById(R.id.contact_pro);
        mNoContactTV = findViewById(R.id.no_contact_tv);
    }

    private void initData() {
        mProgressBar.setVisibility(View.VISIBLE);
        // The reply arrives as message 3837 in handleStateSendMessage; the progress bar stays
        // visible until it is handled there.
        mContactManager.queryContacts(3837, getHandler());
        mContactList = new ArrayList<ContactItem>();
        adapter = new ContactAdapter(mContactList);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case 3837:
                mProgressBar.setVisibility(View.GONE);
                ArrayList<ContactItem> tempList = (ArrayList<ContactItem>) msg.obj;
                // Cleared and refilled in place so the adapter, which holds this same list, sees
                // the new rows; the no-contacts view shows when the reply is null or empty.
                mContactList.clear();
                if (tempList != null && !tempList.isEmpty()) {
                    mContactList.addAll(tempList);
                }
                if (mContactList == null || mContactList.isEmpty()) {
                    mNoContactTV.setVisibility(View.VISIBLE);

                } else {
                    mNoContactTV.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Shows each contact's name and number and sets a click action on every row according to
     * isQuickEdit.
     */
    public class ContactAdapter extends BaseAdapter {

        private ArrayList<ContactItem> conList;

        /**
         * 懒加载列表
         */
        private ImageLoader asyncImageLoader = null;

        public ContactAdapter(ArrayList<ContactItem> list) {
            conList = list;
            asyncImageLoader = ImageLoader.getInstance();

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
            return position;
        }

        public void setConList(ArrayList<ContactItem> conList) {
            this.conList = conList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ContactItem item = (ContactItem) getItem(position);
            final int pos = position;
            ContactHolder holder = null;
            View view = null;
            if (convertView == null) {
                // Passing parent with false gives the row the list's layout params without
                // attaching it to the list.
                view = mInflater.inflate(R.layout.item_common_contact, parent, false);
                holder = new ContactHolder();
                holder.contactLayout = view.findViewById(R.id.common_contact_data);
                holder.nameTV = (TextView) view.findViewById(R.id.common_contact_data_name);
                holder.PhoneTV = (TextView) view.findViewById(R.id.common_contact_data_num);
                view.setTag(holder);
            } else {
                holder = (ContactHolder) convertView.getTag();
                view = convertView;
            }
            holder.nameTV.setText(item.contactName);
            holder.PhoneTV.setText(item.phoneNumber);
            // The row's click listener is replaced on every bind, so a recycled row never keeps an
            // action meant for the contact it showed before.
            if (isQuickEdit) {
                holder.contactLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item is read again from the captured position at click time.
                        // resetMunber is called with its contact id before
                        // updateQuickModelByMunber writes it to slot mPosition + 1, so a list
                        // opened with index 0 updates slot "1".
                        ContactItem item = (ContactItem) getItem(pos);
                        QuickContactManager quickManager = new QuickContactManager(KnowApp.getContext());
                        quickManager.resetMunber(String.valueOf(item.contactId));
                        quickManager.updateQuickModelByMunber(item, String.valueOf(mPosition + 1));
                        ContactActivity2.this.finish();
                    }
                });
            } else {
                // Outside quick edit a listener that does nothing is set, so a tap has no effect.
                holder.contactLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            return view;
        }

        public class ContactHolder {
            TextView nameTV;

            TextView PhoneTV;

            View contactLayout;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
