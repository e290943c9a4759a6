/*
 * Negative-button handler of the cancel-confirmation dialog: it only dismisses the dialog, leaving
 * the add-money screen open with no result set.
 */
package com.talrivio.consumer.paytm;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PayTMAddMoneyActivity activity;
    DismissClickListener(PayTMAddMoneyActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
