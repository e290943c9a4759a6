/*
 * Dismisses the given dialog when clicked and does nothing else, leaving the SOS state held by the
 * activity as it was.
 */
package com.talrivio.consumer.sos;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {

    final SosConfirmationActivity activity;
    final AlertDialog dialog;

    CancelDialogClickListener(SosConfirmationActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
