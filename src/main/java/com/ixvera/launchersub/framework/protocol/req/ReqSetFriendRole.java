/*
 * Request for setting relatives' permissions, protocol 59; the role list comes through
 * setFriendRoleAry rather than positional params.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.framework.protocol.model.SetFriendRole;

import java.util.ArrayList;

/**
 * 请求设置亲友权限
 */
public class ReqSetFriendRole  extends ReqTokenBase {
	private static final long serialVersionUID = -3026094925124092777L;
	private ArrayList<SetFriendRole> friendRoleAry;
	

	public ReqSetFriendRole(Context context) {
		super(context);
		this.pNo = 59;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		return this;
	}


	/**
	 * Stores the caller's list reference itself, so later changes to that list show in the
	 * request.
	 */
	public void setFriendRoleAry(ArrayList<SetFriendRole> friendRoleAry) {
		this.friendRoleAry = friendRoleAry;
	}
}
