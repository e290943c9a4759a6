/*
 * Dismisses the fare dialog when its button is clicked and reports the booking as abandoned,
 * passing false to trackBookingAbandoned.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class CancelFareDialogListener implements DialogInterface.OnClickListener {
    final MainMapActivity activity;

    CancelFareDialogListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.trackBookingAbandoned(false);
    }
}
