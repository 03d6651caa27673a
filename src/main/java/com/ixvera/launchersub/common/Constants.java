package com.ixvera.launchersub.common;

/**
 * App-wide names: the preferences file, the external folder and the apk prefix share app_name.
 */
public class Constants {

	public static final String app_name = "ixvera";

	/** Baidu coordinate type passed to LocationClientOption.setCoorType. */
	public static final String biadu_coor_type = "bd09ll";

	/** Default image size suffix, the middle tier of DeviceInfo.cropSize. */
	public static String getCropSize() {
		return "-240-320";
	}
}
