/*
 * Sends a form-encoded POST and returns the response body as text. doPost builds the body from
 * params, writes it, and reads the reply only on status 200. Any exception is logged and turned
 * into null, and once the connection has been opened it is disconnected on every path out.
 */
package com.fenterix.verryhappyzone.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls to the shop server; call them off the UI thread.
 */
public class HttpUrlUtil {
	private static final String ENCODING = "UTF-8";
	/**
	 * Both the connect and the read timeout, in milliseconds: 15 s each.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * POSTs params form-encoded and returns the response body, or null when the request fails.
	 */
	public static String doPost(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Keys and values are URL-encoded in UTF-8 and the pairs are joined with '&', in the
			// map's iteration order. For example, {a: "x y", b: "1"} gives a=x+y&b=1. A null value
			// makes the encoder throw, and the catch turns that into null.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(entry.getValue(), ENCODING));
			}
			byte[] data = body.toString().getBytes(ENCODING);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + ENCODING);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, other 2xx codes included, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				response.write(buffer, 0, read);
			}
			in.close();
			return response.toString(ENCODING);
		} catch (Exception e) {
			LogUtil.d("doPost " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
