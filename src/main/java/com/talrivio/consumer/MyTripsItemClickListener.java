/*
 * Handles a tap on a trips list item by booking kind and status, without any car-type check. It
 * records the tapped booking as selected even when the cancel panel is open. Only while the panel
 * is hidden does it open ride details for a completed past booking, show an error for a cancelled
 * one, or track the taxi for a pending one.
 */
package com.talrivio.consumer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talrivio.utils.AppUtils;

class MyTripsItemClickListener implements AdapterView.OnItemClickListener {
    final MyTripsActivity activity;

    MyTripsItemClickListener(MyTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // An empty list skips everything; otherwise the position is taken as within the list.
        if (this.activity.bookings.size() > 0) {
            this.activity.selectedBooking = this.activity.bookings.get(position);
            if (!this.activity.isCancelPanelVisible()) {
                if (this.activity.selectedBooking.pendingPastBooking.equalsIgnoreCase("past_booking")) {
                    if (this.activity.selectedBooking.service_status.equalsIgnoreCase("done")) {
                        Intent intent = new Intent(this.activity, RideDetailActivity.class);
                        intent.putExtra("booking_id", this.activity.selectedBooking.booking_id);
                        this.activity.startActivity(intent);
                    } else if (this.activity.selectedBooking.service_status.equalsIgnoreCase("cancelled") || this.activity.selectedBooking.service_status.equalsIgnoreCase("canceled")) {
                        AppUtils.showErrorDialog(this.activity, "The booking is cancelled.", "CityCab");
                    }
                } else if (this.activity.selectedBooking.pendingPastBooking.equalsIgnoreCase("pending_booking")) {
                    this.activity.trackTaxi(position);
                }
            }
        }
    }
}
