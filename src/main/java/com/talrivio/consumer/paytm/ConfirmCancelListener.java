/*
 * On a dialog button press, cancels the dialog, then hides the activity's progress indicator and
 * resets its view, in that order.
 */
package com.talrivio.consumer.paytm;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {

    final PayTMActivity activity;

    ConfirmCancelListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.hideProgress();
        this.activity.resetView();
    }
}
