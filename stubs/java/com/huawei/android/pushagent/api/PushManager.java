// Stand-in for this class of the Huawei push SDK, which can't be had here; see the class comment and README "Stand-ins".
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Huawei push SDK's PushManager (an outside push service that can't be had here).
 * requestToken starts, once per process, a background delivery: every half second it asks the push
 * host (the server stand-in, push.example in stubs/hosts) for the pushes queued for the member
 * logged in from this phone, which the phone's device code names as the login sends it, and hands
 * each one to the app's receiver of ACTION as a broadcast whose "push_msg" extra is the push's
 * JSON. No token is issued.
 */
public class PushManager {
	public static final String ACTION = "com.huawei.android.pushagent.api.PUSH";
	private static final String PUSH_URL = "http://push.example:8080/push/fetch.do";

	/** The context pushes are delivered to: the last one that asked for a token. */
	private static Context context;
	private static Thread delivery;

	public static synchronized void requestToken(Context asking) {
		context = asking.getApplicationContext();
		if (delivery == null) {
			delivery = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						Context app = context;
						if (app != null) {
							deliver(app);
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "push-delivery");
			delivery.setDaemon(true);
			delivery.start();
		}
	}

	private static void deliver(Context app) {
		String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(PUSH_URL).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(new JSONObject().put("device_code", device == null ? "" : device).toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int len; (len = in.read(buf)) != -1; ) {
				body.write(buf, 0, len);
			}
			in.close();
			JSONArray pushes = new JSONArray(body.toString("UTF-8"));
			for (int i = 0; i < pushes.length(); i++) {
				app.sendBroadcast(new Intent(ACTION).setPackage(app.getPackageName()).putExtra("push_msg", pushes.getJSONObject(i).toString()));
			}
		} catch (IOException e) {
			// the push host can't be reached now: asked again on the next round
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
