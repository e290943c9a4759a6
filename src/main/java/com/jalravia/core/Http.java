/*
 * Makes blocking HTTP GETs and JSON POSTs with HttpURLConnection and returns the status code and
 * response text as an HttpResult. Any exception is logged as an error and gives null. The finally
 * block disconnects the connection on every path.
 */
package com.jalravia.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls. A timeout of 0 or less leaves the connection's default. Returns null when
 * the server cannot be reached.
 */
public class Http {

	public static HttpResult request(String url, int timeout) {
		return request(url, null, timeout);
	}

	/** GET when jsonBody is null, otherwise a POST of the JSON text. */
	public static HttpResult request(String url, String jsonBody, int timeout) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The same value bounds both the connect and the read phase.
			if (timeout > 0) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}
			if (jsonBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(jsonBody.getBytes("UTF-8"));
				out.close();
			}
			HttpResult result = new HttpResult();
			result.statusCode = connection.getResponseCode();
			// getInputStream throws for error statuses, so bodies of 4xx and 5xx responses are
			// read from the error stream, which may be null. A 404, for example, still returns a
			// result with its status and possibly a null body.
			InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			result.body = in == null ? null : read(in);
			return result;
		} catch (Exception e) {
			AppLog.log(3, "Http " + url + ": " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end in 4 KB chunks, closes it, then decodes all the bytes at once as
	 * UTF-8, so multibyte characters split across chunks stay whole.
	 */
	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
