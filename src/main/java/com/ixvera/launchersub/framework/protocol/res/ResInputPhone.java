package com.ixvera.launchersub.framework.protocol.res;

/**
 * <p>获取验证码返回信息</p>
 */
public class ResInputPhone extends ResBase {

	private static final long serialVersionUID = -2736411859306572114L;

	private String captcha;

	public String getCaptcha() {
		return captcha;
	}
}
