package com.talrivio.consumer.requests;

import android.content.Context;

import com.b.a.k;
import com.b.a.r;
import com.b.a.w;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingType;
import com.talrivio.consumer.model.booking.FareDetailsVolleyResponseListener;
import com.talrivio.consumer.model.booking.TripType;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class FareDetailsErrorListener implements r.a_2 {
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
	public void a(w error) {
		// A null error calls nothing, not even the listener.
		if (error != null) {
			k networkResponse = error.a;
			// A 401 never reaches volleyResponseListener, and only a logout may follow when the
			// JSON body has "logout" true. A body that is not JSON, or lacks those keys, is
			// printed and dropped.
			if (networkResponse != null && networkResponse.a == 401) {
				try {
					JSONObject data = new JSONObject(new String(networkResponse.b));
					if (data.getBoolean("logout")) {
						AppUtils.logout(context,
								data.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(networkResponse != null) {
				// Stays null when the body bytes are absent. Otherwise they are decoded with the
				// platform default charset.
				String errorResponse = null;
				if(error.a != null && error.a.b != null) {
					errorResponse = new String(error.a.b);
				}

				AppLogger.log("Error = " + error);

				volleyResponseListener.onErrorResponse(errorResponse, networkResponse.a, bookingType, tripType);
			} else {
				// No response object at all: null body and -1 in place of the a value.
				volleyResponseListener.onErrorResponse(null, -1, bookingType, tripType);
			}
		}
	}
}
