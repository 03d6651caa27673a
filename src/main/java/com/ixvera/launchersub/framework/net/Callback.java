/*
 * Declares one callback for a result object and one for a numbered failure with text.
 */
package com.ixvera.launchersub.framework.net;

public interface Callback {
	
	public void onSuccess(Object result);

	public  void onFail(int protocolNum, String str);
	
	
}
