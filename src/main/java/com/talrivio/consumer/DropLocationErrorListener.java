/*
 * Handles a failed drop-location update request. The loading dialog is dismissed first. A 401
 * response body is then parsed as JSON and may trigger a logout with the server's message, while
 * other errors are only logged.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DropLocationErrorListener implements com.android.volley.Response.ErrorListener {

    private final TrakingTaxiActivity.UpdateDropLocationTask parent;

    DropLocationErrorListener(TrakingTaxiActivity.UpdateDropLocationTask parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        this.parent.activity.loadingDialog.dismiss();
        if (error != null) {
            com.android.volley.NetworkResponse networkResponse = error.networkResponse;
            // A 401 response body may ask the app to log the user out
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    // The body bytes are decoded with the platform default charset. A body that is
                    // not JSON, or that lacks the logout or message keys, raises JSONException,
                    // which is printed and otherwise ignored.
                    JSONObject json = new JSONObject(new String(networkResponse.data));
                    if (json.getBoolean("logout")) {
                        AppUtils.logout(this.parent.activity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.error(TrakingTaxiActivity.TAG, "Network Error!" + error.getMessage());
            }
        }
    }
}
