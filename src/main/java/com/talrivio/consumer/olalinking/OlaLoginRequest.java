package com.talrivio.consumer.olalinking;

import com.talrivio.utils.RequestChecksum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds the fragment so the checksum covers the same loginParams map that is passed as the JSON
 * body.
 */
class OlaLoginRequest extends com.b.a.a.i {

    final OlaLoginFragment loginFragment;

    OlaLoginRequest(OlaLoginFragment olaLoginFragment, int method, String url, JSONObject jsonRequest, com.b.a.r.b_2<JSONObject> listener, com.b.a.r.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.loginFragment = olaLoginFragment;
    }

    /**
     * Supplies a checksum of the login parameters
     * */
    @Override
    public Map<String, String> i() throws com.b.a.a_2 {
        // Reads loginFragment.loginParams at call time, so the hash covers whatever map
        // attemptLogin stored last. Only a "checksum" entry is returned.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        for (Map.Entry<String, String> entry : loginFragment.loginParams.entrySet())
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

        String checksum = RequestChecksum.computePostChecksum(params);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("checksum", checksum);
        return headers;
    }
}
