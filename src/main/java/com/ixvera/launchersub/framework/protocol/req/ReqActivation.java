/*
 * Builds the activation request with request number 1. The constructor fills every device and app
 * field from DeviceInfo, so the object is complete as soon as it is built. obtainEntity ignores
 * its arguments and returns the same instance.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.util.DeviceInfo;

public class ReqActivation extends ReqBase {
	public int app_type;// app_type:integer 	2 应用来源 1:家人守护
	public  int platform_type;//platform_type:int  1 平台 1:安卓	
	public String app_channel;
	public String app_version;
	public String os_version;
	public String producer;
	public String phone_model;
	public String phone_ratio;
	public String phone_imei;
	public String device_code;
	public String mac_adress;
	public String batchno;
	
	
	public ReqActivation(Context context) {
		super(context);
		pNo=1;
		
		phone_imei = DeviceInfo.getIMEI(context);
		phone_model = DeviceInfo.getModel();
		device_code = DeviceInfo.getDeviceID(context);
		// The batch number is a fixed string, not read from the device.
		batchno = "1";
		producer = DeviceInfo.getMake();
		os_version=DeviceInfo.getSysVersion();
		phone_ratio=DeviceInfo.getResolution(context);
		mac_adress = DeviceInfo.getMacAddress(context);
		app_channel = DeviceInfo.getChannel(context);
		app_version = DeviceInfo.getAppVersionName(context);
		// App type and platform type are both fixed at 1 rather than detected.
		app_type = 1;
		platform_type =1;
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		return this;
	}

	public static final long serialVersionUID = -1015719625592231456L;
}
