/*
 * View click handler that dismisses the dialog given at construction. The stored activity
 * reference is not used by onClick.
 */
package com.talrivio.consumer.signup;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final SignInRegisterActivity activity;
    final Dialog dialog;

    DismissDialogListener(SignInRegisterActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
