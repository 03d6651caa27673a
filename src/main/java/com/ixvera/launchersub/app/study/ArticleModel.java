/*
 * Serializable holder for one article, passed between the list and detail pages as an intent
 * extra. The accessors use other names than the fields: subject is article_title, pub date is
 * pub_time, pub id is article_id and content is article_content.
 */
package com.ixvera.launchersub.app.study;

import java.io.Serializable;

/**
 * @描述: 文章model
 */
public class ArticleModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds of this class.
	 */
	private static final long serialVersionUID = -1125025156563021570L;

	private String author;
	private String article_title;
	private String pub_time;
	private String article_id;
	private String article_content;

	/**
	 * @描述:Author获取方法
	 * @返回值：String
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @描述:Author设置方法
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @描述:Subject获取方法
	 * @返回值：String
	 */
	public String getSubject() {
		return article_title;
	}

	/**
	 * @描述:Subject设置方法
	 */
	public void setSubject(String subject) {
		this.article_title = subject;
	}

	/**
	 * @描述:PubDate获取方法
	 * @返回值：String
	 */
	public String getPubDate() {
		return pub_time;
	}

	/**
	 * @描述:PubDate设置方法
	 */
	public void setPubDate(String pubDate) {
		this.pub_time = pubDate;
	}

	/**
	 * @描述:PubId获取方法
	 * @返回值：String
	 */
	public String getPubId() {
		return article_id;
	}

	/**
	 * @描述:PubId设置方法
	 */
	public void setPubId(String pubId) {
		this.article_id = pubId;
	}

	/**
	 * @描述:Content获取方法
	 * @返回值：String
	 */
	public String getContent() {
		return article_content;
	}

	/**
	 * @描述:Content设置方法
	 */
	public void setContent(String content) {
		this.article_content = content;
	}

}
