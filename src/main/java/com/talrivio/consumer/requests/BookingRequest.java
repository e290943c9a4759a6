package com.talrivio.consumer.requests;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.booking.BookingImpl;
import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * JSON request whose result and errors are handed to a {@link BookingImpl}.
 */
public class BookingRequest extends JsonObjectRequest {

	private String url;
	public Context context;

	/**
	 * requestTag is stored in both listeners and handed to firstBooking with every result and
	 * error.
	 */
	public BookingRequest(final String requestTag, BookingImpl firstBooking,
			String url, JSONObject body, Context context) {
		super(0, url, body, new BookingResponseListener(
				firstBooking, requestTag), new BookingErrorListener(context,
				firstBooking, requestTag));
		this.url = url;
		this.context = context;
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
		// HttpGet throws IllegalArgumentException for a url that is not a valid URI.
		Map<String, String> headers = new HashMap<String, String>();
		HttpGet getRequest = new HttpGet(url);
		headers.put("checksum",
				RequestChecksum.computeGetChecksum(getRequest.getURI()
						.getQuery()));
		return headers;

	}
}
