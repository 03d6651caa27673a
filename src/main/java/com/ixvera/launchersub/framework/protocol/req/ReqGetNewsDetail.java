/*
 * Carries a news id for a detail lookup, request number 102. It extends ReqBase directly, not the
 * token-carrying base.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * <p>
 * 根据新闻ID获取资讯详情
 * </p>
 */
public class ReqGetNewsDetail extends ReqBase {

	private static final long serialVersionUID = 1423239293129102677L;

	public ReqGetNewsDetail(Context context) {
		super(context);
		pNo = 102;
	}

	private String news_id;

	/**
	 * params[0] is stored as news_id without checks, and setNewsId overwrites the same field.
	 */
	@Override
	public ReqBase obtainEntity(String... params) {
		news_id = params[0];
		return this;
	}

	public String getNewsId() {
		return news_id;
	}

	public void setNewsId(String newsId) {
		this.news_id = newsId;
	}
}
