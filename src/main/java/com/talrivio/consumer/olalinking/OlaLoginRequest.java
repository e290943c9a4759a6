/*
 * Volley JSON request for the login call that adds a single checksum header, computed from the
 * fragment's loginParams.
 */
package com.talrivio.consumer.olalinking;

import com.talrivio.utils.RequestChecksum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class OlaLoginRequest extends com.android.volley.toolbox.JsonObjectRequest {

    final OlaLoginFragment loginFragment;

    OlaLoginRequest(OlaLoginFragment olaLoginFragment, int method, String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.loginFragment = olaLoginFragment;
    }

    /**
     * Supplies a checksum of the login parameters
     * */
    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // loginParams is read when Volley asks for headers, so it must still be the map whose JSON
        // went out as the body. Pairs are handed to computePostChecksum in HashMap iteration
        // order.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        for (Map.Entry<String, String> entry : loginFragment.loginParams.entrySet())
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

        String checksum = RequestChecksum.computePostChecksum(params);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("checksum", checksum);
        return headers;
    }
}
