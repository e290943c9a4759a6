package com.talrivio.consumer.requests;

import com.b.a.r;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.maps.MapImpl;

import org.json.JSONObject;

class MapResponseListener implements r.b_2<JSONObject> {
	final MapImpl map;
	final String requestTag;

	MapResponseListener(MapImpl map, String requestTag) {
		this.map = map;
		this.requestTag = requestTag;
	}

	@Override
	public void a(JSONObject response) {
		AppLogger.log("Response = " + response);
		// Each response goes to map together with the tag given at construction.
		map.handleResult(requestTag, response);
	}
}
