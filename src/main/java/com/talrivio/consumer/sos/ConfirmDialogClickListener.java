/*
 * On click, dismisses the dialog first and then calls the activity's retrySend, so the dialog is
 * already closed when the retry starts.
 */
package com.talrivio.consumer.sos;

import android.app.AlertDialog;
import android.view.View;

class ConfirmDialogClickListener implements View.OnClickListener {

    final SosConfirmationActivity activity;
    final AlertDialog dialog;
    
    ConfirmDialogClickListener(SosConfirmationActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.retrySend();
    }
}
