/*
 * Runs one HTTP request per call on a new background thread and reports to an IHttpListener on
 * that same thread, not the UI thread. The response from HttpRequest.openUrl goes to onComplete
 * with the caller's state object. An empty response, or a caught exception, goes to onException
 * with an ErrorCode value instead.
 */
package com.ixvera.launchersub.framework.net;

import android.accounts.NetworkErrorException;

import com.ixvera.launchersub.util.ErrorCode;
import com.ixvera.launchersub.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * @descrip http异步请求工具类
 */
public class AsyncHttpGetTask {

    /**
     * Shortcut that fixes the method to GET and passes a null state object through to onComplete.
     */
    public void request(final String url, final Map<String, String> params, final String parameters, final IHttpListener listener, final String enc, final boolean encryption) {
        this.request(url,params,parameters,"GET",listener,null,enc,encryption);
    }

    public void request(final String url, final Map<String, String> params,final String parameters, final String httpMethod, final IHttpListener listener, final Object state, final String enc, final boolean encryption) {
        new Thread() {
            public void run() {
                try {
                    String response = HttpRequest.openUrl(url, httpMethod, params, parameters, null, enc, encryption);
                    // An empty body is reported as an error, so onComplete only ever receives
                    // non-empty text.
                    if (StringUtil.isEmpty(response)) {
                        listener.onException(ErrorCode.ERROR_SERVER_BUSY, new NullPointerException("服务器没有返回数据."));
                    } else {
                        listener.onComplete(response, state);
                    }
                } catch (FileNotFoundException e) {
                    // FileNotFoundException is an IOException, so it must be caught first; both
                    // get the same code. Exceptions not caught here end the thread without any
                    // callback.
                    listener.onException(ErrorCode.ERROR_SERVER, e);
                } catch (IOException e) {
                    listener.onException(ErrorCode.ERROR_SERVER, e);
                } catch (NetworkErrorException e) {
                    listener.onException(ErrorCode.ERROR_NETWORD_DISCONNECT, e);
                }
            }
        }.start();
    }

}
