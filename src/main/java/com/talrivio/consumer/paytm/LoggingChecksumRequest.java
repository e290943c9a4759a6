/*
 * A Volley JSON request whose only header is a checksum of a separately given URL's query string,
 * logged before it is sent.
 */
package com.talrivio.consumer.paytm;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.RequestChecksum;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

class LoggingChecksumRequest extends JsonObjectRequest {

    final PayTMActivity activity;
    final String url;

    /**
     * url is the address Volley calls; requestUrl, held in the url field, is only what the
     * checksum is taken from.
     */
    LoggingChecksumRequest(PayTMActivity activity, String url, JSONObject requestBody, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener, String requestUrl) {
        super(url, requestBody, responseListener, errorListener);
        this.activity = activity;
        this.url = requestUrl;
    }

    // The header carries a checksum of the request URL's query string
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // HttpGet parses requestUrl into a URI; an invalid string throws, and a URL with no query
        // passes null to computeGetChecksum.
        final String checksum = RequestChecksum.computeGetChecksum(new HttpGet(url).getURI().getQuery());
        // The value is recomputed rather than cached, so each call to getHeaders logs again.
        AppLogger.log("paytm wallet status checksum: " + checksum);
        headers.put("checksum", checksum);
        return headers;
    }
}
