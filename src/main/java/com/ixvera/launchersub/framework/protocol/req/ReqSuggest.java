/*
 * Feedback request, protocol 32; it extends ReqBase directly, so no session token is set.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * 请求意见反馈
 */
public class ReqSuggest extends ReqBase {
	private static final long serialVersionUID = 7823827837255003843L;
	private String title;
	private String content;

	public ReqSuggest(Context context) {
		super(context);
		this.pNo = 32;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		content = params[0];
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

}
