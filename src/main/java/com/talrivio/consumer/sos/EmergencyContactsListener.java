/*
 * Handles the emergency contact list response. After hiding progress, it maps the JSON to
 * EmergencyContactsResponse with Gson, keeping only fields marked with Expose. It then either
 * refreshes the activity's list from the returned contacts or shows the no-contact view. Any
 * exception during parsing or refresh is caught and only logged, and the raw response is logged
 * afterwards.
 */
package com.talrivio.consumer.sos;

import android.view.View;

import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.EmergencyContactsResponse;

import org.json.JSONObject;

class EmergencyContactsListener implements Listener<JSONObject> {

    final AddEmergencyContactActivity activity;

    EmergencyContactsListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.hideProgress();
        try {
            if (response != null) {
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                EmergencyContactsResponse emergencyContactsResponse = gson
                        .fromJson(response.toString(), EmergencyContactsResponse.class);
                // An empty contact list or a null getResponseData shows the no-contact view and
                // leaves the list view's visibility untouched.
                if (emergencyContactsResponse != null
                        && emergencyContactsResponse.getResponseData() != null
                        && emergencyContactsResponse.getResponseData()
                                .getEmergencyContacts().size() > 0) {
                    activity.contactListView.setVisibility(View.VISIBLE);
                    // The list is cleared and the adapter notified before loadContactList refills
                    // it, so contacts from an earlier load do not remain beside the new ones.
                    activity.contacts.clear();
                    activity.contactAdapter.notifyDataSetChanged();
                    activity.loadContactList(emergencyContactsResponse.getResponseData()
                            .getEmergencyContacts());
                    // Runs after the list is refilled, so it sees the new contacts.
                    activity.updateNoContactView();
                } else {
                    activity.noContactView.setVisibility(View.VISIBLE);
                }
            } else {
                AppLogger.error(AddEmergencyContactActivity.TAG, "EC is NULL!");
            }
        } catch (Exception e) {
            AppLogger.debug(e.getMessage());
        }
        // This log is outside the try, so the raw body is recorded even when parsing threw.
        if (response != null) {
            AppLogger.debug(response.toString());
        }
    }
}
