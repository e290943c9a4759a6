package com.talrivio.consumer.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.maps.MapImpl;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MapErrorListener implements Response.ErrorListener {
	final Context context;
	final MapImpl map;
	final String requestTag;

	MapErrorListener(Context context, MapImpl map, String requestTag) {
		this.context = context;
		this.map = map;
		this.requestTag = requestTag;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A null error is ignored, and map hears nothing.
		if (error != null) {
			NetworkResponse networkResponse = error.networkResponse;
			// On 401 map.handleError is not called when logout follows. Logout follows only when the JSON body has
			// "logout" true. A body that is not JSON, or lacks those keys, is printed and passed to map.
			if (networkResponse != null && networkResponse.statusCode == 401) {
				boolean loggedOut = false;
				try {
					JSONObject data = new JSONObject(new String(
							networkResponse.data));
					if (data.getBoolean("logout")) {
						AppUtils.logout(context,
								data.getString("message"));
						loggedOut = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!loggedOut) {
					map.handleError(requestTag, error);
				}
			} else {
				AppLogger.log("Error = " + error);
				map.handleError(requestTag, error);
			}
		}
	}
}
