/*
 * Uses request number 40 with an integer group id held in gId.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * <p>
 * 查询群的成员信息
 * </p>
 */
public class ReqGroupMems extends ReqTokenBase {

	private static final long serialVersionUID = 8305420993768933735L;

	public ReqGroupMems(Context context) {
		super(context);
		pNo = 40;
	}

	private int gId;
	
	/**
	 * params[0] must parse as an int, while setgId lets callers assign the id without parsing.
	 */
	@Override
	public ReqBase obtainEntity(String... params) {
		gId = Integer.parseInt(params[0]);
		return this;
	}
	public int getgId() {
		return gId;
	}

	public void setgId(int gId) {
		this.gId = gId;
	}

}
