package com.talrivio.consumer.requests;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.maps.MapImpl;
import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * JSON request whose result and errors are handed to a {@link MapImpl}.
 */
public class MapRequest extends JsonObjectRequest {

	private String url;

	public MapRequest(final String requestTag, MapImpl map, String url,
			JSONObject body, Context context) {
		// requestTag is stored in both listeners and handed to map with every result and error.
		super(0, url, body, new MapResponseListener(map,
				requestTag), new MapErrorListener(context, map, requestTag));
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
		// The body is not covered by the checksum. getQuery returns the decoded query, and a url
		// with no query passes null.
		Map<String, String> headers = new HashMap<String, String>();
		HttpGet getRequest = new HttpGet(url);
		headers.put("checksum",
				RequestChecksum.computeGetChecksum(getRequest.getURI()
						.getQuery()));
		return headers;

	}
}
