/*
 * Error listener for the coupon validation request. Whatever the failure, it restores the dialog's
 * button and hides its progress bar. A 401 may also log the user out through AppUtils.logout, and
 * other failures are logged when AppConfig.debugLogging is on. A null error leaves the views as
 * they are.
 */
package com.talrivio.consumer;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CouponValidateErrorListener implements com.android.volley.Response.ErrorListener {

    final MainMapActivity activity;
    final Button button;
    final ProgressBar progressBar;

    CouponValidateErrorListener(MainMapActivity activity, Button button, ProgressBar progressBar) {
        this.activity = activity;
        this.button = button;
        this.progressBar = progressBar;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        if (error != null) {
            com.android.volley.NetworkResponse response = error.networkResponse;
            // A 401 logs the user out only when the body has "logout" true. On this path the
            // progress bar and button are restored while the activity is not finishing.
            if (response != null && response.statusCode == 401) {
                try {
                    // The body bytes are decoded with the platform default charset. A body that is
                    // not a JSON object, or that lacks a boolean "logout", goes to the catch and
                    // skips logout.
                    JSONObject reader = new JSONObject(new String(response.data));
                    boolean invalidToken = reader.getBoolean("logout");
                    if (invalidToken) {
                        String message = reader.getString("message");
                        AppUtils.logout(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Views are touched only while the activity is not finishing, and this is checked
                // after any logout call.
                if (!activity.isFinishing()) {
                    activity.setViewVisibility(button, true);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                if (!activity.isFinishing()) {
                    activity.setViewVisibility(button, true);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if (AppConfig.debugLogging) {
                    AppLogger.d("consumerApp", error.toString());
                }
            }
        }
    }
}
