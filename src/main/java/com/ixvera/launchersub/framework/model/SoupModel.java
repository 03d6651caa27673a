/*
 * Serializable soup recipe bean whose accessor names differ from the field names: getDate and
 * setDate reach push_date, which is an int here, and getMake and setMake reach make_method. Only
 * the name getter does any work.
 */
package com.ixvera.launchersub.framework.model;

import java.io.Serializable;

/**
 * 煲汤食谱实体
 */
public class SoupModel implements Serializable {

    private static final long serialVersionUID = -5899926291536287092L;

    private int push_date;
    private String soup_name; // 汤名
    private String material;// 材料
    private String make_method; // 做法
    private String efficacy; // 功效
    private String img_path;  //图片地址

	public int getDate() {
		return push_date;
	}

	public void setDate(int date) {
		this.push_date = date;
	}
	/**
	 * Wraps the name in 【】 only when asked to and the name neither starts with 【 nor ends with 】.
	 * For example, "X" becomes "【X】", while "【X" and "X】" come back unchanged. With isAddBracket
	 * true a null name throws NullPointerException. With false it returns null.
	 */
	public String getSoupName(boolean isAddBracket) {
		if(isAddBracket && !soup_name.startsWith("【") && !soup_name.endsWith("】"))
			return String.format("【%s】",soup_name);
		else
			return soup_name;
	}

	public void setSoupName(String soup_name) {
		this.soup_name = soup_name;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getMake() {
		return make_method;
	}

	public void setMake(String make) {
		this.make_method = make;
	}

	public String getEfficacy() {
		return efficacy;
	}

	public void setEfficacy(String efficacy) {
		this.efficacy = efficacy;
	}

	public String getImgPath() {
		return img_path;
	}

	public void setImgPath(String imgPath) {
		this.img_path = imgPath;
	}

}
