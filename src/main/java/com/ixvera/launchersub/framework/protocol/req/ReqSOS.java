/*
 * Carries an SOS request, protocol 31, with the current address and an image path; because it
 * extends ReqTokenBase, the session token is filled in at construction when a user is logged in.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * SOS
 * <br/>
 * pNo=31
 */
public class ReqSOS extends ReqTokenBase {
	private static final long serialVersionUID = -7368649891085950139L;
	/* 当前位置 */
	private String address;
	/* 图片路径 */
	private String imgAddr;

	public ReqSOS(Context context) {
		super(context);
		this.pNo = 31;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		this.address = params[0];
		this.imgAddr = params[1];
		return this;
	}

	public String getAddress() {
		return address;
	}

	public String getImgAddr() {
		return imgAddr;
	}

}
