/*
 * Logs when the fare dialog is shown; unlike the dismiss listener, it changes no activity state.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

import com.talrivio.consumer.driverscore.AppLogger;

class FareDialogShowListener implements DialogInterface.OnShowListener {
    final MainMapActivity activity;

    FareDialogShowListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AppLogger.log("Fare dialog Showed");
    }
}
