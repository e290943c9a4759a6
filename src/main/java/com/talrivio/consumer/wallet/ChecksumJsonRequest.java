package com.talrivio.consumer.wallet;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumJsonRequest extends com.b.a.a.i {

	final WalletFragment owner;
	final String url;

	ChecksumJsonRequest(WalletFragment owner, String url, JSONObject obj,
			com.b.a.r.b_2<JSONObject> success, com.b.a.r.a_2 err, String apiUrl) {
		// The first url goes to the superclass. The checksum below is built from apiUrl, a
		// separate value, and the two can differ.
		super(url, obj, success, err);
		this.owner = owner;
		this.url = apiUrl;
	}

	@Override
	public Map<String, String> i() throws com.b.a.a_2 {
		Map<String, String> headers = new HashMap<String, String>();
		// Only the query part of apiUrl is fed to the checksum, so the path and host do not affect
		// the header.
		String checksum = RequestChecksum.compute(new HttpGet(url).getURI().getQuery());
		headers.put("checksum",checksum);
		return headers;
	}
}
