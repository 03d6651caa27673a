/*
 * Stores one guardian's emergency record: name, age, sex, notice address, urgent phone number,
 * health summary, regular and allergy medicines and a note, all as strings beside an int id. The
 * accessors use their own names for the fields, such as getCriticalNo for urgent_tel and
 * getUsedHerbs for used_drug. toString prints every field under those accessor names.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class EmergencyModel implements Serializable{
	/**
	 * Keeps Java serialization of saved instances compatible. Renaming a field would still drop
	 * its value when older serialized data is read back.
	 */
	private static final long serialVersionUID = 7429472884665513388L;
	private int id;
	private String user_name;//  Text    Not Null  监护人姓名
	private String user_age;// Text    Not Null  监护人年龄
	private String user_sex;// Text    Not Null  监护人性别
	private String address;// Text    Null  监护人紧急通知地址
	private String urgent_tel;// varchar Null  紧急通讯电话
	private String body_condition;// Text    Null  基本健康状况(姓名、年龄、血型,过敏史,有无心脑血管病,有无糖尿病等)
	private String used_drug;// Text    Not Null  常用药品



	private String allergy_drug;// Text    Not Null  对什么药品过敏
	private String allowance;// Text    Not Null  备注
	
	
	public String getName() {
		return user_name;
	}
	public void setName(String name) {
		this.user_name = name;
	}
	public String getAge() {
		return user_age;
	}
	public void setAge(String age) {
		this.user_age = age;
	}
	public String getSex() {
		return user_sex;
	}
	public void setSex(String sex) {
		this.user_sex = sex;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCriticalNo() {
		return urgent_tel;
	}
	public void setCriticalNo(String criticalNo) {
		this.urgent_tel = criticalNo;
	}
	public String getBasicRecords() {
		return body_condition;
	}
	public void setBasicRecords(String basicRecords) {
		this.body_condition = basicRecords;
	}
	public String getUsedHerbs() {
		return used_drug;
	}
	public void setUsedHerbs(String usedHerbs) {
		this.used_drug = usedHerbs;
	}
	public String getAllergyHerbs() {
		return allergy_drug;
	}
	public void setAllergyHerbs(String allergyHerbs) {
		this.allergy_drug = allergyHerbs;
	}
	public String getAllowance() {
		return allowance;
	}
	public void setAllowance(String allowance) {
		this.allowance = allowance;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Builds the text from every field, so an unset field appears as the word null. For example,
	 * id 3 with no other field set starts "EmergencyModel [id=3, name=null, age=null".
	 */
	@Override
	public String toString() {
		return "EmergencyModel [id=" + id + ", name=" + user_name + ", age="
				+ user_age + ", sex=" + user_sex + ", address=" + address
				+ ", criticalNo=" + urgent_tel + ", basicRecords=" + body_condition
				+ ", usedHerbs=" + used_drug + ", allergyHerbs=" + allergy_drug
				+ ", allowance=" + allowance + "]";
	}
}
