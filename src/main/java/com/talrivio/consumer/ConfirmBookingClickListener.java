/*
 * Handles the confirm button of the pickup time dialog. A valid pickup time closes the dialog,
 * hides the error and vehicle views and requests the pick-later fare; an invalid one reopens the
 * time dialog. On both paths the choice is recorded twice: as analytics preferences that are
 * committed, and as attributes handed to the activity's analytics tracker before trackAppEvents.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

import com.talrivio.utils.AppUtils;

import java.util.HashMap;

class ConfirmBookingClickListener implements DialogInterface.OnClickListener {
    final MainMapActivity activity;

    ConfirmBookingClickListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean isPickupTimeValid = activity.confirmPickupTime();
        if (isPickupTimeValid) {
            dialog.dismiss();
            activity.showViewWithText(activity.connectionErrorView, false, null);
            activity.hideVehicleView();
            activity.loadPickLaterFare();
        } else {
            activity.showPickupTimeDialog();
        }
        // Stored analytics keys are cleared first, so a category left by an earlier event is not
        // reused when this booking is not in airport mode.
        AppUtils.clearAnalyticsPreferences(activity);
        if (activity.bookingType == activity.MODE_AIRPORT) {
            activity.prefsEditor.putString("category", activity.getPickupModeLabel());
        }
        activity.prefsEditor.putString("action", "When Selected");
        if (activity.timeChanged) {
            activity.prefsEditor.putString("label", "Changed");
        } else {
            activity.prefsEditor.putString("label", "Not Changed");
        }
        activity.prefsEditor.putString("screen_name", "Main");
        activity.prefsEditor.commit();

        HashMap<String, String> props = activity.analyticsTracker.getLocalyticsAttributes();
        // Removes keys left in the tracker's map by earlier events before the map is refilled.
        props.clear();
        if (activity.bookingType == activity.MODE_AIRPORT) {
            props.put("booking type", "Pick Later");
        } else {
            props.put("booking type", "Package");
        }
        if (activity.timeChanged) {
            props.put("selection", "Changed");
        } else {
            props.put("selection", "Not Changed");
        }
        activity.analyticsTracker.setLocalyticsAttributes(props);
        activity.analyticsTracker.trackAppEvents(activity);
    }
}
