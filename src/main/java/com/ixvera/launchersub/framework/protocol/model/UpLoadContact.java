/*
 * Pairs one contact's name with its number in two public fields, filled by the constructor and
 * writable directly afterwards.
 */
package com.ixvera.launchersub.framework.protocol.model;

public class UpLoadContact {
	public String contacts_name;
	public String contacts_number;
	
	public UpLoadContact(String contacts_name, String contacts_number) {
		super();
		this.contacts_name = contacts_name;
		this.contacts_number = contacts_number;
	}
	
	

}
