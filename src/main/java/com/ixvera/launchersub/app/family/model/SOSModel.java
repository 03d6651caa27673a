package com.ixvera.launchersub.app.family.model;

/**
 * A relative's SOS alert, named as the sos_record columns: who sent it, the number to call back,
 * where the sender was and when it was sent.
 */
public class SOSModel {
	private String name;
	private int sender_id;
	private String phone;
	private String address;
	private String send_time;

	public String getName() {
		return name;
	}
	public int getSenderId() {
		return sender_id;
	}
	public String getPhone() {
		return phone;
	}
	public String getAddress() {
		return address;
	}
	public String getTime() {
		return send_time;
	}
}
