/*
 * Dialog button handler that only cancels the clicked dialog. The stored activity reference is
 * never read by onClick.
 */
package com.talrivio.consumer.signup;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {
    final SignInRegisterActivity activity;

    CancelOnClickListener(SignInRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
