/*
 * Request for sharing a location with one or more relatives, protocol 16. obtainEntity fills all
 * six public fields from positional strings. The getters and setters read and write the same
 * fields under other names, so either route can set a value.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

/**
 * 请求发送位置
 */
public class ReqSendLocation extends ReqTokenBase{

	private static final long serialVersionUID = 2287258549862218021L;
	/** 发送给多个亲友的拼接字符串(','隔开，如：12,13,14) */
	public String accepter_list;
	/** 短位置文字 */
	public String address_info;
	/** 地址图片路径 */
	public String address_img;
	/** 位置 */
	public String longitude;
	/** 位置 */
	public String latitude;
	/** 接收者类型（123） */
	public int action_type;
	
	
	public ReqSendLocation(Context context) {
		super(context);
		this.pNo = 16;
	}
	
	@Override
	public ReqBase obtainEntity(String... params) {
		this.accepter_list = params[0];
		this.address_info = params[1];
		this.address_img = params[2];
		this.action_type = Integer.parseInt(params[3]);
		this.longitude = params[4];
		this.latitude = params[5];
		return this;
	}
	
	/**
	 * Returns accepter_list, e.g. "12,13,14" for three recipients.
	 */
	public String getShipMemIds() {
		return accepter_list;
	}

	public void setShipMemIds(String shipMemIds) {
		this.accepter_list = shipMemIds;
	}


	public String getTextAddr() {
		return address_info;
	}

	public void setTextAddr(String textAddr) {
		this.address_info = textAddr;
	}

	public String getImgAddr() {
		return address_img;
	}

	public void setImgAddr(String imgAddr) {
		this.address_img = imgAddr;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
}
