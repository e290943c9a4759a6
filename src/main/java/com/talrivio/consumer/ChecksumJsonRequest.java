/*
 * A Volley JSON request whose only header is a "checksum" computed by
 * RequestChecksum.computePostChecksum over the activity's couponParams. The JSON body does not
 * feed the checksum.
 */
package com.talrivio.consumer;

import com.talrivio.utils.RequestChecksum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class ChecksumJsonRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final MainMapActivity activity;

    ChecksumJsonRequest(MainMapActivity activity, int method, String url,
                        JSONObject requestBody, com.android.volley.Response.Listener<JSONObject> listener,
                        com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // checksum
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Read when Volley asks for headers, not at construction, so couponParams are used as they
        // stand at send time; keys and values must be Strings or the casts throw
        // ClassCastException.
        for (Map.Entry entry : activity.couponParams.entrySet()) {
            nvps.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
        }

        Map<String, String> params = new HashMap<String, String>();
        String checksum = RequestChecksum.computePostChecksum(nvps);
        params.put("checksum", checksum);
        return params;
    }
}
