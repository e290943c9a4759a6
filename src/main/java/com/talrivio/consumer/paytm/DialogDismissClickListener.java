/*
 * Click listener that dismisses the dialog given at construction whenever the view it is attached
 * to is tapped.
 */
package com.talrivio.consumer.paytm;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {

    final PayTMActivity activity;
    final Dialog dialog;

    DialogDismissClickListener(PayTMActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
