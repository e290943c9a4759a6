/*
 * When the fare dialog is dismissed, logs the event and clears activity.activeDialog, so the
 * activity no longer holds the closed dialog as its active one.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

import com.talrivio.consumer.driverscore.AppLogger;

class FareDialogDismissListener implements DialogInterface.OnDismissListener {
    final MainMapActivity activity;

    FareDialogDismissListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLogger.log("Fare dialog Dismissed");
        activity.activeDialog = null;
    }
}
