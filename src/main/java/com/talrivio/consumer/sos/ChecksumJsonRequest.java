package com.talrivio.consumer.sos;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumJsonRequest extends com.b.a.a.i {
    final AddEmergencyContactActivity activity;
    final String url;

    ChecksumJsonRequest(AddEmergencyContactActivity activity, String url, JSONObject jsonRequest, com.b.a.r.b_2<JSONObject> listener, com.b.a.r.a_2 errorListener, String url1) {
        super(url, jsonRequest, listener, errorListener);
        this.activity = activity;
        this.url = url1;
    }

	/**
	 * Returns one checksum entry computed over the query part of url. url1 must be the URL this
	 * request is sent to, or the checksum covers a different query.
	 */
	@Override
	public Map<String, String> i() throws com.b.a.a_2 {
		Map<String, String> headers = new HashMap<>();

		HttpUriRequest request = new HttpGet(url);

		String checksum = RequestChecksum.computeGetChecksum(request.getURI().getQuery());
		headers.put("checksum", checksum);
		return headers;
	}
};
