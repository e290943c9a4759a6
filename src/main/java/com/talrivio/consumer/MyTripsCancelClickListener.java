/*
 * Dialog button handler that closes the dialog with cancel, which also runs any cancel listener
 * set on it.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class MyTripsCancelClickListener implements DialogInterface.OnClickListener {
    final MyTripsActivity activity;

    MyTripsCancelClickListener(MyTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
