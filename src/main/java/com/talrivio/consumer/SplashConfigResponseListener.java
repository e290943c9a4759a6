package com.talrivio.consumer;

import com.android.volley.Response;
import com.talrivio.consumer.model.common.VolleyTasksListener;

import org.json.JSONObject;

/**
 * Stores the start-up config in the preferences, then hands the answer to the splash's listener.
 */
class SplashConfigResponseListener implements Response.Listener<JSONObject> {
	final SplashScreenActivity activity;
	final VolleyTasksListener listener;

	SplashConfigResponseListener(SplashScreenActivity activity, VolleyTasksListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onResponse(JSONObject response) {
		activity.saveConfig(response.optJSONObject("response_data"));
		listener.handleResult("config", response);
	}
}
