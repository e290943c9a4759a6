/*
 * Handles the coupon validation reply by mapping its "status" onto the activity's couponEnabled
 * flag. Only "valid" enables the coupon, closes the entry dialog and shows the code on the coupon
 * label. "invalid" and "error" disable it, and any other status is only logged. On every path a
 * non-empty message is shown as a centred toast, and the button and progress bar are restored.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CouponValidateResponseListener implements com.android.volley.Response.Listener<JSONObject> {

    final MainMapActivity activity;
    final DialogInterface dialog;
    final String couponCode;
    final ProgressBar progressBar;
    final Button button;

    CouponValidateResponseListener(MainMapActivity activity, DialogInterface dialog,
                                   String couponCode, ProgressBar progressBar, Button button) {
        this.activity = activity;
        this.dialog = dialog;
        this.couponCode = couponCode;
        this.progressBar = progressBar;
        this.button = button;
    }

    @Override
    public void onResponse(JSONObject response) {

        if (AppConfig.debugLogging) {
            AppLogger.e("consumerApp", response.toString());
        }
        String message = null;
        try {
            if (response != null) {
                // Read before the status, so the text survives a JSONException from a missing
                // "status" and is still shown as a toast.
                message = response.optString("desc");
                // get returns an Object, so a status that is not one of these three strings, or
                // not a string at all, falls through to the logging branch.
                if (response.get("status").equals("invalid")) {
                    activity.couponEnabled = false;
                } else if (response.get("status").equals("error")) {
                    activity.couponEnabled = false;
                    JSONObject descObject = response.optJSONObject("desc");
                    if (descObject != null) {
                        // For "error" the desc may be an object; its status_message then replaces
                        // the text optString made from it, e.g. {"status_message":"Expired"} gives
                        // "Expired".
                        message = descObject.optString("status_message");
                    }
                } else if (response.get("status").equals("valid")) {
                    activity.couponEnabled = true;
                    dialog.cancel();
                    activity.couponCodeText.setText(couponCode);
                } else {
                    AppLogger.e(MainMapActivity.TAG, "Validate Coupon Code Status: " + response.get("status"));
                }
            } else {
                AppLogger.log("Apply-Coupon code response is null: " + response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ValidationUtils.isNonEmpty(message)) {
            Toast toast = Toast.makeText(activity, message,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        progressBar.setVisibility(View.INVISIBLE);
        activity.setViewVisibility(button, true);
    }
}
