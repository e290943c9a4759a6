/*
 * Handles a failed PayTMActivity request. It hides the progress dialog if it is showing, logs the
 * user out when a 401 body has a true "logout" flag, and otherwise logs the error and shows a
 * "Network Error" toast. Unlike the add-money error listener it never finishes the screen.
 */
package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PayTMErrorListener implements com.android.volley.Response.ErrorListener {
    final PayTMActivity activity;
    PayTMErrorListener(PayTMActivity context) {
        this.activity = context;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (error != null) {
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            // A 401 with "logout" false gives no feedback. An unreadable 401 body only prints a
            // stack trace.
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    JSONObject jsonObject  = new JSONObject(new String(networkResponse.data));
                    boolean logout = jsonObject.getBoolean("logout");
                    if(logout) {
                        String msg = jsonObject.getString("message");
                        AppUtils.logout(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.log(error.toString());
                Toast.makeText(activity, "Network Error ! ", Toast.LENGTH_LONG).show();
            }
        }
    }
}
