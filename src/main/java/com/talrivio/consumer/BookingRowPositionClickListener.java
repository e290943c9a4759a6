/*
 * Starts taxi tracking in the trips activity for the booking at the position given at
 * construction; taps do nothing while the cancel panel is showing.
 */
package com.talrivio.consumer;

import android.view.View;

class BookingRowPositionClickListener implements View.OnClickListener {
    final MyTripsActivity.BookingsAdapter adapter;
    final int position;

    BookingRowPositionClickListener(MyTripsActivity.BookingsAdapter adapter, int position) {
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
