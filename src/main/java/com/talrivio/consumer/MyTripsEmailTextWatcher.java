/*
 * Watches a text field on the trips screen and copies its full text into the activity's
 * selectedCancelReason after each edit. The before-change and on-change callbacks only write debug
 * logs.
 */
package com.talrivio.consumer;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrivio.consumer.driverscore.AppLogger;

class MyTripsEmailTextWatcher implements TextWatcher {
    final MyTripsActivity activity;

    MyTripsEmailTextWatcher(MyTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        AppLogger.debug("consumerApp", "________beforeTextChanged_______");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppLogger.debug("consumerApp", "________onTextChanged_______");
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.activity.selectedCancelReason = "";
        // The value is replaced as a whole each time, so after every edit it matches the field's
        // current content.
        this.activity.selectedCancelReason = s.toString();
    }
}
