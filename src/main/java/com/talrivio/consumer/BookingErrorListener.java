package com.talrivio.consumer;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BookingErrorListener implements com.android.volley.Response.ErrorListener {

	final TrakingTaxiActivity activity;
	
	BookingErrorListener(TrakingTaxiActivity trackingTaxiActivity) {
		this.activity = trackingTaxiActivity;
	}

	@Override
	public void onErrorResponse(com.android.volley.VolleyError error) {
		if(error != null) {
			com.android.volley.NetworkResponse networkResponse = error.networkResponse;
			// When networkResponse.statusCode is 401, its data bytes are parsed as JSON. The user is logged
			// out only if "logout" is true, using "message". Other errors show a toast, and a null
			// error does nothing.
			if(networkResponse != null && networkResponse.statusCode == 401) {
				try {
					JSONObject jsonObject = new JSONObject(new String(networkResponse.data));
					if(jsonObject.getBoolean("logout")) {
						AppUtils.logout(activity, jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else {
				AppLogger.logError(error.toString());
				Toast.makeText(activity, "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	
}
