/*
 * Holds a chat group's details: numeric table and group ids, name, icon path, creator id as a
 * string, creation time, phone number, remark, a member list string, a message type, a sender id
 * and a push-notification flag. Each accessor passes its value straight in or out; getgId reads
 * group_id and getGroupMems reads member_list.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class GroupModel implements Serializable{

	private static final long serialVersionUID = -5985699778331638509L;
	private int id ;//表id
    private int group_id;//	 群id
    private String group_name;//	 群名字
    private String group_icon;//	 群头像路径
    private String creator_id;//	 创建者id
    private String create_time;//	 创建时间
    private String phoneNo;
    private String remak;
    /**
     * Member list kept as one string; this class never parses it.
     */
    private String member_list; //获取群成员是需要
    private int type;//群消息类型
    private int senderId;
    /**
     * Per its comment, 1 turns on notifications for incoming messages and 0 turns them off. The
     * field starts at 0.
     */
    private int isNotifyMsg;//是否开启推送通知  1开启接收消息 0不接收
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getgId() {
		return group_id;
	}
	public void setgId(int gId) {
		this.group_id = gId;
	}
	public String getName() {
		return group_name;
	}
	public void setName(String name) {
		this.group_name = name;
	}
	public String getHeadIcon() {
		return group_icon;
	}
	public void setHeadIcon(String headIcon) {
		this.group_icon = headIcon;
	}
	
	public String getCreator() {
		return creator_id;
	}
	public void setCreator(String creator) {
		this.creator_id = creator;
	}
	public String getCreateTime() {
		return create_time;
	}
	/**
	 * The parameter is named updateTime but is stored as the creation time.
	 */
	public void setCreateTime(String updateTime) {
		this.create_time = updateTime;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getRemak() {
		return remak;
	}
	public void setRemak(String remak) {
		this.remak = remak;
	}
	public String getGroupMems() {
		return member_list;
	}
	public void setGroupMems(String groupMems) {
		this.member_list = groupMems;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public int getIsNotifyMsg() {
		return isNotifyMsg;
	}
	
	public void setIsNotifyMsg(int isNotifyMsg) {
		this.isNotifyMsg = isNotifyMsg;
	}
	
	
}
