/*
 * Result of an upgrade check, holding an int upgrade flag, a prompt text, a download address, a
 * version string and an update time. Each getter and setter pair reads and writes one field under
 * a different name.
 */
package com.ixvera.launchersub.framework.protocol.res;

/**
 * <p>升级检查的返回消息</p>
 */
public class ResUpgrade extends ResBase {

	/**
	 * default serial number
	 */
	private static final long serialVersionUID = 1523980894176904317L;

	/**
	 * 是否升级
	 */
	private int is_upgrade;
	
	/**
	 * 升级信息
	 */
	private String prompt_info;

	/**
	 * 下载路径
	 */
	private String dl_url;
	
	/**
	 * 版本号
	 */
	private String version_code;
	
	/**
	 * 更新时间
	 */
	private String update_time;
	
	/**
	 * Returns is_upgrade unchanged; what each int value means is left to the caller.
	 */
	public int getStatus() {
		return is_upgrade;
	}

	public void setStatus(int is_upgrade) {
		this.is_upgrade = is_upgrade;
	}
	
	public String getUpInfo() {
		return prompt_info;
	}

	public void setUpInfo(String prompt_info) {
		this.prompt_info = prompt_info;
	}

	public String getPackUrl() {
		return dl_url;
	}

	public void setPackUrl(String dl_url) {
		this.dl_url = dl_url;
	}

	public String getVersion() {
		return version_code;
	}

	public void setVersion(String version_code) {
		this.version_code = version_code;
	}

	public String getUpdateTime() {
		return update_time;
	}

	public void setUpdateTime(String update_time) {
		this.update_time = update_time;
	}

}
