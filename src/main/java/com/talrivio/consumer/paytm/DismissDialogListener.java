/*
 * On a dialog button press, cancels the dialog and resets the activity's view, without touching
 * any progress indicator.
 */
package com.talrivio.consumer.paytm;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final PayTMActivity activity;

    DismissDialogListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.resetView();
    }
}
