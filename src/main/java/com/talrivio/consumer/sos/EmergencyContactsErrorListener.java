/*
 * Handles a failed request for the emergency contact list. It hides the progress indicator and,
 * for a non-null error, hides the no-contact view. A 401 whose JSON body has logout true logs the
 * user out with the server's message. Any other failure is logged and shown as a generic toast.
 */
package com.talrivio.consumer.sos;

import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class EmergencyContactsErrorListener implements ErrorListener {

    final AddEmergencyContactActivity activity;

    EmergencyContactsErrorListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();
        if (error != null) {
            activity.noContactView.setVisibility(View.GONE);
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    // getBoolean and getString throw JSONException when a key is missing or the
                    // body is not JSON. That exception is caught and only printed, so no logout
                    // happens.
                    JSONObject object = new JSONObject(new String(networkResponse.data));
                    if (object.getBoolean("logout")) {
                        String message = object.getString("message");
                        AppUtils.logout(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                activity.noContactView.setVisibility(View.GONE);
                AppLogger.debug(error.toString());
                Toast.makeText(activity, "Something went wrong...Please try again!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
