/*
 * Describes one contact of the current user: both member ids, a friend flag, a display name, phone
 * number, avatar, a register flag, a role list string and a sort key. getSort derives the sort key
 * from the name on first use, and getRoleList turns a null list into an empty string. Two contacts
 * count as equal when their phone number and name match, whatever their ids.
 */
package com.ixvera.launchersub.app.family.model;

import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.Util;

import java.io.Serializable;

public class FriendModel implements Serializable {

	private static final long serialVersionUID = 3357540047967327401L;

	/**
	 * These list codes (0, 1, 2) and role codes (4 to 6) are not read anywhere in this class.
	 */
	public static final int WHITE_LIST = 1;//白名单
	public static final int BLACK_LIST = 2;//黑名单
	public static final int NORMAL_LIST = 0;//普通
	
	public static final int NORMAL_WHITE_ROLE = 4;//普通白名单角色
	public static final int NORMAL_BALCK_ROLE = 5;//普通黑名单角色
	
	public static final int ALL = 6;//全部不限制
	private int id;// int Not null 主键
	private int user_id;//String Not null 我的id
	private int friend_id;// String Not null对方id
	private int friend_type;// String Not null是否是我的好友 1好友 0不是好友
	private String friend_name;//  Text    null  备注
	private String friend_pnumber;//	 Text Not Null 对方手机号
	private String sort;//排序姓名
	private String friend_headicon;//	 Text    Not Null	 对方头像
	private int isRigister;//是否注册 1已注册  0新用户
	private String role_list;//角色列表"1,4,5,6"  1有权限 0没权限        
	
	/**
	 * Replaces a null list with an empty string and keeps it, so callers can split or search the
	 * result without a null check.
	 */
	public String getRoleList() {
		if (role_list == null) {
			role_list = "";
		}
		return role_list;
	}
	
	public void setRoleList(String roleList) {
		this.role_list = roleList;
	}

	public String getHeadIcon() {
		return friend_headicon;
	}
	public void setHeadIcon(String headIcon) {
		this.friend_headicon = headIcon;
	}
	public int getMyMemId() {
		return user_id;
	}
	public void setMyMemId(int myMemId) {
		this.user_id = myMemId;
	}
	public int getShipMemId() {
		return friend_id;
	}
	public void setShipMemId(int shipMemId) {
		this.friend_id = shipMemId;
	}
	public int getType() {
		return friend_type;
	}
	public void setType(int type) {
		this.friend_type = type;
	}
	public String getPhone() {
		return friend_pnumber;
	}
	public void setPhone(String phone) {
		this.friend_pnumber = phone;
	}
	public String getShipName() {
		return friend_name;
	}
	public void setShipName(String shipName) {
		this.friend_name = shipName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * When sort is null or empty, computes it from friend_name with Util.getPinYinHeadChar and
	 * stores it for later calls. Changing the name afterwards does not refresh a key that is
	 * already stored.
	 */
	public String getSort() {
		if (StringUtil.isEmpty(sort)) {
			sort = Util.getPinYinHeadChar(friend_name);
		}
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public int getIsRigister() {
		return isRigister;
	}
	public void setIsRigister(int isRigister) {
		this.isRigister = isRigister;
	}
	/**
	 * Hashes phone and name, the same fields equals checks. A contact edited in either field may
	 * no longer be found in a hash set it was added to.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((friend_pnumber == null) ? 0 : friend_pnumber.hashCode());
		result = prime * result
				+ ((friend_name == null) ? 0 : friend_name.hashCode());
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
		FriendModel other = (FriendModel) obj;
		if (friend_pnumber == null) {
			if (other.friend_pnumber != null)
				return false;
		} else if (!friend_pnumber.equals(other.friend_pnumber))
			return false;
		if (friend_name == null) {
			if (other.friend_name != null)
				return false;
		} else if (!friend_name.equals(other.friend_name))
			return false;
		return true;
	}

}
