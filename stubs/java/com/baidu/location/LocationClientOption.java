// Stand-in for this class of the Baidu location SDK (a device), which can't be had here; see the class comment and README "Stand-ins".
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption (an outside SDK that can't be had
 * here). LocationClient reads openGps (ask the GPS provider too) and addrType ("all": give the
 * address and city); the other settings tune the real positioning engine and do nothing here.
 */
public class LocationClientOption {

	boolean openGps;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disable) {
	}
}
