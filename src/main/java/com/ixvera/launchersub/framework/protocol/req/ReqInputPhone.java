/*
 * Phone entry request, number 3, holding a phone number and an integer captcha type.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqInputPhone extends ReqBase {

	private static final long serialVersionUID = -1258131362908889579L;
	private String phone_number;
	private int captcha_type;

	/**
	 * This constructor leaves pNo at 0, since the base constructor it calls sets nothing.
	 */
	protected ReqInputPhone() {
		super();
	}
	
	public ReqInputPhone(Context context) {
		super(context);
		pNo = 3;
	}

	public String getPhone() {
		return phone_number;
	}

	/**
	 * params[1] must parse as an int, while the phone number is kept exactly as given.
	 */
	@Override
	public ReqBase obtainEntity(String... params) {
		this.phone_number = params[0];
		this.captcha_type = Integer.parseInt(params[1]);
		return this;
	}
}
