/*
 * Dialog button handler that closes the dialog with dismiss, so no cancel listener on it runs.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class MyTripsDismissClickListener implements DialogInterface.OnClickListener {
    final MyTripsActivity activity;

    MyTripsDismissClickListener(MyTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
