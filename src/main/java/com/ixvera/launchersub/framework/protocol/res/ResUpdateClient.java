/*
 * Result of reporting device state, holding battery and traffic as ints beside the ResBase message
 * and success flag.
 */
package com.ixvera.launchersub.framework.protocol.res;

/**
 * <p>向服务器上行状态的返回消息,</p>
 */
public class ResUpdateClient extends ResBase {

	private static final long serialVersionUID = 3699292007370211739L;

	private int battery;
	
	private int traffic;

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public int getTraffic() {
		return traffic;
	}

	public void setTraffic(int traffic) {
		this.traffic = traffic;
	}
}
