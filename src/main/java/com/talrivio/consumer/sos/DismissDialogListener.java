/*
 * Closes the given dialog when its OK button is clicked.
 */
package com.talrivio.consumer.sos;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final AddEmergencyContactActivity activity;
    final AlertDialog dialog;

    DismissDialogListener(AddEmergencyContactActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
