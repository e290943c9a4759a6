/*
 * Positive-button handler of the cancel-confirmation dialog: it sets RESULT_OK with the
 * "cancelled" status, dismisses the dialog and finishes PayTMAddMoneyActivity.
 */
package com.talrivio.consumer.paytm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class CancelConfirmClickListener implements DialogInterface.OnClickListener {
    final PayTMAddMoneyActivity activity;
    CancelConfirmClickListener(PayTMAddMoneyActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent data = new Intent();
        data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "cancelled");
        // setResult comes before finish so the status is in place when the screen closes.
        activity.setResult(Activity.RESULT_OK, data);
        dialog.dismiss();
        activity.finish();
    }
}
