/*
 * Serializable contact record with public fields that callers read and write directly. equals and
 * hashCode depend only on contactName and phoneNumber, treating two nulls as equal, so items with
 * different ids or photos but the same name and number count as the same item in sets and maps.
 */
package com.ixvera.launchersub.framework.model;

import java.io.Serializable;

/**
 * 联系人实体
 */
public class ContactItem implements Serializable {

	private static final long serialVersionUID = 6559701440781506615L;

	public int id;
	public long rawContactId;
	public long contactId;
	public String contactName;
	public String phoneNumber;
	public long photoId;
	public byte[] photo;

	public ContactItem() {
	}

	/**
	 * Leaves rawContactId at 0 and photo null.
	 */
	public ContactItem(long contactId, String contactName, String phoneNumber, long photoId) {
		this.contactId = contactId;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
		this.photoId = photoId;
	}

	/**
	 * rawContactId is a boxed Long unboxed into a long field, so passing null throws
	 * NullPointerException.
	 */
	public ContactItem(long contactId, Long rawContactId, String displayName, String phoneNumber, long photoId) {
		this.contactId =contactId;
		this.rawContactId =rawContactId;
		this.contactName =displayName;
		this.phoneNumber =phoneNumber;
		this.photoId =photoId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((contactName == null) ? 0 : contactName.hashCode());
		result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;

		ContactItem other = (ContactItem) obj;

		return (contactName == null ? other.contactName == null : contactName.equals(other.contactName))
				&& (phoneNumber == null ? other.phoneNumber == null : phoneNumber.equals(other.phoneNumber));
	}
}
