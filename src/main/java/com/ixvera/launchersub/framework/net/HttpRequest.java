package com.ixvera.launchersub.framework.net;

import android.accounts.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Plain HttpURLConnection calls for the requests that don't go through Volley.
 */
public class HttpRequest {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;

	/**
	 * Size of the file at url from a HEAD request: -1 when the file is absent or the server gives no
	 * length, -2 on any error.
	 */
	public static long getFileSizeAtURL(URL url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			String length = conn.getHeaderField("Content-Length");
			return length == null ? -1 : Long.parseLong(length.trim());
		} catch (Exception e) {
			return -2;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends params (form-encoded in enc) and query to url and returns the body read in enc. GET
	 * appends them to the url, any other method writes them as the body. A host that can't be
	 * reached gives NetworkErrorException, any other failure IOException. x and encryption are
	 * not used by this transport.
	 */
	public static <T> String openUrl(String url, String method, Map<String, String> params, String query, T x, String enc, boolean encryption) throws IOException, NetworkErrorException {
		StringBuilder data = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (data.length() > 0) {
					data.append('&');
				}
				data.append(URLEncoder.encode(entry.getKey(), enc)).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), enc));
			}
		}
		if (query != null && query.length() > 0) {
			if (data.length() > 0) {
				data.append('&');
			}
			data.append(query);
		}
		boolean isGet = method == null || "GET".equalsIgnoreCase(method);
		String target = url;
		if (isGet && data.length() > 0) {
			target += (url.indexOf('?') < 0 ? "?" : "&") + data;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setRequestMethod(isGet ? "GET" : method.toUpperCase());
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (!isGet) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + enc);
				OutputStream os = conn.getOutputStream();
				os.write(data.toString().getBytes(enc));
				os.close();
			}
			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return new String(bos.toByteArray(), enc);
		} catch (UnknownHostException e) {
			throw new NetworkErrorException(e);
		} catch (ConnectException e) {
			throw new NetworkErrorException(e);
		} finally {
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
