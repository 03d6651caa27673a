// Stand-in for this class of the Baidu location SDK (a device), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (an outside SDK that can't be had here): one fix
 * as LocationClient reports it. locType 161 is a fix, 62 none; a failed fix holds Double.MIN_VALUE
 * for latitude and longitude.
 */
public class BDLocation {

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String city;

	BDLocation(int locType, double latitude, double longitude, String addrStr, String city) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
