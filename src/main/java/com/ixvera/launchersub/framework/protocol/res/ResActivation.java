package com.ixvera.launchersub.framework.protocol.res;

/**
 * <p>设备激活返回信息</p>
 */
public class ResActivation extends ResBase {

	private static final long serialVersionUID = 4183502214857962731L;

	/** Id the server gives this device; sent back as user_id at login. */
	private String user_id;

	public String getUser_id() {
		return user_id;
	}
}
