package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

/**
 * Marks the phone as verified and saves the returned state key. resend only adds a toast.
 */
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
            // Only an exact, case-sensitive "error" counts as failure. Any other status is treated
            // as verified.
            if(response.getString("status").equals("error")) {
                activity.setVerificationStatus("Not Verified");
                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
            } else {
                activity.setVerificationStatus("Verified");
                activity.onOtpVerified();
                // proceed runs before the state key is saved. If response_data lacks the key, the
                // screen is already verified but nothing is stored.
                if(activity.autoProceed) {
                    activity.proceed();
                }
                activity.otpView.setEnabled(false);

                activity.prefsEditor.putString(AppConfig.STATE_KEY, response.getJSONObject("response_data").getString(AppConfig.STATE_KEY));
                activity.prefsEditor.commit();

                if(resend) {
                    AppUtils.showToast(activity, "OTP has been resent", null);
                }
            }

        } catch(Exception ex) {
            AppLogger.log(ex.getLocalizedMessage());
        }
        AppLogger.log(response.toString());
    }

}
