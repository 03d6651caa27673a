/*
 * Request for uploading contacts, protocol 7; the contact list is set through setContactsList, and
 * obtainEntity adds nothing.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.framework.protocol.model.UpLoadContact;

import java.util.ArrayList;

public class ReqUploadContact extends ReqTokenBase {

	private static final long serialVersionUID = -279891943357322256L;
	private ArrayList<UpLoadContact> contactsList;
	
	/**
	 * Keeps the passed list reference itself rather than a copy.
	 */
	public void setContactsList(ArrayList<UpLoadContact> contactsList) {
		this.contactsList = contactsList;
	}

	public ReqUploadContact(Context context) {
		super(context);
		this.pNo = 7;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		// Ignores params and returns this unchanged.
		return this;
	}

}
