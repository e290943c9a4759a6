/*
 * Handles the accept button of the surcharge dialog. It closes the dialog, stops the timeout timer
 * and task, and reports "accepted" for this surchargeId. It then starts the booking and posts the
 * accepted surge event with the response the dialog was built from.
 */
package com.talrivio.consumer;

import android.view.View;

import com.talrivio.jsonclassnames.SurgeFactorResponse;

class SurchargeContinueClickListener implements View.OnClickListener {
    final MainMapActivity activity;
    final long surchargeId;
    final SurgeFactorResponse surgeResponse;

    SurchargeContinueClickListener(MainMapActivity activity, long surchargeId,
                                   SurgeFactorResponse surgeResponse) {
        this.activity = activity;
        this.surchargeId = surchargeId;
        this.surgeResponse = surgeResponse;
    }

    @Override
    public void onClick(View v) {
        // cancel dialog
        if (activity.surchargeDialog.isShowing()) {
            activity.surchargeDialog.dismiss();
        }

        // cancel timers
        if (activity.surchargeTimer != null) {
            activity.surchargeTimer.cancel();
            activity.surchargeTimer = null;
            if (activity.surchargeTimeoutTask != null) {
                activity.surchargeTimeoutTask.cancel();
                activity.surchargeTimeoutTask = null;
            }
        }

        activity.trackEvent("Surcharge", "Surcharge Continue");
        activity.fetchSurgeInfo("accepted", surchargeId);
        // The booking uses the activity's surgeFactor field, not a value read from surgeResponse.
        activity.startBooking(activity.surgeFactor);
        activity.postSurgeEvent(surchargeId, surgeResponse);
    }
}
