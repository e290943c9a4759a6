/*
 * A Volley JSON request that sends a single header, a checksum computed from the query string of a
 * separately given URL each time headers are requested.
 */
package com.talrivio.consumer.paytm;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

class ChecksumRequest extends JsonObjectRequest {

    final PayTMActivity activity;
    final String url;

    /**
     * url is the endpoint Volley requests; requestUrl, stored in the url field, is only read by
     * getHeaders.
     */
    ChecksumRequest(PayTMActivity activity, String url, JSONObject requestBody, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, String requestUrl) {
        super(url, requestBody, responseListener, errorListener);
        this.activity = activity;
        this.url = requestUrl;
    }

    // The header carries a checksum of the request URL's query string
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // HttpGet turns requestUrl into a URI, so an invalid string throws, and one with no query
        // gives getQuery null for the checksum.
        headers.put("checksum", RequestChecksum.computeGetChecksum(new HttpGet(url).getURI().getQuery()));
        return headers;
    }
}
