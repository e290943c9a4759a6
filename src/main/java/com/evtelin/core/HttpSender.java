package com.evtelin.core;

import com.jalravia.core.Http;
import com.jalravia.core.HttpResult;

/**
 * Posts a JSON body; null when the server cannot be reached.
 */
public class HttpSender {

	public static ServerResponse post(String url, String jsonBody, int timeoutMs) {
		HttpResult result = Http.request(url, jsonBody, timeoutMs);
		if (result == null) {
			return null;
		}
		ServerResponse response = new ServerResponse();
		response.statusCode = result.statusCode;
		response.body = result.body;
		return response;
	}
}
