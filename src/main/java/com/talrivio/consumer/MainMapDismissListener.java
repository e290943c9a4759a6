/*
 * Closes the dialog whose button was pressed; the button index is ignored, so it can serve any
 * button of the dialog.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class MainMapDismissListener implements DialogInterface.OnClickListener {

    final MainMapActivity activity;

    MainMapDismissListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
