/*
 * Read-only result of a non-friend user lookup, giving the user's id, head icon, phone number and
 * name on top of the ResBase message and success flag.
 */
package com.ixvera.launchersub.framework.protocol.res;

/**
 * <p>获取非好友用户返回信息</p>
 */
public class ResGetNonFriend extends ResBase {

	private static final long serialVersionUID = -7549064871212039490L;

	private int user_id;
	
	private String user_headicon;

	private String phone_number;
	
	private String user_name;

	public int getUserId() {
		return user_id;
	}

	public String getUserHeadicon() {
		return user_headicon;
	}

	public String getPhoneNumber() {
		return phone_number;
	}

	public String getUserName() {
		return user_name;
	}
}
