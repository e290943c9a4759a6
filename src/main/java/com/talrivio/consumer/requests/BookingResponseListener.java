/*
 * Success callback for a booking request: logs the parsed JSON, then hands it to
 * BookingImpl.handleResult with the tag given at construction, which names the request.
 */
package com.talrivio.consumer.requests;

import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingImpl;

import org.json.JSONObject;

class BookingResponseListener implements Response.Listener<JSONObject> {
	final BookingImpl booking;
	final String requestTag;

	BookingResponseListener(BookingImpl firstBooking, String requestTag) {
		this.booking = firstBooking;
		this.requestTag = requestTag;
	}

	@Override
	public void onResponse(JSONObject response) {
		AppLogger.log("Response = " + response);
		booking.handleResult(requestTag, response);
	}
}
