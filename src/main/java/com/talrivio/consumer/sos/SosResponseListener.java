/*
 * Handles the response to an SOS send. It maps the JSON to SosResponse with Gson, using only
 * Expose-marked fields. A success status turns the alert view into a sent message with a green
 * tick, and an error status swaps it for the try-again layout. Both updates are skipped once the
 * activity's policeCalled flag is set, and any exception is caught and logged.
 */
package com.talrivio.consumer.sos;

import android.graphics.Typeface;
import android.view.View;

import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.SosResponse;

import org.json.JSONObject;

class SosResponseListener implements Listener<JSONObject> {

    final SosConfirmationActivity activity;

    SosResponseListener(SosConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                AppLogger.debug(jsonObject.toString());
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                SosResponse response = gson.fromJson(jsonObject.toString(),
                        SosResponse.class);
                // Statuses other than success or error, compared ignoring case, leave the views
                // unchanged.
                if (response != null) {
                    if ("success".equalsIgnoreCase(response.getStatus())) {
                        // With policeCalled true the response leaves the views as they are,
                        // whatever its status.
                        if (!activity.policeCalled) {
                            activity.alertContactsView.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.emergencey_green_tick, 0, 0, 0);
                            // A null typeface with NORMAL selects the default typeface in normal
                            // style.
                            activity.alertContactsView.setTypeface(null, Typeface.NORMAL);
                            activity.alertContactsView.setText(R.string.sos_alert_sent);
                        }
                    } else if ("error".equalsIgnoreCase(response.getStatus())) {
                        // As on success, the try-again swap is skipped when policeCalled is set.
                        if (!activity.policeCalled) {
                            activity.alertContactsView.setVisibility(View.GONE);
                            activity.tryAgainLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                AppLogger.error(SosConfirmationActivity.TAG, "jsonObject is NULL!");
            }
        } catch (Exception e) {
            AppLogger.debug(e.getMessage());
        }
    }
}
