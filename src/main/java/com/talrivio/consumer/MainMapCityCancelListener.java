/*
 * When the city dialog is cancelled, location detection starts if the location dialog was already
 * shown or a CITY preference is saved; otherwise the user is sent back to city selection.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class MainMapCityCancelListener implements DialogInterface.OnCancelListener {

    final MainMapActivity activity;

    MainMapCityCancelListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A missing CITY key reads as the default and so counts as no city chosen.
        String city = this.activity.preferences.getString("CITY", "");

        if (this.activity.locationDialogShown || !city.equals(""))
            this.activity.detectLocation();
        else
            this.activity.selectCity();
    }
}
