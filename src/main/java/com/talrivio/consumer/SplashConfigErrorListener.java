/*
 * Forwards a failed config request to the splash screen's VolleyTasksListener under the key
 * "config", the same key the success path uses.
 */
package com.talrivio.consumer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivio.consumer.model.common.VolleyTasksListener;

class SplashConfigErrorListener implements Response.ErrorListener {
	final VolleyTasksListener listener;

	SplashConfigErrorListener(VolleyTasksListener listener) {
		this.listener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		listener.handleError("config", error);
	}
}
