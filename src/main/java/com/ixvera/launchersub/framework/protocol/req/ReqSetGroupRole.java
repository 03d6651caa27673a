/*
 * Request for setting how a user receives a group's messages, protocol 56, parsing the group id
 * and receive mode from two strings.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * 请求设置群权限
 */
public class ReqSetGroupRole extends ReqTokenBase {
	private static final long serialVersionUID = -8253958022099937067L;
	/* 群id */
	private int group_id;
	/** 是否接收群消息 0，接收，不提醒 1，接收，提醒 2，不接收 */
	private int is_receive;
	

	public ReqSetGroupRole(Context context) {
		super(context);
		this.pNo = 56;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		group_id = Integer.parseInt(params[0]);
		is_receive = Integer.parseInt(params[1]);
		return this;
	}

}
