/*
 * Volley JSON request used to fetch the contact list; it sends a single "checksum" header computed
 * from the query string of the URL given as its last argument.
 */
package com.talrivio.consumer.sos;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final AddEmergencyContactActivity activity;
    final String url;

    ChecksumJsonRequest(AddEmergencyContactActivity activity, String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, String url1) {
        super(url, jsonRequest, listener, errorListener);
        this.activity = activity;
        // This copy of the URL, not the one given to Volley, is what the checksum is taken from.
        this.url = url1;
    }

	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		Map<String, String> headers = new HashMap<>();

		// HttpGet only parses the URL; getQuery returns the decoded query without the leading "?",
		// and null when the URL has none.
		HttpUriRequest request = new HttpGet(url);

		String checksum = RequestChecksum.computeGetChecksum(request.getURI().getQuery());
		headers.put("checksum", checksum);
		return headers;
	}
};
