/*
 * Describes one backup for a member: the member code, the backup file path read through
 * getFileUrl, and the creation time read through getCreateTime.
 */
package com.ixvera.launchersub.app.family.model;

import java.io.Serializable;

public class RecoveryModel implements Serializable{

	private static final long serialVersionUID = 676486801683635033L;
	private int memCode;
	private String bak_path;//文件地址
	private String bak_time;//创建时间
	
	
	public int getMemCode() {
		return memCode;
	}
	public void setMemCode(int memCode) {
		this.memCode = memCode;
	}
	
	public String getFileUrl() {
		return bak_path;
	}
	public void setFileUrl(String fileUrl) {
		this.bak_path = fileUrl;
	}
	public String getCreateTime() {
		return bak_time;
	}
	public void setCreateTime(String createTime) {
		this.bak_time = createTime;
	}
	
	
	
}
