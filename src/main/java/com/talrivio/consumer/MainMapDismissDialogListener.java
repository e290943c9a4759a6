/*
 * Dialog button handler that only dismisses the dialog it belongs to, with no other effect on the
 * activity.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class MainMapDismissDialogListener implements DialogInterface.OnClickListener {

    final MainMapActivity activity;

    MainMapDismissDialogListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
