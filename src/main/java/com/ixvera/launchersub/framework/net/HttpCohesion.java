/*
 * Sends app requests through Volley from one lazily created shared instance that holds two queues,
 * one for plain GETs and one for protocol POSTs. A POST serializes a ReqBase with Gson, targets a
 * path chosen from its pNo and adds the session cookie if there is one. It then hands the reply to
 * a ProtocolResponse, which parses it and acts on it. Transport errors come back through
 * getRespErr as fixed texts from Protocol.getErr. Both paths use a 15 s timeout with one retry and
 * report to an optional HttpListener.
 */
package com.ixvera.launchersub.framework.net;

import a_vcard.android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.common.Protocol;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.framework.protocol.req.ReqSendMsg;
import com.ixvera.launchersub.util.LogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HttpCohesion {

	private static final String TAG = HttpCohesion.class.getSimpleName();
	private static HttpCohesion instance;
	private RequestQueue requestQueue;
	private RequestQueue getQueue;

	private HttpCohesion() {
		requestQueue = Volley.newRequestQueue(KnowApp.getContext());
		getQueue = Volley.newRequestQueue(KnowApp.getContext());
	}

	/**
	 * Synchronized so that two first calls at the same time cannot build two instances, each with
	 * its own pair of queues.
	 */
	public static synchronized HttpCohesion getInstance() {
		if (instance == null) {
			instance = new HttpCohesion();
		}

		return instance;
	}

	/**
	 * The listener always gets protocol id 0 here, on success and on failure, and the response is
	 * not cached.
	 */
	public void obtainGet(String url, String params, final HttpListener listener) {
		StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				LogUtil.w(TAG, "---obtainGet---" + response);

				if (listener != null) {
					listener.onSucess(0, response);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				LogUtil.w(TAG, "---obtainGet---" + error.toString());

				if (listener != null) {
					listener.onFailure(0, error.toString());
				}
			}
		});

		// Initial timeout 15000 ms, one retry, multiplier 1.0; Volley grows the timeout by timeout
		// times multiplier, so the retry waits 15000 + 15000 * 1.0 = 30000 ms.
		sRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
		sRequest.setShouldCache(false);
		getQueue.add(sRequest);
	}


	/**
	 * With a Class, ProtocolResponse parses only the first element of the reply's root array into
	 * it; the Type overload parses the whole root, for example into a list.
	 */
	public void post(ReqBase entity, Class<? extends Object> cls, HttpListener listener) {
		obtainPost(entity, cls, null, listener);
	}

	/**
	 * 通用请求方法
	 */
	public void post(ReqBase entity, Type type, HttpListener listener) {
		obtainPost(entity, null, type, listener);
	}

	public void obtainPost(ReqBase entity, Class<? extends Object> cls, Type type, HttpListener listener) {

		String sendStr = new Gson().toJson(entity);
		LogUtil.w(TAG, "---send data---" + sendStr);
		String url = "http://server.example:8080/" + Protocol.getMapped(entity.pNo);
		LogUtil.w(TAG, "---send url---" + url);

		final Map<String, String> headers = new HashMap<String, String>();
		// The headers map is filled after this request is built, which works because Volley calls
		// getHeaders only when it sends the request.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, sendStr, new ProtocolResponse(entity, cls, type, listener).getResListener(), getRespErr(entity, listener)) {
			@Override
			public Map<String, String> getHeaders() {
				return headers;
			}
		};
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));

		// A Cookie header is sent only when the request carries a non-empty sessionId.
		if (!TextUtils.isEmpty(entity.sessionId)) {
			headers.put("Cookie", "JSESSIONID=" + entity.sessionId);
		}
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Sorts a transport error by the text of error.toString(), and the first match in this order
	 * wins: ServerError 1, TimeoutError 2, ConnectException 3, UnknownHostException 4, anything
	 * else 5.
	 */
	private Response.ErrorListener getRespErr(final ReqBase entity, final HttpListener listener) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, "---obtainPost---" + error.toString());
				String errStr = error.toString();
				
				if (errStr.contains("ServerError")) {
					if (listener != null) {
						listener.onFailure(entity.pNo, getErrStr(1, entity));
					}
				} else if (errStr.contains("TimeoutError")) {
					if (listener != null) {
						listener.onFailure(entity.pNo, getErrStr(2, entity));
					}
				} else if (errStr.contains("ConnectException")) {
					if (listener != null) {
						listener.onFailure(entity.pNo, getErrStr(3, entity));
					}
				} else if (errStr.contains("UnknownHostException")) {
					if (listener != null) {
						listener.onFailure(entity.pNo, getErrStr(4, entity));
					}
				} else {
					if (listener != null) {
						listener.onFailure(entity.pNo, getErrStr(5, entity));
					}
				}
			}
		};
	}

	/**
	 * For pNo 42 the entity must be a ReqSendMsg, or the cast throws; the appended id ties the
	 * failure text to the chat message it belongs to.
	 */
	static String getErrStr(int errId, ReqBase entity) {
		String errMsg = Protocol.getErr(errId);
		// 42: chat message request, append the message id
		if (entity.pNo == 42) {
			errMsg += "_" + ((ReqSendMsg) entity).getChatModel().getId();
		}
		return errMsg;
	}
}
