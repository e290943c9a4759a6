/*
 * Records a user change on the pickup time picker. It marks timeChanged and stores the hour, then
 * stores the minute read back from the picker after snapMinutesToQuarter has run, not the raw
 * minute argument.
 */
package com.talrivio.consumer;

import android.widget.TimePicker;

class MapTimeChangeListener implements TimePicker.OnTimeChangedListener {
    final MainMapActivity activity;

    MapTimeChangeListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        activity.timeChanged = true;
        activity.pickupHour = hourOfDay;
        activity.snapMinutesToQuarter(activity.timePicker, hourOfDay, minute);
        activity.pickupMinute = activity.timePicker.getCurrentMinute();
    }
}
