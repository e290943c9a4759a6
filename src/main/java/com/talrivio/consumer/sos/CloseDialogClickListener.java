/*
 * Dismisses the given dialog on click. Unlike the confirm listener it starts no resend, so the
 * activity is left untouched.
 */
package com.talrivio.consumer.sos;

import android.app.AlertDialog;
import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {

    final SosConfirmationActivity activity;
    final AlertDialog dialog;

    CloseDialogClickListener(SosConfirmationActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
