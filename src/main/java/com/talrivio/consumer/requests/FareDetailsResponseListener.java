/*
 * Success callback for a fare-details request: logs the JSON and forwards it, with the booking and
 * trip types fixed at construction, to the FareDetailsVolleyResponseListener.
 */
package com.talrivio.consumer.requests;

import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingType;
import com.talrivio.consumer.model.booking.FareDetailsVolleyResponseListener;
import com.talrivio.consumer.model.booking.TripType;

import org.json.JSONObject;

class FareDetailsResponseListener implements Response.Listener<JSONObject> {
	final FareDetailsVolleyResponseListener volleyResponseListener;
	final BookingType bookingType;
	final TripType tripType;

	FareDetailsResponseListener(FareDetailsVolleyResponseListener volleyResponseListener,
										   BookingType bookingType, TripType tripType) {
		this.volleyResponseListener = volleyResponseListener;
		this.bookingType = bookingType;
		this.tripType = tripType;
	}

	@Override
	public void onResponse(JSONObject response) {
		AppLogger.log("Response = " + response);
		// A null listener is allowed: the response is then logged as an error under
		// FareDetailsRequest's tag and dropped instead of throwing.
		if(volleyResponseListener != null) {
			volleyResponseListener.onResponse(response, bookingType, tripType);
		} else {
			AppLogger.error(FareDetailsRequest.tag, "Fare details response can not propagate. Listener found NULL!");
		}
	}
}
