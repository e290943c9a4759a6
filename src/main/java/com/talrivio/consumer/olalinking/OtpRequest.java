package com.talrivio.consumer.olalinking;

import com.talrivio.utils.RequestChecksum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class OtpRequest extends com.b.a.a.i {
    final ResetPasswordFragment owner;

    OtpRequest(ResetPasswordFragment owner, int method, String url,
               JSONObject params, com.b.a.r.b_2<JSONObject> responseListener,
               com.b.a.r.a_2 errorListener) {
        super(method, url, params, responseListener, errorListener);
        this.owner = owner;
    }

    // Sends a checksum computed over the OTP request parameters
    @Override
    public Map<String, String> i()
            throws com.b.a.a_2 {
        List<NameValuePair> tempParams = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : this.owner.otpParams.entrySet()) {
            tempParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("checksum", RequestChecksum
                .computePostChecksum(tempParams));
        return params;
    }
}
