/*
 * One SMS record whose every field is set by a single constructor. The class has no other
 * constructor, and unlike the other model classes it is not Serializable.
 */
package com.ixvera.launchersub.framework.model;

public class ThreadItem {

	/** 短信会话记录id */
	public int id;
	/**
	 * android短信标识
	 */
	public String threadId;

	/**
	 * 联系人号码
	 */

	public String phoneNum;
	/**
	 * 联系人姓名
	 */
	public String person;

	/**
	 * 记录内容
	 */
	public String body;

	/**
	 * 日期
	 */
	public String date;

	/**
	 * 类型1接收2发送
	 */
	public int type;

	/**
	 * An int flag that the constructor stores unchecked.
	 */
	public int read;

	/**
	 * All eight values are required, and date is kept as a String as given.
	 */
	public ThreadItem(int id ,String threadId, String phoneNum, String person, String body,
			String date, int type, int read) {
		super();
		this.id = id;
		this.threadId = threadId;
		this.phoneNum = phoneNum;
		this.person = person;
		this.body = body;
		this.date = date;
		this.type = type;
		this.read = read;
	}

}
