/*
 * Volley JSON request used for contact saves, sending its body with the given method and one
 * "checksum" header computed over activity.requestParams, the map that was also turned into the
 * body.
 */
package com.talrivio.consumer.sos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.talrivio.utils.RequestChecksum;

class ChecksumParamsRequest extends com.android.volley.toolbox.JsonObjectRequest {

    final AddEmergencyContactActivity activity;

    ChecksumParamsRequest(AddEmergencyContactActivity activity, int method, String url, JSONObject jsonRequest, com.android.volley.Response.Listener<JSONObject> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.activity = activity;
    }


    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        // The map is read when Volley builds the headers, so activity.requestParams must still
        // hold this request's params then; HashMap iteration sets the order of the pairs.
        for (Map.Entry<String, String> entry : activity.requestParams.entrySet()) {
            nameValuePairList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        Map<String, String> headers = new HashMap<>();
        String checksum = RequestChecksum.computePostChecksum(nameValuePairList);
        headers.put("checksum", checksum);
        return headers;
    }
};
