/*
 * Handles the delete-contact response. It hides progress and maps the JSON to RemoveECResponse
 * with Gson, using only Expose-marked fields. On a success status it removes the row whose
 * position ContactSelectedListener stored in the activity's count. An error status shows the
 * server's description in a titled dialog.
 */
package com.talrivio.consumer.sos;

import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.RemoveECResponse;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

class RemoveEmergencyContactListener implements Listener<JSONObject> {

    final AddEmergencyContactActivity activity;

    RemoveEmergencyContactListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.hideProgress();
        try {
            if (response != null) {
                AppLogger.debug(response.toString());
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                RemoveECResponse removeECResponse = gson
                        .fromJson(response.toString(), RemoveECResponse.class);
                if (removeECResponse != null) {
                    // Status is compared ignoring case. Any other value, including null, changes
                    // nothing.
                    if ("success".equalsIgnoreCase(removeECResponse.getStatus())) {
                        activity.hideProgress();
                        // count must still hold the position tapped for this delete; starting
                        // another delete before this response arrives overwrites it.
                        activity.removeContactAt(activity.count);
                    } else if ("error".equalsIgnoreCase(removeECResponse.getStatus())) {
                        AppUtils.showDialogWithTitle(activity,
                                removeECResponse.getErrorDesc(), "MetroRide");
                    }
                }
            } else {
                AppLogger.error(AddEmergencyContactActivity.TAG, "EC is NULL!");
            }
        } catch (Exception e) {
            // Parse or removal failures are only logged, so the list stays as it was.
            AppLogger.debug(e.getMessage());
        }
    }
}
