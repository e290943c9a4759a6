/*
 * Asks the trips activity to track the taxi for the booking at a fixed list position, and ignores
 * taps while the cancel panel is visible.
 */
package com.talrivio.consumer;

import android.view.View;

class BookingRowActionClickListener implements View.OnClickListener {
    final MyTripsActivity.BookingsAdapter adapter;
    final int position;

    BookingRowActionClickListener(MyTripsActivity.BookingsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!this.adapter.activity.isCancelPanelVisible()) {
            this.adapter.activity.trackTaxi(this.position);
        }
    }
}
