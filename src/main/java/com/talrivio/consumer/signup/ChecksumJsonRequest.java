package com.talrivio.consumer.signup;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import com.b.a.a.i;
import com.b.a.a_2;
import com.b.a.r;
import com.talrivio.utils.RequestChecksum;

/**
 * The url is kept separately because the checksum is built from it rather than from the request
 * body.
 */
class ChecksumJsonRequest extends i {
    final SignInRegisterActivity activity;
    final String url;

    ChecksumJsonRequest(SignInRegisterActivity activity, String method, JSONObject jsonRequest, r.b_2<JSONObject> listener, r.a_2 errorListener, String url) {
        super(method, jsonRequest, listener, errorListener);
        this.activity = activity;
        this.url = url;
    }

    // Adds a checksum of the URL's query string as a request header.
    @Override
    public Map<String, String> i() throws a_2 {
        // The returned map holds only the checksum entry.
        Map<String, String> map = new HashMap<String, String>();
        HttpGet httpGet = new HttpGet(url);
        URI uri = httpGet.getURI();
        // URI.getQuery returns the decoded query, or null when there is none. For "...?a=1&b=2"
        // the checksum input is "a=1&b=2".
        String request = uri.getQuery();
        String checksum = RequestChecksum.computeGetChecksum(request);
        map.put("checksum", checksum);
        return map;
    }
}
