/*
 * Carries one member's score in a group, together with name, phone, avatar, picture count and
 * voice length. Only getName changes what it returns.
 */
package com.ixvera.launchersub.app.family.model;

import android.text.TextUtils;

import java.io.Serializable;

public class GroupScoreModel implements Serializable{

	private static final long serialVersionUID = -615955573297908582L;
	private int gId;
	private int memCode;
	private String name;
	private String phone;
	private String headIcon;
	private int score;
	private int picCount;
	private int voiceLenght;
	
	public int getgId() {
		return gId;
	}
	public void setgId(int gId) {
		this.gId = gId;
	}
	public int getMemCode() {
		return memCode;
	}
	public void setMemCode(int memCode) {
		this.memCode = memCode;
	}
	/**
	 * Returns at most the first four chars of the stored name; for example, "Alexander" becomes
	 * "Alex". Null, empty and short names come back unchanged, and the stored value is never cut.
	 * Length counts UTF-16 units, so a surrogate pair can be split.
	 */
	public String getName() {
		if (!TextUtils.isEmpty(name)) {
			if (name.length() > 4) {
				return name.substring(0, 4);
			}
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getPicCount() {
		return picCount;
	}
	public void setPicCount(int picCount) {
		this.picCount = picCount;
	}
	public int getVoiceLenght() {
		return voiceLenght;
	}
	public void setVoiceLenght(int voiceLenght) {
		this.voiceLenght = voiceLenght;
	}
	
	
}
