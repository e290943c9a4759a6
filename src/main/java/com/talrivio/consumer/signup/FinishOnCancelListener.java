/*
 * Cancel handler set on SignUpActivity's Play services error dialog. It dismisses the dialog and
 * finishes the activity.
 */
package com.talrivio.consumer.signup;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final SignUpActivity activity;

    FinishOnCancelListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        this.activity.finish();
    }
}
