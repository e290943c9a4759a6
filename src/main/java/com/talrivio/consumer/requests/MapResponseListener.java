/*
 * Success callback for a map request: logs the parsed JSON, then passes it with the
 * construction-time request tag to MapImpl.handleResult; failures go to MapErrorListener.
 */
package com.talrivio.consumer.requests;

import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.maps.MapImpl;

import org.json.JSONObject;

class MapResponseListener implements Response.Listener<JSONObject> {
	final MapImpl map;
	final String requestTag;

	MapResponseListener(MapImpl map, String requestTag) {
		this.map = map;
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		AppLogger.log("Response = " + response);
		map.handleResult(requestTag, response);
	}
}
