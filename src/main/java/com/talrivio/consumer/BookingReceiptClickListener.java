/*
 * Starts the activity's ShortUrlTask for this row's booking id, unless the cancel panel is
 * visible.
 */
package com.talrivio.consumer;

import android.view.View;

import com.talrivio.jsonclassnames.MyBookings;

class BookingReceiptClickListener implements View.OnClickListener {
    final MyTripsActivity.BookingsAdapter adapter;
    final MyBookings booking;

    BookingReceiptClickListener(MyTripsActivity.BookingsAdapter adapter, MyBookings booking) {
        this.adapter = adapter;
        this.booking = booking;
    }

    @Override
    public void onClick(View v) {
        if (!this.adapter.activity.isCancelPanelVisible()) {
            // ShortUrlTask is an inner class of the activity, hence the qualified new; it runs
            // with no parameters.
            this.adapter.activity.new ShortUrlTask(this.booking.booking_id).execute(new Void[0]);
        }
    }
}
