/*
 * Volley error handler for main map requests that dismisses the progress dialog first. A 401 reply
 * whose body has logout set to true logs the user out with the server's message, and other 401
 * replies end quietly. Any other error, or a null one, shows a retry toast.
 */
package com.talrivio.consumer;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MainMapErrorListener implements com.android.volley.Response.ErrorListener {
    final MainMapActivity activity;

    MainMapErrorListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        this.activity.progressDialog.dismiss();
        if (error != null) {
            com.android.volley.NetworkResponse response = error.networkResponse;
            if (response != null && response.statusCode == 401) {
                try {
                    // The body bytes are decoded with the platform default charset. A body that is
                    // not JSON, or that has no logout key, is caught and only printed.
                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    if (jsonObject.getBoolean("logout")) {
                        MainMapActivity mainMapActivity = this.activity;
                        AppUtils.logout(mainMapActivity, jsonObject.getString("message"));
                        return;
                    }
                    return;
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }
            } else {
                AppLogger.e(MainMapActivity.TAG, "Network Error!" + error.getMessage());
                Toast.makeText(this.activity, "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.activity, "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
