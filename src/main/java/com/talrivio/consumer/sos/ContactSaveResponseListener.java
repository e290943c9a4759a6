/*
 * Handles the reply to a contact save: it hides the progress dialog, parses the JSON with Gson
 * into UpdateECResponse and, on "success" with response data, shows the list and inserts or
 * updates the row. An "error" status shows the server's description in a dialog, and any exception
 * is only logged.
 */
package com.talrivio.consumer.sos;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.UpdateECResponse;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

class ContactSaveResponseListener implements com.android.volley.Response.Listener<JSONObject> {
    final AddEmergencyContactActivity activity;

    ContactSaveResponseListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        activity.hideProgress();
        try {
            if (null != jsonObject) {

                // Only fields marked @Expose are filled; the rest keep Java defaults.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                AppLogger.log(jsonObject.toString());
                UpdateECResponse saveResponse = gson.fromJson(jsonObject.toString(), UpdateECResponse.class);
                if (null != saveResponse) {
                    // The status is compared ignoring case; a success without responseData changes
                    // nothing.
                    if ("success".equalsIgnoreCase(saveResponse.getStatus()) && saveResponse.getResponseData() != null) {
                        activity.updateNoContactView();

                        activity.contactListView.setVisibility(View.VISIBLE);
                        // The id comes from the reply, but name, phone and auto-share come from
                        // the activity fields set before the request was sent.
                        activity.upsertContact(saveResponse.getResponseData().getEmergencyId(), activity.contactName, activity.contactPhone, activity.enableAutoShare);
                        activity.updateAddButton();
                    } else if ("error".equalsIgnoreCase(saveResponse.getStatus())) {
                        // Any status other than "success" or "error" is ignored without a message.
                        AppUtils.showDialogWithTitle(activity, saveResponse.getErrorDesc(), "CityCabs");
                    }
                }

            } else {
                AppLogger.error(AddEmergencyContactActivity.TAG, "jsonObject is NULL!");
            }

        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }
    }
}
