/*
 * Dialog button handler that cancels the clicked dialog and then dismisses the activity's
 * alertDialog field, so both close on one tap.
 */
package com.talrivio.consumer.signup;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
    final SignInRegisterActivity activity;

    CancelDismissListener(SignInRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.alertDialog.dismiss();
    }
}
