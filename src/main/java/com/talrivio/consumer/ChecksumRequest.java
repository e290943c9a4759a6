/*
 * Volley JSON request that sends a single header, a checksum computed by
 * RequestChecksum.computeGetChecksum from a URL's query string.
 */
package com.talrivio.consumer;

import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

class ChecksumRequest extends com.android.volley.toolbox.JsonObjectRequest {
	
	final TrakingTaxiActivity activity;
    final String url;
	
	ChecksumRequest(TrakingTaxiActivity trackingTaxiActivity, String serverUrl, JSONObject jsonRequest, 
		com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, String url) {
		super(serverUrl, jsonRequest, listener, errorListener);
		this.activity = trackingTaxiActivity;
        this.url = url;
    }
	
	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// The checksum uses the separate url field, not serverUrl given to super. HttpGet only
		// parses it to pull out the query; for example, "...?a=1&b=2" gives "a=1&b=2". The
		// returned map holds only the checksum header.
		HttpUriRequest mRequest = new HttpGet(url);
	    String query = mRequest.getURI().getQuery();
	    String checksum = RequestChecksum.computeGetChecksum(query);
	    headers.put("checksum", checksum);
		return headers;
	}
}
