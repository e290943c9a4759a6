/*
 * Passes the verify-otp reply to the OTP dialog's onVerifyResponse on success and on failure
 * alike. The status code and the throwable are dropped, so the dialog can tell the two outcomes
 * apart only from the response text.
 */
package com.talrivio.consumer.wallet;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Hands the verify-otp answer, success or failure, to the OTP dialog.
 */
class OtpVerifyResponseHandler extends AsyncHttpResponseHandler {
    final OtpDialogFragment fragment;

    OtpVerifyResponseHandler(OtpDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        fragment.onVerifyResponse(response);
    }

    @Override
    public void onFailure(Throwable error, String response) {
        fragment.onVerifyResponse(response);
    }
}
