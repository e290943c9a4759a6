/*
 * Handles a failed add-money request for PayTMAddMoneyActivity. It dismisses the progress dialog,
 * then either logs the user out or finishes the screen with the "failure" status. A 401 body whose
 * "logout" flag is true goes to AppUtils.logout with the server's message. Any other 401 and every
 * non-401 error end the screen with RESULT_OK and "failure".
 */
package com.talrivio.consumer.paytm;

import android.app.Activity;
import android.content.Intent;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AddMoneyErrorListener implements com.android.volley.Response.ErrorListener {
    final PayTMAddMoneyActivity activity;

    AddMoneyErrorListener(PayTMAddMoneyActivity context) {
        this.activity = context;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // progressDialog is used without a null check, so the request is expected to be queued
        // after showProgress has set it, as requestAddMoney does.
        activity.progressDialog.dismiss();
        // A null error skips every branch, so the screen stays open and no result is set.
        if (error != null) {
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    // The bytes are decoded with the default charset. Invalid JSON or a missing
                    // "logout" key is printed, and the screen finishes with "failure".
                    JSONObject jsonObject  = new JSONObject(new String(networkResponse.data));
                    boolean logout = jsonObject.getBoolean("logout");
                    if(logout) {
                        String msg = jsonObject.getString("message");
                        AppUtils.logout(activity, msg);
                    } else {
                        Intent data = new Intent();
                        // The outcome travels in this extra, and the result code is RESULT_OK on
                        // every path here, including failures.
                        data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent data = new Intent();
                    data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else {
                // Covers responses that carry no HTTP status, such as a timeout, and every status
                // other than 401.
                AppLogger.error(PayTMAddMoneyActivity.TAG, "Network Error!" + error.getMessage());
                Intent data = new Intent();
                data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }
}
