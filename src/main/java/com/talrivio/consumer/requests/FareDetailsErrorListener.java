/*
 * Turns a Volley failure for a fare-details request into a call on
 * FareDetailsVolleyResponseListener, passing the body text, HTTP status and the booking and trip
 * types captured at construction. A 401 whose JSON body has logout true triggers AppUtils.logout
 * with the body's message instead, and nothing is forwarded. With no network response the listener
 * gets null and status -1. A null error is ignored.
 */
package com.talrivio.consumer.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingType;
import com.talrivio.consumer.model.booking.FareDetailsVolleyResponseListener;
import com.talrivio.consumer.model.booking.TripType;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class FareDetailsErrorListener implements Response.ErrorListener {
	final Context context;
	final FareDetailsVolleyResponseListener volleyResponseListener;
	final BookingType bookingType;
	final TripType tripType;

	FareDetailsErrorListener(Context context, FareDetailsVolleyResponseListener volleyResponseListener,
							 BookingType bookingType, TripType tripType) {
		this.context = context;
		this.volleyResponseListener = volleyResponseListener;
		this.bookingType = bookingType;
		this.tripType = tripType;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error != null) {
			NetworkResponse networkResponse = error.networkResponse;
			// A 401 reaches volleyResponseListener unless the JSON body has "logout" true, in
			// which case only a logout follows. A body that is not JSON, or lacks those keys, is
			// printed and passed on.
			if (networkResponse != null && networkResponse.statusCode == 401) {
				// Set only after logout is called; if getString("message") throws, the flag stays
				// false and the error is still forwarded.
				boolean loggedOut = false;
				try {
					JSONObject data = new JSONObject(new String(networkResponse.data));
					if (data.getBoolean("logout")) {
						AppUtils.logout(context,
								data.getString("message"));
						loggedOut = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!loggedOut) {
					String errorResponse = networkResponse.data != null ? new String(networkResponse.data) : null;
					volleyResponseListener.onErrorResponse(errorResponse, networkResponse.statusCode, bookingType, tripType);
				}
			} else if(networkResponse != null) {
				String errorResponse = null;
				// networkResponse is already non-null in this branch, so only its data can be null
				// here.
				if(error.networkResponse != null && error.networkResponse.data != null) {
					errorResponse = new String(error.networkResponse.data);
				}

				AppLogger.log("Error = " + error);

				volleyResponseListener.onErrorResponse(errorResponse, networkResponse.statusCode, bookingType, tripType);
			} else {
				// No response at all, as with a timeout or no connection: -1 marks the missing
				// status.
				volleyResponseListener.onErrorResponse(null, -1, bookingType, tripType);
			}
		}
	}
}
