/*
 * Holds a friend's numeric id and a role list string, set together by the two-argument constructor
 * or left at defaults.
 */
package com.ixvera.launchersub.framework.protocol.model;

public class SetFriendRole {
	
	private int friend_id;
	
	private String role_list;
	
	
	public SetFriendRole(int friend_id, String role_list) {
		super();
		this.friend_id = friend_id;
		this.role_list = role_list;
	}

	public SetFriendRole() {
	}

}
