package com.talrivio.consumer;

import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

class ChecksumRequest extends com.b.a.a.i {
	
	final TrakingTaxiActivity activity;
    final String url;
	
	ChecksumRequest(TrakingTaxiActivity trackingTaxiActivity, String serverUrl, JSONObject jsonRequest, 
		com.b.a.r.b_2<JSONObject> listener, com.b.a.r.a_2 errorListener, String url) {
		super(serverUrl, jsonRequest, listener, errorListener);
		this.activity = trackingTaxiActivity;
        this.url = url;
    }
	
	/**
	 * The checksum covers only the query of url, the last constructor argument, not serverUrl. A
	 * url without a query passes null to computeGetChecksum, and the returned map holds only this
	 * header.
	 */
	@Override
	public Map<String, String> i() throws com.b.a.a_2 {
		Map<String, String> headers = new HashMap<String, String>();
		HttpUriRequest mRequest = new HttpGet(url);
	    String query = mRequest.getURI().getQuery();
	    String checksum = RequestChecksum.computeGetChecksum(query);
	    headers.put("checksum", checksum);
		return headers;
	}
}
