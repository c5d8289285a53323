/*
 * Blocking HTTP POST helper for the pay channels and the reporter. It sends a UTF-8 form body and
 * returns the response decoded as UTF-8, or null. Because it blocks, its callers run it on worker
 * threads.
 */
package com.jallatro.pay.weixin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POST to the pay backend. URLPost(url) sends URL_KEY_VALUE_PAIR as the body.
 */
public class HttpUtils {
	/**
	 * Mutable default body shared by all callers of the one-argument URLPost; whatever was last
	 * stored here is what gets sent.
	 */
	public static String URL_KEY_VALUE_PAIR = "";

	public static String URLPost(String url) {
		return URLPost(url, URL_KEY_VALUE_PAIR);
	}

	/** The response body, or null on any failure. */
	public static String URLPost(String url, String pairs) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A stalled connect or read ends in a timeout, which the catch below turns into null.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(pairs.getBytes("UTF-8"));
			out.close();
			// Any code other than 200, including other 2xx codes, yields null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return and the catch.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
