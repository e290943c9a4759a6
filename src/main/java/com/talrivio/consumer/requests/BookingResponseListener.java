package com.talrivio.consumer.requests;

import com.b.a.r;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingImpl;

import org.json.JSONObject;

class BookingResponseListener implements r.b_2<JSONObject> {
	final BookingImpl booking;
	final String requestTag;

	BookingResponseListener(BookingImpl firstBooking, String requestTag) {
		this.booking = firstBooking;
		this.requestTag = requestTag;
	}

	@Override
	public void a(JSONObject response) {
		AppLogger.log("Response = " + response);
		// Each response goes to booking together with the tag given at construction.
		booking.handleResult(requestTag, response);
	}
}
