/*
 * Opens the cancel panel for the booking at this row's position. It records the position and
 * booking on the activity, animates the panel in, hides the bookings list and resets the cancel
 * options.
 */
package com.talrivio.consumer;

import android.view.View;
import android.view.animation.Animation;

class BookingRowSelectListener implements View.OnClickListener {
    final MyTripsActivity.BookingsAdapter adapter;
    final int position;

    BookingRowSelectListener(MyTripsActivity.BookingsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A stale position at or beyond the current list size is ignored, not read.
        if (!this.adapter.activity.isCancelPanelVisible() && this.adapter.activity.bookings.size() > this.position) {
            this.adapter.activity.counter = this.position;
            this.adapter.activity.selectedBooking = this.adapter.activity.bookings.get(this.position);
            Animation animation = this.adapter.activity.getShowAnimation();
            this.adapter.activity.cancelPanel.setAnimation(animation);
            this.adapter.activity.cancelPanel.setVisibility(View.VISIBLE);
            this.adapter.activity.bookingsList.setVisibility(View.GONE);
            this.adapter.activity.resetCancelOptions();
        }
    }
}
