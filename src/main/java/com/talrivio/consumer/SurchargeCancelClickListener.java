/*
 * Handles the decline button of the surcharge dialog. It closes the dialog if it is still shown
 * and stops the timeout timer and its task, so no timeout report follows. It then records the
 * cancel event and reports "cancelled" for this surchargeId without starting a booking.
 */
package com.talrivio.consumer;

import android.view.View;

class SurchargeCancelClickListener implements View.OnClickListener {
    final MainMapActivity activity;
    final long surchargeId;

    SurchargeCancelClickListener(MainMapActivity activity, long surchargeId) {
        this.activity = activity;
        this.surchargeId = surchargeId;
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

        activity.trackEvent("Surcharge", "Surcharge Cancel");
        activity.fetchSurgeInfo("cancelled", surchargeId);
    }
}
