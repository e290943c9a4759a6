package com.talrivio.consumer.requests;

import android.content.Context;

import com.b.a.a.i;
import com.b.a.k;
import com.b.a.r;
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
public class MapRequest extends i {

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
