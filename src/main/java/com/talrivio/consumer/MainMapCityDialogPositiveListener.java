/*
 * Dismisses the city dialog on its positive button, then makes the same choice as the cancel path:
 * detect location when the location dialog was shown or a CITY preference exists, otherwise ask
 * for a city.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class MainMapCityDialogPositiveListener implements DialogInterface.OnClickListener {

    final MainMapActivity activity;

    MainMapCityDialogPositiveListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes this dialog before detectLocation or selectCity may open
        // another.
        dialog.dismiss();

        String city = this.activity.preferences.getString("CITY", "");

        if (this.activity.locationDialogShown || !city.equals(""))
            this.activity.detectLocation();
        else
            this.activity.selectCity();
    }
}
