/*
 * Volley JSON request sent to the first URL, whose only header is a checksum computed over the
 * query string of the separately passed API URL.
 */
package com.talrivio.consumer.wallet;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {

	final WalletFragment owner;
	final String url;

	ChecksumJsonRequest(WalletFragment owner, String url, JSONObject obj,
			com.android.volley.Response.Listener<JSONObject> success, com.android.volley.Response.ErrorListener err, String apiUrl) {
		super(url, obj, success, err);
		this.owner = owner;
		this.url = apiUrl;
	}

	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		// A fresh map replaces Volley's default headers, so "checksum" is the only header sent.
		Map<String, String> headers = new HashMap<String, String>();
		String checksum = RequestChecksum.computeGetChecksum(new HttpGet(url).getURI().getQuery());
		headers.put("checksum",checksum);
		return headers;
	}
}
