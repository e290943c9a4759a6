/*
 * Sends a Volley JSON request whose headers carry a checksum of the owning drop-location task's
 * parameters. At header time the task's params map is turned into name-value pairs and passed to
 * RequestChecksum.computePostChecksum. The map must therefore be filled before Volley asks for
 * headers.
 */
package com.talrivio.consumer;

import com.talrivio.utils.RequestChecksum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class ChecksumSignedRequest extends com.android.volley.toolbox.JsonObjectRequest {

    /**
     * Owning task; its params map is read again each time headers are built.
     */
    private final TrakingTaxiActivity.UpdateDropLocationTask parent;

    ChecksumSignedRequest(TrakingTaxiActivity.UpdateDropLocationTask parent, int method, String url, JSONObject requestBody,
                          com.android.volley.Response.Listener responseListener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, requestBody, responseListener, errorListener);
        this.parent = parent;
    }

    // Adds a checksum of the task's parameters as a request header
    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        List params = new ArrayList();
        for (Map.Entry entry : this.parent.params.entrySet()) {
            // Keys and values are cast to String, so the task's map must hold only String entries
            // or this throws ClassCastException.
            params.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
        }
        // A fresh map is returned, so the checksum is the only header this request supplies.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("checksum", RequestChecksum.computePostChecksum(params));
        return headers;
    }
}
