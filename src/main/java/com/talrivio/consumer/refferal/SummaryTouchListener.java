/*
 * Collapses the share list whenever a touch on the summary panel lifts, even if it is already
 * collapsed. It returns true for every event, so the panel consumes all of its touches.
 */
package com.talrivio.consumer.refferal;

import android.view.MotionEvent;
import android.view.View;

class SummaryTouchListener implements View.OnTouchListener {

    final ReferralActivity activity;

    SummaryTouchListener(ReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                /** When the summaryLayout is clicked, this should collapse the share list */
                activity.collapseShareList();
                break;

        }
        return true;
    }
}
