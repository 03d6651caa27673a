package com.ixvera.launchersub.app.family.model;

/**
 * The body of one news item from the news detail reply (protocol 102); article is HTML.
 */
public class NewsDetailModel {
	private String article;

	public String getArticle() {
		return article;
	}
}
