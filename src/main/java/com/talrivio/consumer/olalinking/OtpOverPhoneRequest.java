/*
 * Volley request that asks the server to deliver the OTP by voice call; its only header is a
 * checksum over the query string of the stored URL.
 */
package com.talrivio.consumer.olalinking;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talrivio.utils.RequestChecksum;

class OtpOverPhoneRequest extends JsonObjectRequest {

    final String url;

    final OtpVerificationFragment fragment;

    /**
     * With a null body, this JsonObjectRequest constructor sends a GET.
     */
    OtpOverPhoneRequest(OtpVerificationFragment fragment, String url, JSONObject body, Listener<JSONObject> listener, ErrorListener errorListener, String post) {
        super(url, body, listener, errorListener);
        this.fragment = fragment;
        // The checksum is computed from this last argument, which the fragment passes as the same
        // URL it requests.
        this.url = post;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        HttpGet get = new HttpGet(url);
        URI uri = get.getURI();
        // getQuery gives the text after "?" without it, for example "mobile=...&type=signup"
        // followed by whatever appendSessionQuery added.
        String query = uri.getQuery();
        headers.put("checksum", RequestChecksum.computeGetChecksum(query));
        return headers;
    }
}
