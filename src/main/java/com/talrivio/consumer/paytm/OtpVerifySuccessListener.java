/*
 * Handles the OTP verification response for PayTMActivity. An "error" status marks the screen "Not
 * Verified" and shows the server message. Any other status saves the response's state value to
 * preferences, marks the screen "Verified", notifies the activity, proceeds if autoProceed is set
 * and disables the OTP field. The resend flag only adds a toast after success.
 */
package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

class OtpVerifySuccessListener implements com.android.volley.Response.Listener<JSONObject> {
    final PayTMActivity activity;
    final boolean resend;
    OtpVerifySuccessListener(PayTMActivity context, boolean resend) {
        this.activity = context;
        this.resend = resend;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.progressDialog.dismiss();
        try {
            // A missing "status", "message" or "response_data" key throws JSONException into the
            // catch below, which shows the retry toast. The comparison here is case-sensitive.
            if(response.getString("status").equals("error")) {
                activity.setVerificationStatus("Not Verified");
                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
            } else {
                activity.prefsEditor.putString(AppConfig.STATE_KEY, response.getJSONObject("response_data").getString(AppConfig.STATE_KEY));
                activity.prefsEditor.commit();

                activity.setVerificationStatus("Verified");
                activity.onOtpVerified();
                // The state key is saved before the screen is marked verified and proceed runs.
                if(activity.autoProceed) {
                    activity.proceed();
                }
                activity.otpView.setEnabled(false);

                if(resend) {
                    AppUtils.showToast(activity, "OTP has been resent", null);
                }
            }

        } catch(Exception ex) {
            AppLogger.log(ex.getLocalizedMessage());
            Toast.makeText(activity, "Could not verify OTP. Please try again.", Toast.LENGTH_LONG).show();
        }
        // Logged on every path, including after a caught exception.
        AppLogger.log(response.toString());
    }

}
