/*
 * Success callback for the generate-OTP request that only logs the JSON reply; the screen is not
 * changed, and the code reaches the fragment through typing or SmsReceiver.
 */
package com.talrivio.consumer.olalinking;

import org.json.JSONObject;

import com.android.volley.Response.Listener;
import com.talrivio.consumer.driverscore.AppLogger;

class GenerateOtpResponseListener implements Listener<JSONObject> {

    final OtpVerificationFragment fragment;

    GenerateOtpResponseListener(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        AppLogger.log(response.toString());
    }

}
