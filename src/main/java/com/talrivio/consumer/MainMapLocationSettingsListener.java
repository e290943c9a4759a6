/*
 * Opens the system location settings from a dialog button. locationDialogShown is set first, so
 * the city dialog handlers then call detectLocation instead of selectCity. The result returns to
 * the activity under REQUEST_LOCATION.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class MainMapLocationSettingsListener implements DialogInterface.OnClickListener {

    final MainMapActivity activity;

    MainMapLocationSettingsListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.locationDialogShown = true;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, activity.REQUEST_LOCATION);
    }
}
