package com.talrivio.consumer.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingImpl;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will handle the response errors.
 * 
 */
class BookingErrorListener implements Response.ErrorListener {
	final Context context;
	final BookingImpl booking;
	final String requestTag;

	BookingErrorListener(Context context, BookingImpl firstBooking,
			String requestTag) {
		this.context = context;
		this.booking = firstBooking;
		this.requestTag = requestTag;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A null error is ignored, and booking hears nothing.
		if (error != null) {
			NetworkResponse networkResponse = error.networkResponse;
			// On 401 booking.handleError is called unless logout follows. The body bytes are parsed as JSON, and
			// logout follows only when "logout" is true. A body that is not JSON, or lacks
			// "logout" or "message", is printed and passed to booking.
			if (networkResponse != null && networkResponse.statusCode == 401) {
				try {
					JSONObject data = new JSONObject(new String(
							networkResponse.data));
					if (data.getBoolean("logout")) {
						AppUtils.logout(context,
								data.getString("message"));
					} else {
						booking.handleError(requestTag, error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					booking.handleError(requestTag, error);
				}
			} else {
				AppLogger.log("Error = " + error);
				booking.handleError(requestTag, error);
			}
		}
	}
}
