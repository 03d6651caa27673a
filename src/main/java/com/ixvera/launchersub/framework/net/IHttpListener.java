/*
 * Receives AsyncHttpGetTask's response text with caller state, or an error.
 */
package com.ixvera.launchersub.framework.net;

/**
 * @descrip http异步请求回调接口
 */
public interface IHttpListener {

    public void onComplete(String response, Object state);

	public void onException(int errorstatus, Exception e);
}
