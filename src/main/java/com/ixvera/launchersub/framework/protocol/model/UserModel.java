package com.ixvera.launchersub.framework.protocol.model;

import com.ixvera.launchersub.framework.protocol.res.ResGetNonFriend;

/**
 * A registered user found by phone number (protocol 36): the fields of ResGetNonFriend under
 * the names the callers use.
 */
public class UserModel extends ResGetNonFriend {

	private static final long serialVersionUID = 6021957332481046218L;

	public int getUser_id() {
		return getUserId();
	}

	public String getUser_name() {
		return getUserName();
	}

	public String getUser_headicon() {
		return getUserHeadicon();
	}

	public String getPhone_number() {
		return getPhoneNumber();
	}
}
