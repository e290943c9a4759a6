/*
 * Task callback for OTP verification: shows a wait dialog when the task starts, then on the string
 * result dismisses it, parses the JSON, toasts the server message and, unless status is "error",
 * tells the activity the OTP is verified.
 */
package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.callbacks.TaskCallback;

import org.json.JSONObject;

class VerifyOtpCallback implements TaskCallback<String, Void, String> {

    final PayTMActivity activity;

    VerifyOtpCallback(final PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        PayTMActivity.showProgress(activity, "Please Wait...");
    }

    @Override
    public void onResult(String result) {
        // Dismissed before any checks, so the dialog closes on null and malformed results too.
        activity.progressDialog.dismiss();
        try {
            if (result == null) {
                AppLogger.info(PayTMActivity.TAG, "Verify OTP failed. Result is null.");
                return;
            }
            JSONObject jsonObject = new JSONObject(result);
            // Any status other than "error", not only "success", counts as verified.
            if (jsonObject.getString("status").equals("error")) {
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                activity.onOtpVerified();
            }
            AppLogger.log(jsonObject.toString());
        } catch (Exception ex) {
            AppLogger.log(ex.getMessage());
        }
    }
}
