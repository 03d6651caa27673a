package com.ixvera.launchersub.framework.model;

/**
 * One quick-dial slot (a row of the quick_contact table). numeral is the slot's 1-based key
 * (column munber); contactId 0 marks an empty slot.
 */
public class QuickdialModel {

	private int id;
	private String numeral;
	private String telName;
	private String telephone;
	private long contactId;
	private long photoId;

	public void setId(int id) {
		this.id = id;
	}

	public String getNumeral() {
		return numeral;
	}

	public void setNumeral(String numeral) {
		this.numeral = numeral;
	}

	public String getTelName() {
		return telName;
	}

	public void setTelName(String telName) {
		this.telName = telName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}
}
