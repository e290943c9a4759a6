package com.talrivio.consumer.sos;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ValidationUtils;

/**
 * On failure, with a network present, the selected row's auto-share flag is reverted.
 */
class ContactSaveErrorListener implements com.android.volley.Response.ErrorListener {

    final AddEmergencyContactActivity activity;

    ContactSaveErrorListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        activity.hideProgress();
        if (error != null) {
            if (ValidationUtils.isNetworkAvailable(activity)) {
                activity.updateNoContactView();
                activity.toggleAutoShare();
            }
            com.android.volley.NetworkResponse response = error.networkResponse;
            // When error.networkResponse is set and its statusCode equals 401, its data bytes are parsed as JSON, and the
            // user is logged out only if logout is true. Any other failure shows a toast.
            if (response != null && response.statusCode == 401) {
                try {
                    JSONObject json = new JSONObject(new String(response.data));
                    if (json.getBoolean("logout")) {
                        AppUtils.logout(activity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.log(error.toString());
                Toast.makeText(activity, "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();

            }
        }

    }
}
