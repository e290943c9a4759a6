package com.talrivio.consumer.olalinking;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumRequest extends com.b.a.a.i{

    final OtpVerificationFragment service;
    final String url;

    ChecksumRequest(OtpVerificationFragment service, String url, JSONObject jsonRequest,
                           com.b.a.r.b_2 listener, com.b.a.r.a_2 errorListener, String checksumUrl) {
        super(url, jsonRequest, listener, errorListener);
        this.service = service;
        this.url = checksumUrl;
    }

    // Adds a "checksum" header computed from the query string of the checksum URL.
    @Override
    public Map<String, String> i() throws com.b.a.a_2 {
        final Map<String, String> params = new HashMap<>();
        final HttpGet checksum = new HttpGet(url);
        params.put("checksum", RequestChecksum.computeGetChecksum(checksum.getURI().getQuery()));
        return params;
    }

}
