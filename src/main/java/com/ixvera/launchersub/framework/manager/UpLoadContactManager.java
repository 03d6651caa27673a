package com.ixvera.launchersub.framework.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvera.launchersub.framework.model.ContactItem;
import com.ixvera.launchersub.framework.protocol.model.UpLoadContact;

import java.util.ArrayList;

/**
 * Reads the phone's contacts for the contact upload.
 */
public class UpLoadContactManager {

	private static final int UPLOAD_CONTACTS = 1037;

	private Context mContext;

	public UpLoadContactManager(Context context) {
		mContext = context;
	}

	/**
	 * Queries the contacts off the main thread and sends UPLOAD_CONTACTS to the handler with an
	 * ArrayList of UpLoadContact (name, number), one per number.
	 */
	public void uploadContacts(final Handler handler) {
		new ContactManager(mContext).queryContacts(UPLOAD_CONTACTS, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ArrayList<UpLoadContact> contacts = new ArrayList<UpLoadContact>();
				for (ContactItem item : (ArrayList<ContactItem>) msg.obj) {
					contacts.add(new UpLoadContact(item.contactName, item.phoneNumber));
				}
				handler.obtainMessage(UPLOAD_CONTACTS, contacts).sendToTarget();
			}
		});
	}
}
