/*
 * On a dialog button press, closes the dialog with cancel and then tells the activity to cancel
 * the payment.
 */
package com.talrivio.consumer.paytm;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final PayTMActivity activity;

    CancelDialogListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.cancelPayment();
    }
}
