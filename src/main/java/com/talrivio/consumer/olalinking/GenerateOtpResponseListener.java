package com.talrivio.consumer.olalinking;

import org.json.JSONObject;

import com.b.a.r.b_2;
import com.talrivio.consumer.driverscore.AppLogger;

class GenerateOtpResponseListener implements b_2<JSONObject> {

    final OtpVerificationFragment fragment;

    GenerateOtpResponseListener(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The reply is only logged. The screen keeps waiting for the SMS or for the timer.
     */
    @Override
    public void a(JSONObject response) {
        AppLogger.log(response.toString());
    }

}
