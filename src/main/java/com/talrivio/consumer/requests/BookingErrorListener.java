package com.talrivio.consumer.requests;

import android.content.Context;

import com.b.a.k;
import com.b.a.r;
import com.b.a.w;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingImpl;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will handle the response errors.
 * 
 */
class BookingErrorListener implements r.a_2 {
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
	public void a(w error) {
		// A null error is ignored, and booking hears nothing.
		if (error != null) {
			k networkResponse = error.a;
			// On 401 booking.handleError is not called. The body bytes are parsed as JSON, and
			// logout follows only when "logout" is true. A body that is not JSON, or lacks
			// "logout" or "message", is printed and dropped.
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
				booking.handleError(requestTag, error);
			}
		}
	}
}
