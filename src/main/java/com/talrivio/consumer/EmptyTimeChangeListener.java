/*
 * Time picker listener whose callback does nothing, so changes reported to it have no effect.
 */
package com.talrivio.consumer;

import android.widget.TimePicker;

class EmptyTimeChangeListener implements TimePicker.OnTimeChangedListener {
    final MainMapActivity activity;

    EmptyTimeChangeListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    }
}
