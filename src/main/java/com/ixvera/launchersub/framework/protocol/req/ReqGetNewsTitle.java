/*
 * News title list request, number 101, sent with a news id and a page size.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqGetNewsTitle extends ReqBase {
	
	public ReqGetNewsTitle(Context context) {
		super(context);
		pNo =101;
	}

	private static final long serialVersionUID = 1423239293129102677L;
	
	//发布时间
	private String news_id;
	//页面大小
	private int limit;

	/**
	 * Every call resets limit to 10, so the page size is never taken from params.
	 */
	@Override
	public ReqBase obtainEntity(String... params) {
		news_id = params[0];
		limit = 10;
		return this;
	}

	/**
	 * getPubDate and setPubDate read and write news_id.
	 */
	public String getPubDate() {
		return news_id;
	}

	public void setPubDate(String pubDate) {
		this.news_id = pubDate;
	}
	

}
