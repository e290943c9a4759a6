/*
 * Volley JSON request for the credit status that sends a single header, a checksum computed from
 * the query string of the stored URL.
 */
package com.talrivio.consumer.refferal;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.talrivio.utils.RequestChecksum;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

class CreditStatusRequest extends JsonObjectRequest {

    final ReferralActivity activity;
    final String url;

    CreditStatusRequest(ReferralActivity activity, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener, String url2) {
        // Volley sends to the first URL. url2 is kept only for the checksum, and ReferralActivity
        // passes the same string for both. A null body makes this constructor issue a GET.
        super(url, jsonRequest, listener, errorListener);
        this.activity = activity;
        this.url = url2;
    }

    /**
     * New headers which are added to the request
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh single-entry map is built on each call, so the header always reflects the url
        // field.
        Map<String, String> params = new HashMap<String, String>();
        // HttpGet parses the URL, and getQuery yields the decoded text after '?', such as
        // "a=1&b=2" for ".../?a=1&b=2". The checksum covers exactly that text.
        HttpUriRequest rq = new HttpGet(this.url);
        URI uri = rq.getURI();
        String query = uri.getQuery();
        String checksum = RequestChecksum.computeGetChecksum(query);
        params.put("checksum", checksum);
        return params;
    }
}
