/*
 * Volley JSON request that sends a checksum header computed from the query string of the url given
 * to the constructor. That url is kept in its own field, apart from what super receives.
 * getHeaders parses it with HttpGet and hands the query part to RequestChecksum.
 */
package com.talrivio.consumer.signup;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.talrivio.utils.RequestChecksum;

class ChecksumJsonRequest extends JsonObjectRequest {
    final SignInRegisterActivity activity;
    final String url;

    ChecksumJsonRequest(SignInRegisterActivity activity, String method, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String url) {
        super(method, jsonRequest, listener, errorListener);
        this.activity = activity;
        this.url = url;
    }

    // Adds a checksum of the URL's query string as a request header.
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so checksum is the only header this override returns.
        // No superclass headers are merged in.
        Map<String, String> map = new HashMap<String, String>();
        HttpGet httpGet = new HttpGet(url);
        URI uri = httpGet.getURI();
        // getQuery gives the decoded query, e.g. "a=1&b=2" for ".../x?a=1&b=2", and null when the
        // URL has no query.
        String request = uri.getQuery();
        String checksum = RequestChecksum.computeGetChecksum(request);
        map.put("checksum", checksum);
        return map;
    }
}
