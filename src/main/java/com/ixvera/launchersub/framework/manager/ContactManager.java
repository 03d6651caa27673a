/*
 * Loads phone entries from the Android contacts provider on background threads and turns each row
 * into a ContactItem, with the number passed through Util.dealCountryCode. The first queryContacts
 * overload stores its result in the shared mContactList, read through getContactList, and then
 * signals the given handler with a fixed message code. The second overload builds a separate list
 * and hands it over as the message object, after notifying ContactActivity2 through
 * ActivityManager. getInstance keeps one shared instance, created with the context of its first
 * call.
 */
package com.ixvera.launchersub.framework.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.ui.contact.ContactActivity2;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.Util;

import java.util.ArrayList;

/**
 * 联系人管理器
 */
public class ContactManager {
    private static final String TAG = ContactManager.class.getSimpleName();
    private Context mContext;
    private static ContactManager mContactManager;
    /**
     * Replaced by a fresh list when the first queryContacts overload succeeds, and by an empty
     * list when it finds no rows. A caller still holding the old reference keeps the old contents
     * after a replacement.
     */
    private ArrayList<ContactItem> mContactList = new ArrayList<ContactItem>();

    /**
     * Recreates an empty list if the field is null, so callers never get null. Callers get the
     * same reference the field holds, as of the last completed query.
     */
    public ArrayList<ContactItem> getContactList() {
        if (mContactList == null) {
            mContactList = new ArrayList<ContactItem>();
        }
        return mContactList;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized ContactManager getInstance(Context context) {
        if (mContactManager == null) {
            mContactManager = new ContactManager(context);
        }
        return mContactManager;
    }

    public ContactManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns as soon as the thread is started, and the method lock covers only that start; the
     * caller learns the query has finished from the handler message. The handler is dereferenced
     * on the worker thread, so it must not be null.
     */
    public synchronized void queryContacts(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no projection every column is returned, one row per phone number, sorted by
                // the primary sort key. A contact with two numbers therefore yields two
                // ContactItem entries sharing one contactId.
                Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
                        null, null, null, Phone.SORT_KEY_PRIMARY);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        ArrayList<ContactItem> dataList = new ArrayList<ContactItem>();
                        ContactItem item = null;
                        // Writes every column name to the verbose log once per query.
                        String[] colums = cursor.getColumnNames();
                        for (String coluns : colums) {
                            Log.v("sys.out", "coluns:" + coluns);
                        }
                        do {
                            long rawId = 0;
                            long contactId = 0;
                            String sampName;
                            String sPhone;
                            long photoId = 0L;

                            // Column indexes are looked up again for each row; the values are the
                            // same on every pass.
                            int columnIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                            rawId = cursor.getLong(columnIndex);
                            int contactIdIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                            contactId = cursor.getLong(contactIdIndex);
                            int sampNameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                            sampName = cursor.getString(sampNameIndex);
                            int sPhoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                            sPhone = cursor.getString(sPhoneIndex);
                            // The number is normalized before it is stored in the item.
                            sPhone = Util.dealCountryCode(sPhone);

                            int pyKeyIndex = cursor.getColumnIndex(Phone.PHOTO_ID);
                            photoId = cursor.getLong(pyKeyIndex);
                            item = new ContactItem(contactId, rawId, sampName, sPhone, photoId);
                            dataList.add(item);
                        } while (cursor.moveToNext());
                        // The field is pointed at the new list only after every row is read, so
                        // the list it refers to is never filled in place.
                        mContactList = dataList;
                    } else {
                        // A null cursor or no rows replaces the current list with an empty one.
                        if (mContactList != null && !mContactList.isEmpty()) {
                            mContactList = new ArrayList<ContactItem>();
                        }
                    }
                    // sendMessage queues the message, so the handler code runs on the handler's
                    // looper. An exception above sends it from the catch instead.
                    handler.sendMessage(handler.obtainMessage(1048580));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends the same message as the success path, so the handler hears back even
                    // when reading fails. An exception inside the row loop happens before the
                    // assignment, so mContactList keeps its previous list.
                    handler.sendMessage(handler.obtainMessage(1048580));
                } finally {
                    // The cursor is closed after the message is queued, still on the worker
                    // thread.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).start();

    }

    /**
     * Leaves mContactList untouched; the rows travel only in the message object. msg serves both
     * as the ActivityManager code and as the handler's what value, and mhHandler may be null.
     */
    public synchronized void queryContacts(final int msg, final Handler mhHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                // Created before the query, so the handler receives an empty list, never null,
                // when the query returns no rows or throws. If an exception happens mid-loop, the
                // rows read before it are still sent.
                ArrayList<ContactItem> tempData = new ArrayList<ContactItem>();
                try {
                    cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
                            null, null, null, Phone.SORT_KEY_PRIMARY);
                    if (cursor != null && cursor.moveToFirst()) {
                        String[] colums = cursor.getColumnNames();
                        for (String coluns : colums) {
                            LogUtil.d("sys.out", "coluns:" + coluns);
                        }
                        do {
                            long rawId = 0;
                            long contactId = 0;
                            String sampName;
                            String sPhone;
                            long photoId = 0L;

                            int columnIndex = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                            rawId = cursor.getLong(columnIndex);
                            int contactIdIndex = cursor.getColumnIndex(Phone.CONTACT_ID);
                            contactId = cursor.getLong(contactIdIndex);
                            int sampNameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                            sampName = cursor.getString(sampNameIndex);
                            int sPhoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                            sPhone = cursor.getString(sPhoneIndex);
                            sPhone = Util.dealCountryCode(sPhone);

                            int pyKeyIndex = cursor.getColumnIndex(Phone.PHOTO_ID);
                            photoId = cursor.getLong(pyKeyIndex);
                            ContactItem item = new ContactItem(contactId, rawId, sampName,
                                    sPhone, photoId);
                            tempData.add(item);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Runs after the cursor is closed, whether the query succeeded or not, and before
                // the handler is messaged.
                ActivityManager.sendHanderMsg(ContactActivity2.class, msg);
                if (mhHandler != null) {
                    // obtainMessage(what, obj) stores tempData in msg.obj, so the receiver reads
                    // the list from there.
                    Message message = mhHandler.obtainMessage(msg, tempData);
                    mhHandler.sendMessage(message);
                }
            }
        }).start();

    }
    
    /**
     * Closes the cursor only if it is not null.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

}
