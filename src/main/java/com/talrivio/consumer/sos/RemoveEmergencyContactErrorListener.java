/*
 * Handles a failed contact-delete request. It hides progress and, for a non-null error, logs the
 * user out when a 401 body has logout true. Otherwise it logs the error and shows a generic toast.
 * The row stays in the list because removeContactAt is not reached.
 */
package com.talrivio.consumer.sos;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveEmergencyContactErrorListener implements ErrorListener {

    final AddEmergencyContactActivity activity;

    RemoveEmergencyContactErrorListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();
        if (error != null) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    // A body that is not JSON or lacks logout or message throws JSONException. It
                    // is caught and printed, and the user stays logged in.
                    JSONObject object = new JSONObject(new String(networkResponse.data));
                    if (object.getBoolean("logout")) {
                        String message = object.getString("message");
                        AppUtils.logout(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.debug(error.toString());
                Toast.makeText(activity, "Something went wrong...Please try again!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
