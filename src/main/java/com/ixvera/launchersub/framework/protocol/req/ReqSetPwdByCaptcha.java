/*
 * Request for resetting a password with an SMS code, protocol 18. Fields can be filled by the
 * setters or by obtainEntity, but only obtainEntity encrypts the password. A value passed to
 * setPwd is stored as given.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.util.AES;

/**
 * 通过验证码修改密码
 * <br/>
 * pNo=18
 */
public class ReqSetPwdByCaptcha extends ReqBase {

	private static final long serialVersionUID = 2855978948767309135L;
	/* 手机号 */
	private String phone_number;
	/* 验证码 */
	private String captcha;
	/* 新密码 */
	private String user_pwd;

	public String getPhone() {
		return phone_number;
	}

	public void setPhone(String phone) {
		this.phone_number = phone;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	/** @return 加密后的密码 */
	public String getPwd() {
		return user_pwd;
	}

	public void setPwd(String pwd) {
		this.user_pwd = pwd;
	}

	/**
	 * This constructor leaves pNo unset; only the Context constructor assigns 18.
	 */
	public ReqSetPwdByCaptcha() {
		super();
	}

	public ReqSetPwdByCaptcha(Context context) {
		super(context);
		pNo = 18;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		phone_number = params[0];
		captcha = params[1];
		user_pwd = AES.Encrypt(params[2]);
		return this;
	}

}
