/*
 * Builds the name-plate request, protocol 25, holding personal and medical profile text.
 * obtainEntity reads eight positional strings and converts age and sex to ints, using fallback
 * values instead of failing. The getters return the stored values.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * 请求设置姓名牌
 */
public class ReqSetNameplate extends ReqTokenBase {
	private static final long serialVersionUID = 2455560472799079135L;
	/* 用户名 */
	private String user_name;
	/* 用户性别 */
	private int user_sex;
	/* 用户年龄 */
	private int user_age;
	/* 用户地址 */
	private String address;
	/* 紧急号码 */
	private String urgent_tel;
	/* 基础病历 */
	private String body_condition;
	/* 常用草药 */
	private String used_drug;
	/* 敏感草药 */
	private String allergy_drug;

	public ReqSetNameplate(Context context) {
		super(context);
		this.pNo = 25;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		user_name = params[0];
		// An empty, null or non-numeric age such as "" falls back to 0 rather than aborting the
		// whole request.
		try {
			user_age = Integer.parseInt(params[1]);
		} catch (NumberFormatException e) {
			user_age = 0;
		}
		// An unparseable sex value defaults to 1.
		try {
			user_sex = Integer.parseInt(params[2]);
		} catch (NumberFormatException e) {
			user_sex = 1;
		}
		address = params[3];
		urgent_tel = params[4];
		body_condition = params[5];
		used_drug = params[6];
		allergy_drug = params[7];
		return this;
	}

	public String getName() {
		return user_name;
	}

	public int getAge() {
		return user_age;
	}

	public int getSex() {
		return user_sex;
	}

	public String getAddress() {
		return address;
	}

	public String getCriticalNo() {
		return urgent_tel;
	}

	public String getBasicRecords() {
		return body_condition;
	}

	public String getUsedHerbs() {
		return used_drug;
	}

	public String getAllergyHerbs() {
		return allergy_drug;
	}
}
