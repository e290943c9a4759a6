/*
 * A Volley JSON request whose only header is a "checksum" from RequestChecksum.computeGetChecksum
 * over the query string of url2. url2 is stored separately from the URL the request is sent to.
 */
package com.talrivio.consumer;

import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

class QueryChecksumRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final android.app.Activity activity;
    final String url;

    QueryChecksumRequest(android.app.Activity activity, int method, String url,
                         JSONObject requestBody, com.android.volley.Response.Listener<JSONObject> listener,
                         com.android.volley.Response.ErrorListener errorListener, String url2) {
        super(method, url, requestBody, listener, errorListener);
        this.activity = activity;
        this.url = url2;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // HttpGet rejects a malformed URL with IllegalArgumentException. The query is the decoded
        // part after '?', or null when url2 has none.
        String query = new HttpGet(url).getURI().getQuery();
        Map<String, String> params = new HashMap<String, String>();
        String checksum = RequestChecksum.computeGetChecksum(query);
        params.put("checksum", checksum);
        return params;
    }
}
