/*
 * A JSON Volley request that adds a checksum header computed from a URL's query string. The URL
 * that is hashed is the separate url1 argument, stored in the url field, not the one passed to the
 * superclass. The two values may therefore differ, and the checksum reflects only url1.
 */
package com.talrivio.consumer.sos;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talrivio.utils.RequestChecksum;

class SignedGetRequest extends JsonObjectRequest {

    final AddEmergencyContactActivity activity;
    final String url;

    SignedGetRequest(AddEmergencyContactActivity activity, int method, String url,
            JSONObject jsonRequest, Listener<JSONObject> listener, ErrorListener errorListener,
            String url1) {
        super(method, url, jsonRequest, listener, errorListener);
        this.activity = activity;
        this.url = url1;
    }

    // Checksum computed over the query string of the given URL.
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The returned map holds only the checksum, so it is the sole header this request
        // supplies.
        Map<String, String> headers = new HashMap<String, String>();
        HttpGet httpGet = new HttpGet(url);
        URI uri = httpGet.getURI();
        // getQuery gives the decoded query without the '?', or null when there is none. For
        // example, "a/b?x=1&y=2" gives "x=1&y=2".
        String query = uri.getQuery();
        String checksum = RequestChecksum.computeGetChecksum(query);
        headers.put("checksum", checksum);
        return headers;
    }
}
