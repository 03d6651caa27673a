package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

/**
 * One news title. The fields carry the JSON names of the news list reply (protocol 101), which are
 * also the columns of the news table. un_read and un_voice are 0 until the item is read or played.
 * A list of these is passed to the detail screen as an intent extra.
 */
public class NewsModel implements Serializable {

	private static final long serialVersionUID = 8026417551270563281L;
	private int id;
	private String news_id;
	private String title;
	private String link;
	private String author;
	private String pub_date;
	private String description;
	private String time;
	private int un_read;
	private int un_voice;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNewsId() {
		return news_id;
	}
	public void setNewsId(String newsId) {
		this.news_id = newsId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPubDate() {
		return pub_date;
	}
	public void setPubDate(String pubDate) {
		this.pub_date = pubDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getUnRead() {
		return un_read;
	}
	public void setUnRead(int unRead) {
		this.un_read = unRead;
	}
	public int getUnVoice() {
		return un_voice;
	}
	public void setUnVoice(int unVoice) {
		this.un_voice = unVoice;
	}
}
