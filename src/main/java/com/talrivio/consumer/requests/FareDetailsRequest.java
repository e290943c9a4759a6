package com.talrivio.consumer.requests;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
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
public class FareDetailsRequest extends JsonObjectRequest {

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
	protected void deliverResponse(JSONObject response) {
		// Routed through handleResponse so a subclass can see each response before super.deliverResponse. A
		// response that is not a JSONObject fails the cast.
		handleResponse((JSONObject) response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		return super.parseNetworkResponse(response);
	}

	protected void handleResponse(JSONObject response) {
		super.deliverResponse(response);
	}

	@Override
	public String getBodyContentType() {
		return super.getBodyContentType();
	}

	@Override
	public byte[] getBody() {
		return super.getBody();
	}

	// Request headers: a checksum of the URL's query string.
	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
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
