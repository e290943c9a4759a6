/*
 * Volley JSON request for the main map screen whose only header is a checksum. The checksum is
 * computed from the activity's analyticsParams map, not from the request body. Each entry becomes
 * a name-value pair passed to RequestChecksum.computePostChecksum.
 */
package com.talrivio.consumer;

import com.talrivio.utils.RequestChecksum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class ChecksumJsonRequest2 extends com.android.volley.toolbox.JsonObjectRequest {
    final MainMapActivity activity;

    ChecksumJsonRequest2(MainMapActivity activity, int method, String url, JSONObject jsonRequest, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // The pairs are rebuilt on every call, so changes to analyticsParams show up in the next
        // header computed.
        List<NameValuePair> params = new ArrayList<>();
        for (Entry<String, String> entry : this.activity.analyticsParams.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        Map<String, String> map = new HashMap<>();
        map.put("checksum", RequestChecksum.computePostChecksum(params));
        return map;
    }
}
