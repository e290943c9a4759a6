/*
 * POST request for OTP verification that adds a checksum header computed from the fragment's
 * current requestParams. The fragment assigns requestParams before building the JSON body from the
 * same map, so the header and body describe the same pairs.
 */
package com.talrivio.consumer.olalinking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talrivio.utils.RequestChecksum;

/**
 * Verify request whose method getHeaders() returns a map with a checksum over fragment.requestParams. That
 * map must be the one serialised as the body.
 */
class VerifyOtpRequest extends JsonObjectRequest {

    final OtpVerificationFragment fragment;

    VerifyOtpRequest(OtpVerificationFragment fragment, int method, String url, JSONObject params, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.fragment = fragment;
    }

    /**
     * Volley calls this when the request is performed, not when it is built, so requestParams is
     * read at that time.
     */
    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        // Pairs follow the HashMap's iteration order, and the checksum header is the only header
        // returned.
        for (Map.Entry<String, String> entry : fragment.requestParams
                .entrySet()) {
            nameValuePair.add(new BasicNameValuePair(entry
                    .getKey(), entry.getValue()));
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("checksum",
                RequestChecksum.computePostChecksum(nameValuePair));
        return headers;
    }

}
