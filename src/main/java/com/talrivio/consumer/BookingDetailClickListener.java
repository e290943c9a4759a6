/*
 * Opens RideDetailActivity for the booking bound to this row and passes its booking_id as an
 * extra; taps are ignored while the cancel panel is visible.
 */
package com.talrivio.consumer;

import android.content.Intent;
import android.view.View;

import com.talrivio.jsonclassnames.MyBookings;

class BookingDetailClickListener implements View.OnClickListener {
    final MyTripsActivity.BookingsAdapter adapter;
    /**
     * Holds the booking object rather than a position, so the id comes from the booking captured
     * when the listener was built.
     */
    final MyBookings booking;

    BookingDetailClickListener(MyTripsActivity.BookingsAdapter adapter, MyBookings booking) {
        this.adapter = adapter;
        this.booking = booking;
    }

    @Override
    public void onClick(View v) {
        if (!this.adapter.activity.isCancelPanelVisible()) {
            Intent intent = new Intent(this.adapter.activity, RideDetailActivity.class);
            intent.putExtra("booking_id", this.booking.booking_id);
            this.adapter.activity.startActivity(intent);
        }
    }
}
