/*
 * Sends a JSON request for PayTMActivity with one "checksum" header. The header is computed by
 * RequestChecksum.computeGetChecksum over the query part of the separate url field rather than
 * over endpointUrl or the body. Its behaviour matches ChecksumGetRequest step for step.
 */
package com.talrivio.consumer.paytm;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumQueryRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final PayTMActivity activity;
    final String url;

    ChecksumQueryRequest(PayTMActivity context, String endpointUrl, JSONObject request, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener, String url) {
        super(endpointUrl, request, listener, errorListener);

        this.activity = context;
        this.url = url;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> customHeaders = new HashMap<String, String>();

        final HttpGet get = new HttpGet(url);
        // The query is percent-decoded, and it is null when url has no "?" part.
        final String query = get.getURI().getQuery();
        String checksum = RequestChecksum.computeGetChecksum(query);
        customHeaders.put("checksum", checksum);
        return customHeaders;
    }
}
