/*
 * Run by the surcharge timer. While the dialog is still showing, it dismisses it, cancels the
 * activity's timeout task and reports "timed-out" for the parent's surchargeId; otherwise the run
 * does nothing.
 */
package com.talrivio.consumer;

import java.util.TimerTask;

class SurchargeTimeoutTask extends TimerTask {

    final SurchargeTimerStartListener parentListener;

    SurchargeTimeoutTask(SurchargeTimerStartListener parentListener) {
        super();
        this.parentListener = parentListener;
    }

    @Override
    public void run() {
        if (parentListener.activity.surchargeDialog.isShowing()) {
            parentListener.activity.surchargeDialog.dismiss();
            parentListener.activity.surchargeTimeoutTask.cancel();
            parentListener.activity.trackEvent("Surcharge", "Surcharge TimeOut");
            parentListener.activity.fetchSurgeInfo("timed-out", parentListener.surchargeId);
        }
    }
}
