/*
 * Records one member of a chat group: group id string, phone, member id, join time, name, avatar,
 * a receive flag and a creator flag. The int constructor sets only the member id and leaves phone
 * and name null. Equality and hashing use phone, member id and name together.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class GroupMemberModel implements Serializable{
	private static final long serialVersionUID = 6504113560130441708L;
	private int id;//表id
	private String group_id;//群id
	private String phone_number;//手机号
	private int user_id;//加入群成员的id（好友id）
	private String join;//加入时间
	private String user_name;//群成员名字
	private String user_headicon;//群成员头像路径
	private int is_receive;//是否接收
	/**
	 * Kept as a string; per its comment, 0 marks the creator and 1 marks any other member.
	 */
	private String isCreate;//是否是创建者， 1否创建者 0创建者
	
	/**
	 * Sets only user_id. Because equals also compares phone and name, such an object equals only
	 * members whose phone and name are also null.
	 */
	public GroupMemberModel(int memCode) {
		user_id = memCode;
	}
	public GroupMemberModel() {
	}
	
	public String getgId() {
		return group_id;
	}
	public void setgId(String gId) {
		this.group_id = gId;
	}
	
	public String getPhone() {
		return phone_number;
	}
	public void setPhone(String phone) {
		this.phone_number = phone;
	}
	public String getJoin() {
		return join;
	}
	public void setJoin(String join) {
		this.join = join;
	}
	public int getReceive() {
		return is_receive;
	}
	public void setReceive(int receive) {
		this.is_receive = receive;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMemCode() {
		return user_id;
	}
	public void setMemCode(int memCode) {
		this.user_id = memCode;
	}
	public String getName() {
		return user_name;
	}
	public void setName(String name) {
		this.user_name = name;
	}
	public String getHeadIcon() {
		return user_headicon;
	}
	public void setHeadIcon(String headIcon) {
		this.user_headicon = headIcon;
	}
	
	
	public String getIsCreate() {
		return isCreate;
	}
	public void setIsCreate(String isCreate) {
		this.isCreate = isCreate;
	}
	/**
	 * Uses the same three fields as equals, so equal members always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((phone_number == null) ? 0 : phone_number.hashCode());
		result = prime * result + user_id;
		result = prime * result + ((user_name == null) ? 0 : user_name.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupMemberModel other = (GroupMemberModel) obj;
		if (phone_number == null) {
			if (other.phone_number != null)
				return false;
		} else if (!phone_number.equals(other.phone_number))
			return false;
		if (user_id != other.user_id)
			return false;
		if ( user_name==null) {
			if (other.user_name != null)
				return false;
		} else if (!user_name.equals(other.user_name))
			return false;
		return true;
	}
}
