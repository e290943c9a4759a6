/*
 * A JSON Volley request whose checksum header is computed from the SOS activity's requestParams
 * map rather than from the body it sends. Each getHeaders call rebuilds name-value pairs from the
 * map's current entries, so any change to the map before headers are read changes the checksum.
 */
package com.talrivio.consumer.sos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talrivio.utils.RequestChecksum;

class SosChecksumRequest extends JsonObjectRequest {

    final SosConfirmationActivity activity;

    SosChecksumRequest(SosConfirmationActivity activity, int method, String url,
            JSONObject jsonRequest, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.activity = activity;
    }

    // Checksum computed over the activity's request parameters.
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        // Pairs follow the map's iteration order, which depends on the map type, and
        // computePostChecksum receives them in that order.
        for (Entry<String, String> entry : activity.requestParams.entrySet()) {
            valuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        Map<String, String> headers = new HashMap<String, String>();
        // The checksum is the only header placed in the returned map.
        String checksum = RequestChecksum.computePostChecksum(valuePairs);
        headers.put("checksum", checksum);
        return headers;
    }
}
