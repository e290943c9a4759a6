/*
 * Request that carries the login JSON body built by ResetPasswordFragment.requestLogin and returns
 * a header map holding only the checksum entry.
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

class LoginRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final ResetPasswordFragment owner;

    LoginRequest(ResetPasswordFragment owner, int method, String url,
                 JSONObject params, com.android.volley.Response.Listener<JSONObject> responseListener,
                 com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, params, responseListener, errorListener);
        this.owner = owner;
    }

    // Sends a checksum computed over the login parameters
    @Override
    public Map<String, String> getHeaders()
            throws com.android.volley.AuthFailureError {
        List<NameValuePair> tempParams = new ArrayList<NameValuePair>();
        // The checksum is computed from the fragment's loginParams each time Volley asks for
        // headers, not when the request is built. It therefore matches the JSON body only while
        // that field still holds the map the body was made from.
        for (Map.Entry<String, String> entry : this.owner.loginParams.entrySet()) {
            tempParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("checksum", RequestChecksum
                .computePostChecksum(tempParams));
        return params;
    }
}
