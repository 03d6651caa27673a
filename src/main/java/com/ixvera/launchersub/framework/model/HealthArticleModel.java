/*
 * Serializable bean for one health article, made only of getters and setters that store and return
 * values unchanged, with no validation. It carries two identifiers, the int id and the String
 * article_id, and nothing in the class ties one to the other. The read, audio and festival markers
 * are plain ints whose values are never checked. The push time is kept as an unparsed String.
 */
package com.ixvera.launchersub.framework.model;

import java.io.Serializable;

/**
 * 养生文章实体
 */
public class HealthArticleModel implements Serializable {

    private static final long serialVersionUID = -3760634115387471205L;

    private int id; // ID
    private int article_type; // 文章分类 
    private String article_title; // 文章标题
    private String article_content; // 文章内容
    private String author; // 作者
    private String push_date; // 推送文章的时间
    private int is_read; // 阅读记录
    private int is_voice; // 音频阅读记录
    /**
     * A String identifier kept apart from the int id. Setting one never changes the other.
     */
    private String article_id;
    /**
     * An int flag like is_read and is_voice. Any value is accepted.
     */
    private int is_festival;  //是否是节日文章

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getArticle_type() {
		return article_type;
	}

	public void setArticle_type(int article_type) {
		this.article_type = article_type;
	}

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getArticle_content() {
		return article_content;
	}

	public void setArticle_content(String article_content) {
		this.article_content = article_content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPush_date() {
		return push_date;
	}

	public void setPush_date(String push_date) {
		this.push_date = push_date;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public int getIs_voice() {
		return is_voice;
	}

	public void setIs_voice(int is_voice) {
		this.is_voice = is_voice;
	}
	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public int getIs_festival() {
		return is_festival;
	}

	public void setIs_festival(int is_festival) {
		this.is_festival = is_festival;
	}
}
