/*
 * Passes each time picker change to snapMinutesToQuarter with the picker that fired, without
 * setting timeChanged or the stored pickup hour and minute.
 */
package com.talrivio.consumer;

import android.widget.TimePicker;

class TimeChangeForwardListener implements TimePicker.OnTimeChangedListener {
    final MainMapActivity activity;

    TimeChangeForwardListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        activity.snapMinutesToQuarter(view, hourOfDay, minute);
    }
}
