package com.talrivio.consumer.model.common;

import org.json.JSONObject;

/**
 * Receives the result or the error of a Volley request.
 */
public interface VolleyTasksListener {
	/**
	 * volleyTag names the request, so one listener can serve several requests.
	 */
	public void handleResult(String volleyTag, JSONObject result);
	public void handleError(String volleyTag, Exception e);
}
