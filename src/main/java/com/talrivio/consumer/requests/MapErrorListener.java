package com.talrivio.consumer.requests;

import android.content.Context;

import com.b.a.k;
import com.b.a.r;
import com.b.a.w;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.maps.MapImpl;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MapErrorListener implements r.a_2 {
	final Context context;
	final MapImpl map;
	final String requestTag;

	MapErrorListener(Context context, MapImpl map, String requestTag) {
		this.context = context;
		this.map = map;
		this.requestTag = requestTag;
	}

	@Override
	public void a(w error) {
		// A null error is ignored, and map hears nothing.
		if (error != null) {
			k networkResponse = error.a;
			// On 401 map.handleError is not called. Logout follows only when the JSON body has
			// "logout" true. A body that is not JSON, or lacks those keys, is printed and dropped.
			if (networkResponse != null && networkResponse.a == 401) {
				try {
					JSONObject data = new JSONObject(new String(
							networkResponse.b));
					if (data.getBoolean("logout")) {
						AppUtils.logout(context,
								data.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppLogger.log("Error = " + error);
				map.handleError(requestTag, error);
			}
		}
	}
}
