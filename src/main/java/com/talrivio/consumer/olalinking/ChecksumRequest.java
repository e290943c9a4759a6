/*
 * Volley JSON object request that sends to one URL but builds its checksum header from the query
 * string of a second URL, which the constructor stores in the url field.
 */
package com.talrivio.consumer.olalinking;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumRequest extends com.android.volley.toolbox.JsonObjectRequest{

    final OtpVerificationFragment service;
    final String url;

    ChecksumRequest(OtpVerificationFragment service, String url, JSONObject jsonRequest,
                           com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener, String checksumUrl) {
        super(url, jsonRequest, listener, errorListener);
        this.service = service;
        this.url = checksumUrl;
    }

    // Adds a "checksum" header computed from the query string of the checksum URL.
    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // The returned map holds only this entry, so it replaces the superclass headers instead of
        // adding to them.
        final Map<String, String> params = new HashMap<>();
        final HttpGet checksum = new HttpGet(url);
        params.put("checksum", RequestChecksum.computeGetChecksum(checksum.getURI().getQuery()));
        return params;
    }

}
