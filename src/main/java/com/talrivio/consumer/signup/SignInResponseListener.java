package com.talrivio.consumer.signup;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;

/**
 * Volley success handler for the referral widgets. It hides the progress and sets referralValid
 * true before reading status and message, so those two happen whatever the response holds.
 */
class SignInResponseListener implements Response.Listener<JSONObject> {
    final SignInRegisterActivity activity;

    SignInResponseListener(SignInRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        activity.referralProgress.setVisibility(View.GONE);
        activity.referralValid = true;
        try {
            // With status "error", the code input is cleared, the tooltip is hidden, the error
            // image is shown and hasReferral becomes false. Any other status sets hasReferral true
            // and shows the tooltip. Both branches toast the server message.
            if (response.getString("status").equals("error")) {
                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                activity.referralCodeInput.setText("");
                activity.referralTooltip.setVisibility(View.GONE);
                activity.referralErrorImage.setVisibility(View.VISIBLE);
                activity.hasReferral = false;
            } else {
                activity.hasReferral = true;
                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                activity.referralTooltip.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
        // A missing key throws inside the try and is swallowed by the empty catch, but the
        // response is still logged here.
        AppLogger.log(response.toString());
    }
}
