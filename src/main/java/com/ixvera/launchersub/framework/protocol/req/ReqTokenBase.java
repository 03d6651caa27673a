/*
 * Base class for requests that need a login token: the constructor copies the logged-in user's
 * token id into sessionId. When no user is logged in, sessionId keeps its inherited value.
 */
package com.ixvera.launchersub.framework.protocol.req;

import android.content.Context;

import com.ixvera.launchersub.KnowApp;

public class ReqTokenBase extends ReqBase {

	private static final long serialVersionUID = 8249581686639876837L;

	public ReqTokenBase(Context context) {
		super(context);
		if (KnowApp.isLogin()) {
			sessionId = KnowApp.getLoginModel().getTokenId();
		}
	}

	public String getTokenId() {
		return sessionId;
	}
	
	@Override
	public ReqBase obtainEntity(String... params) {
		// By default params[0] is taken as the protocol number, e.g. "31" sets pNo to 31.
		pNo = Integer.parseInt(params[0]);
		return this;
	}
	
}
