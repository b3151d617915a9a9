/*
 * Performs a blocking HTTP GET or POST and returns the response body as text, or null when the
 * status is not 200 or anything throws. Both methods are static synchronized on the class, so only
 * one request runs at a time across both.
 */
package com.hpplay.util;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	@SuppressWarnings("deprecation")
	public synchronized static String httpGet(Context context, String url) {
		String result = null;
		try {
			URL httpUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
			// Connect timeout is 10 s here against 5 s in httpPost.
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			if (conn.getResponseCode() == 200) {
				InputStream stream = conn.getInputStream();
				StringBuffer buffer = new StringBuffer();
				byte[] b = new byte[4096];
				// Reads in 4096-byte chunks, decoding each chunk with the platform default
				// charset.
				for (int n; (n = stream.read(b)) != -1;) {
					buffer.append(new String(b, 0, n));
				}
				result = buffer.toString();
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public synchronized static String httpPost(Context context, String reqUrl) {
		String result = null;
		try {
			URL url = new URL(reqUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Charset", "UTF-8");
			if (conn.getResponseCode() == 200) {
				InputStream stream = conn.getInputStream();
				StringBuffer buffer = new StringBuffer();
				byte[] b = new byte[4096];
				for (int n; (n = stream.read(b)) != -1;) {
					buffer.append(new String(b, 0, n));
				}
				result = buffer.toString();
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
