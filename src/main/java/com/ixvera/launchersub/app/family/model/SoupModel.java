/*
 * Holds one soup recipe entry: a push date as an int, plus name, ingredients, method, effect and
 * image path. Only the name getter alters its output.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class SoupModel	implements Serializable {

	private static final long serialVersionUID = -5899926291536287092L;
	private int push_date;
	private String soup_name;
	private String material;
	private String make_method;
	private  String efficacy;
	private String img_path;
	
	
	
	public int getDate() {
		return push_date;
	}
	public void setDate(int date) {
		this.push_date = date;
	}
	/**
	 * With isAddBracket true, wraps the name in 【】 unless it already starts with 【 or ends with 】.
	 * For example, Tofu becomes 【Tofu】 while 【Tofu stays as it is. This path needs a non-null
	 * name; with false, the raw name is returned.
	 */
	public String getSoupName(boolean isAddBracket) {
		if (isAddBracket) {
			if (!soup_name.startsWith("【") && !soup_name.endsWith("】")) {
				return String.format("【%s】", soup_name);
			}
		}
		return soup_name;
	}
	public void setSoupName(String soupName) {
		this.soup_name = soupName;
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
