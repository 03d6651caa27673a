/*
 * Builds the phone-number registration request: the Context constructor sets protocol number 4,
 * and obtainEntity fills the fields from positional strings. The password is encrypted before it
 * is stored, so the getters return only the encrypted text.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.util.AES;

/**
 * 用户注册(手机号+短信验证码)
 * <br/>
 * pNo=04
 */
public class ReqRegisterPhone extends ReqBase {

	private static final long serialVersionUID = 5876289462384446926L;
	/* 手机号 */
	private String phone_number;
	/* 短信验证码 */
	private String captcha;
	/* 登录密码 */
	private String user_pwd;
	/* 用户昵称 */
	private String user_name;

	/**
	 * This no-argument constructor leaves pNo and the inherited state at their defaults; only the
	 * Context constructor marks the request as protocol 4.
	 */
	protected ReqRegisterPhone() {
	}

	public ReqRegisterPhone(Context context) {
		super(context);
		pNo = 4;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getPhone() {
		return phone_number;
	}

	public String getCaptcha() {
		return captcha;
	}

	/** @return 加密后的密码 */
	public String getPwd() {
		return user_pwd;
	}

	public String getUsername() {
		return user_name;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
        phone_number = params[0];
        user_pwd = AES.Encrypt(params[1], "YOUR_AES_KEY");
        captcha = params[2];
        user_name = params[3];
		return this;
	}

}
