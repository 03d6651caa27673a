package com.ixvera.launchersub.app.family.model;

import com.ixvera.launchersub.framework.protocol.res.ResLogin;

/**
 * The logged-in account, kept as Gson JSON in the preferences by KnowApp.
 */
public class LoginModel {

	/** The account's user id. */
	private int memCode;

	/** Session id sent with every request that needs a login. */
	private String tokenId;

	private String headIcon;

	private String username;

	private String phone;

	/** The password as sent at login (AES). */
	private String pwd;

	public LoginModel(ResLogin resLogin) {
		memCode = resLogin.getUserId();
		tokenId = resLogin.getTokenId();
		headIcon = resLogin.getHeadIcon();
		username = resLogin.getUserName();
	}

	public int getMemCode() {
		return memCode;
	}

	public String getTokenId() {
		return tokenId;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
