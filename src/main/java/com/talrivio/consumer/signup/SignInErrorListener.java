package com.talrivio.consumer.signup;

import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

/**
 * Volley error handler that updates the activity's referral widgets and flags. A 401 whose JSON
 * body has logout true calls AppUtils.logout with the body's message. Any other failure hides the
 * referral progress, shows the error image and a toast, and clears hasReferral.
 */
class SignInErrorListener implements Response.ErrorListener {
    final SignInRegisterActivity activity;

    SignInErrorListener(SignInRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // A null error is ignored entirely.
        if (error != null) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    // The body bytes are decoded with the platform default charset. A body that is
                    // not JSON, or lacks logout or message, only prints a stack trace.
                    JSONObject jsonObject = new JSONObject(new String(networkResponse.data));
                    // With logout false nothing else runs, so the referral progress stays as it
                    // was on a 401.
                    if (jsonObject.getBoolean("logout")) {
                        AppUtils.logout(activity, jsonObject.getString("message"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                activity.referralProgress.setVisibility(View.GONE);
                activity.referralErrorImage.setVisibility(View.VISIBLE);
                AppLogger.log(error.toString());
                Toast.makeText(activity, "Network Error ! ", Toast.LENGTH_LONG).show();
                // This is the same flag pair that SignInResponseListener sets for an "error"
                // status: referralValid true, hasReferral false.
                activity.referralValid = true;
                activity.hasReferral = false;
            }
        }
    }
}
