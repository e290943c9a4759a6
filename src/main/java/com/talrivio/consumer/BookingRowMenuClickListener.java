/*
 * Routes a tap on a booking row by the booking's kind and status, and ignores it while the cancel
 * panel is visible. A completed past booking opens RideDetailActivity, unless its car type is on
 * the trip-details-disabled list, which shows a message instead. A cancelled past booking shows an
 * error dialog, and a pending booking starts taxi tracking for the row position.
 */
package com.talrivio.consumer;

import android.content.Intent;
import android.view.View;

import com.talrivio.jsonclassnames.MyBookings;
import com.talrivio.utils.AppUtils;

class BookingRowMenuClickListener implements View.OnClickListener {
    final MyTripsActivity.BookingsAdapter adapter;
    final MyBookings booking;
    final int position;

    BookingRowMenuClickListener(MyTripsActivity.BookingsAdapter adapter, MyBookings booking, int position) {
        this.adapter = adapter;
        this.booking = booking;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!this.adapter.activity.isCancelPanelVisible()) {
            if (this.booking.pendingPastBooking.equalsIgnoreCase("past_booking")) {
                if (this.booking.service_status.equalsIgnoreCase("done")) {
                    // Car types are compared case-insensitively and the scan keeps going after a
                    // match; any match blocks the detail screen.
                    boolean isFound = false;
                    for (int i = 0; i < this.adapter.activity.tripDetailsDisabledCarTypes.size(); i++) {
                        if (this.booking.car_type.equalsIgnoreCase(this.adapter.activity.tripDetailsDisabledCarTypes.get(i))) {
                            isFound = true;
                        }
                    }
                    if (isFound) {
                        AppUtils.showDialogWithTitle(this.adapter.activity, this.adapter.activity.tripDetailsDisabledMsg, "City Cab");
                        return;
                    }
                    Intent intent = new Intent(this.adapter.activity, RideDetailActivity.class);
                    intent.putExtra("booking_id", this.booking.booking_id);
                    this.adapter.activity.startActivity(intent);
                } else if (this.booking.service_status.equalsIgnoreCase("cancelled") || this.booking.service_status.equalsIgnoreCase("canceled")) {
                    AppUtils.showErrorDialog(this.adapter.activity, "The booking is cancelled.", "CityCab");
                }
            } else if (this.booking.pendingPastBooking.equalsIgnoreCase("pending_booking")) {
                // Pending bookings are tracked by row position, not by the stored booking object.
                this.adapter.activity.trackTaxi(this.position);
            }
        }
    }
}
