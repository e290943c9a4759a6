/*
 * When the surcharge dialog appears, starts a Timer whose task first runs surgeTimeoutMillis after
 * the dialog is shown and then repeats at that period. Both the timer and the task are kept on the
 * activity so the dialog's buttons can cancel them.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

import java.util.Timer;

class SurchargeTimerStartListener implements DialogInterface.OnShowListener {
    final MainMapActivity activity;
    final long surchargeId;

    SurchargeTimerStartListener(MainMapActivity activity, long surchargeId) {
        this.activity = activity;
        this.surchargeId = surchargeId;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // start timer
        activity.surchargeTimer = new Timer();
        activity.surchargeTimeoutTask = new SurchargeTimeoutTask(this);
        activity.surchargeTimer
                .scheduleAtFixedRate(activity.surchargeTimeoutTask,
                        activity.surgeTimeoutMillis, activity.surgeTimeoutMillis);
    }
}
