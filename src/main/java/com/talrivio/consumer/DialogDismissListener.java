/*
 * Click listener whose only action is to dismiss the dialog given at construction.
 */
package com.talrivio.consumer;

import android.app.Dialog;
import android.view.View;

/**
 * Button that dismisses the dialog it sits in.
 */
class DialogDismissListener implements View.OnClickListener {
    final MainMapActivity activity;
    final Dialog dialog;

    DialogDismissListener(MainMapActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
