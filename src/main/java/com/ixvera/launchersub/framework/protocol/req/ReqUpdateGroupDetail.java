/*
 * Request for renaming a group, protocol 55, taking the group id and the new name as strings.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * 修改群信息
 */
public class ReqUpdateGroupDetail extends ReqTokenBase {
	private static final long serialVersionUID = -3945380143306694340L;
	/* 群id */
	private int group_id;
	/** 群昵称 */
	private String group_name;

	public ReqUpdateGroupDetail(Context context) {
		super(context);
		this.pNo = 55;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		group_id = Integer.parseInt(params[0]);
		group_name = params[1];
		return this;
	}

}
