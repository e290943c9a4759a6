/*
 * Opens the email-receipt dialog for the booking at a fixed list position, ignoring taps while the
 * cancel panel is visible. If the booking's car type is on the email-receipt-disabled list, it
 * shows a titled message instead.
 */
package com.talrivio.consumer;

import android.view.View;

import com.talrivio.utils.AppUtils;

class BookingCarTypeClickListener implements View.OnClickListener {
    final MyTripsActivity.BookingsAdapter adapter;
    final int position;

    BookingCarTypeClickListener(MyTripsActivity.BookingsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (!this.adapter.activity.isCancelPanelVisible()) {
            // The booking is stored as selected before the car-type check, so it stays set even
            // when the receipt is refused.
            this.adapter.activity.selectedBooking = this.adapter.activity.bookings.get(this.position);
            if (this.adapter.activity.emailReceiptDisabledCarTypes.contains(this.adapter.activity.selectedBooking.car_type)) {
                AppUtils.showDialogWithTitle(this.adapter.activity, this.adapter.activity.emailReceiptDisabledMsg, "CityCab");
                return;
            }
            this.adapter.activity.showEmailReceiptDialog(this.adapter.activity.selectedBooking.booking_id);
        }
    }
}
