package com.talrivio.consumer.requests;

import android.content.Context;

import com.b.a.a.i;
import com.b.a.k;
import com.b.a.r;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingType;
import com.talrivio.consumer.model.booking.FareDetailsVolleyResponseListener;
import com.talrivio.consumer.model.booking.TripType;
import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * JSON request for fare details; the result is handed to a
 * {@link FareDetailsVolleyResponseListener}.
 */
public class FareDetailsRequest extends i {

	private String url;
	/**
	 * Also used by FareDetailsResponseListener as its log tag.
	 */
	final static String tag = FareDetailsRequest.class.getSimpleName();

	/**
	 * bookingType and tripType are not given to the superclass. Both listeners hold them and pass
	 * them back unchanged with every response or error.
	 */
	public FareDetailsRequest(final Context context, String url,
			FareDetailsVolleyResponseListener volleyResponseListener,
			JSONObject body, TripType tripType, BookingType bookingType) {
		super(0, url, body,
				new FareDetailsResponseListener(volleyResponseListener,
						bookingType, tripType), new FareDetailsErrorListener(
						context, volleyResponseListener, bookingType, tripType));
		this.url = url;
		AppLogger.log("URL =" + url);
		AppLogger.log("Post Data =" + body);
	}

	@Override
	protected void b(Object response) {
		// Routed through handleResponse so a subclass can see each response before super.b. A
		// response that is not a JSONObject fails the cast.
		handleResponse((JSONObject) response);
	}

	@Override
	protected r<JSONObject> a(k response) {
		return super.a(response);
	}

	protected void handleResponse(JSONObject response) {
		super.b(response);
	}

	@Override
	public String p() {
		return super.p();
	}

	@Override
	public byte[] q() {
		return super.q();
	}

	// Request headers: a checksum of the URL's query string.
	@Override
	public Map<String, String> i() throws com.b.a.a_2 {
		// The body is not covered by the checksum. getQuery returns the decoded query, so for a
		// url ending in ?a=1&b=%20 the input is "a=1&b= ", and a url with no query passes null.
		Map<String, String> headers = new HashMap<String, String>();
		HttpGet getRequest = new HttpGet(url);
		headers.put("checksum",
				RequestChecksum.computeGetChecksum(getRequest.getURI()
						.getQuery()));
		return headers;

	}
}
