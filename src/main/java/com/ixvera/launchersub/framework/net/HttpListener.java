/*
 * Receives HttpCohesion results and failures, each tagged with a protocol id.
 */
package com.ixvera.launchersub.framework.net;

public interface HttpListener {

	public void onSucess(int protcolId, Object result);

	public  void onFailure(int protcolId, String str);
}
