/*
 * Handles failed Volley requests for the map screen. A 401 whose JSON body has "logout" true
 * passes the body's "message" to AppUtils.logout. A 401 without that flag does nothing further.
 * Any other failure, including one with no network response, is only logged, and a null error is
 * ignored.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AuthErrorListener implements com.android.volley.Response.ErrorListener {
    final MainMapActivity activity;

    AuthErrorListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {

        if (error != null) {
            com.android.volley.NetworkResponse response = error.networkResponse;
            if (response != null && response.statusCode == 401) {
                // Log out the user
                try {
                    JSONObject reader = new JSONObject(new String(response.data));
                    // Throws JSONException when "logout" is missing or not a boolean; the catch
                    // only prints it, so no logout happens.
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
