/*
 * Volley error handling for the map screen. A 401 response whose JSON body carries "logout" true
 * hands its "message" to AppUtils.logout. Every other failure, including one without a network
 * response, is written with AppLogger.log. A null error, or a 401 without the flag, leads to no
 * action.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorLogListener implements com.android.volley.Response.ErrorListener {
    final MainMapActivity activity;

    ErrorLogListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {

        if (error != null) {
            com.android.volley.NetworkResponse response = error.networkResponse;
            if (response != null && response.statusCode == 401) {
                // Log out the user
                try {
                    // A body that is not JSON, or that lacks a boolean "logout", throws here; the
                    // stack trace is printed and no logout happens.
                    JSONObject reader = new JSONObject(new String(response.data));
                    boolean invalidToken = reader.getBoolean("logout");
                    if (invalidToken) {
                        String message = reader.getString("message");
                        AppUtils.logout(activity, message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                AppLogger.log(
                        "Error = " + error);
            }
        }
    }
}
