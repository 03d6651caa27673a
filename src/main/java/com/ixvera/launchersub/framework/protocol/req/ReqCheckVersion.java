/*
 * Version check request, number 6, whose app and platform types are fixed by the public
 * constructor.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

public class ReqCheckVersion extends ReqBase {
	int app_type;
	int platform_type;

	
	/**
	 * This constructor leaves pNo and both types at 0.
	 */
	protected ReqCheckVersion(){
		super();
	}
	
	public ReqCheckVersion(Context context) {
		super(context);
		pNo =6;
		app_type = 1;//1:家人守护
		platform_type = 1;//1:安卓
	}

	@Override
	public ReqBase obtainEntity(String... params) {
		return this;
	}

	private static final long serialVersionUID = -6242733730343680310L;

}
