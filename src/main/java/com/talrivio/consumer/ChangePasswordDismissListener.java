/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class ChangePasswordDismissListener implements DialogInterface.OnClickListener {
    final ChangePasswordActivity activity;

    ChangePasswordDismissListener(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
