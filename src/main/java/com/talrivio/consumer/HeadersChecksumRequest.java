package com.talrivio.consumer;

import com.talrivio.utils.RequestChecksum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Builds the JSON headers with the user hash and a checksum over params.
 */
class HeadersChecksumRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final MainMapActivity activity;
    final Map params;

    HeadersChecksumRequest(MainMapActivity activity, int method, String url,
                           JSONObject requestBody, com.android.volley.Response.Listener<JSONObject> listener,
                           com.android.volley.Response.ErrorListener errorListener, Map params) {
        super(method, url, requestBody, listener, errorListener);
        this.activity = activity;
        this.params = params;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // checksum
        Map<String, String> headers = new HashMap<String, String>();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Unchecked cast, so a non-String key or value throws ClassCastException inside the loop.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) params
                .entrySet()) {
            nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");
        // Sent as an empty string when no user hash is stored.
        headers.put("X-User-Hash",
                activity.preferences
                        .getString(
                                "user_hash",
                                ""));
        // Covers only the params map, not requestBody.
        headers.put(
                "X-Checksum",
                RequestChecksum.computePostChecksum(nvps));
        return headers;
    }
}
