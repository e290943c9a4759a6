package com.talrivio.consumer;

import android.widget.DatePicker;

/**
 * Marks the pickup time as changed when another date is picked, as MapTimeChangeListener does for
 * the time. The date itself is read from the picker in confirmPickupTime.
 */
class DateChangedListener implements DatePicker.OnDateChangedListener {
    final MainMapActivity activity;

    DateChangedListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.timeChanged = true;
    }
}
