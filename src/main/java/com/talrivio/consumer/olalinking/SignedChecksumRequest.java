/*
 * Sends a JSON request for the signup fragment with a "checksum" header computed over the
 * fragment's requestParams map. The map is read only when Volley asks for the headers, so it must
 * already hold the values being sent at that point.
 */
package com.talrivio.consumer.olalinking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talrivio.utils.RequestChecksum;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class SignedChecksumRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final OlaSignupFragment fragment;

    SignedChecksumRequest(OlaSignupFragment paramOlaSignupFragment, int method, String url, JSONObject paramJSONObject, com.android.volley.Response.Listener<JSONObject> successListener, com.android.volley.Response.ErrorListener error)
    {
        super(method, url, paramJSONObject, successListener, error);
        this.fragment = paramOlaSignupFragment;
    }

    @Override
    public Map<String, String> getHeaders()
            throws com.android.volley.AuthFailureError
    {
        // Each key and value is cast to String, so an entry of another type throws
        // ClassCastException here.
        List params = new ArrayList();
        for (Map.Entry entry : this.fragment.requestParams.entrySet())
            params.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()));
        Map checksumParams = new HashMap();
        String checksum = RequestChecksum.computePostChecksum(params);
        // super.getHeaders() is not called, so checksum is the only header this request sets.
        checksumParams.put("checksum", checksum);
        return checksumParams;
    }
}
