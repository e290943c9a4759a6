/*
 * Sends the add-money call as a Volley JSON request whose only header is "checksum". getHeaders
 * reads the activity's requestParams, turns each entry into a name/value pair and passes the list
 * to RequestChecksum.computePostChecksum. requestParams must therefore already hold the same
 * signed map that was serialized into the body.
 */
package com.talrivio.consumer.paytm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talrivio.utils.RequestChecksum;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Adds a checksum over the add-money parameters as they stand when getHeaders() is called.
 */
class AddMoneyRequest extends com.android.volley.toolbox.JsonObjectRequest {
    final PayTMAddMoneyActivity activity;

    AddMoneyRequest(PayTMAddMoneyActivity context, int method, String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);

        this.activity = context;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // Pairs are added in the map's iteration order, which a HashMap does not fix.
        for (Map.Entry<String, String> entry : activity.requestParams.entrySet()) {
            postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        String checksum = RequestChecksum.computePostChecksum(postData);
        Map<String, String> customHeaders = new HashMap<String, String>();
        customHeaders.put("checksum", checksum);
        return customHeaders;
    }

}
