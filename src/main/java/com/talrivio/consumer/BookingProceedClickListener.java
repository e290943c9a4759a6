/*
 * Closes the booking status dialog and moves the user on from it. Each click first stops the
 * refresh timer, clears isLoading, cancels the status timer and the poll countdown, and dismisses
 * the dialog. Then bookingType and bookingConfirmed pick the next step: a confirmed city booking
 * opens live tracking, a confirmed booking of any other type opens the trips list, and an
 * unconfirmed one restarts the pick-now flow in city mode.
 */
package com.talrivio.consumer;

import android.content.Intent;
import android.view.View;

class BookingProceedClickListener implements View.OnClickListener {
    final MainMapActivity activity;

    BookingProceedClickListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopRefreshTimer();
        if (activity.isLoading) {
            activity.isLoading = false;
        }

        if (activity.bookingStatusTimer != null) {
            activity.bookingStatusTimer.cancel();
            // cancel stops further ticks, so onFinish is called by hand to run the timer's end
            // logic before the reference is dropped.
            activity.bookingStatusTimer.onFinish();
            activity.bookingStatusTimer = null;
        }

        if (activity.pollCountDown != null) {
            activity.pollCountDown.cancel();
            activity.pollCountDown = null;
        }
        // bookingDialog must be non-null here, because it is dismissed without a check and then
        // cleared.
        activity.bookingDialog.dismiss();
        activity.bookingDialog = null;

        if (activity.bookingType == activity.MODE_CITY) {
            if (activity.bookingConfirmed) {
                activity.trackedBookingId = activity.bookingId;
                Intent intent = new Intent(activity, TrakingTaxiActivity.class);
                intent.putExtra("booking_id", activity.bookingId);
                activity.startActivityForResult(intent, activity.REQUEST_BOOKING);
                // Cleared after navigating so the flag does not carry into the next booking
                // attempt.
                activity.bookingConfirmed = false;
            } else {
                activity.bookingType = activity.MODE_CITY;
                activity.refreshVehicles();
                activity.fetchNearestDrivers(false);
                activity.onBookingRequested();
                activity.perKm = activity.getSelectedFare();
                // When getSelectedFare gives no fare, a pick-now fare load is requested instead.
                if (activity.perKm == null) {
                    activity.loadPickNowFare();
                }
            }
        } else {
            activity.bookingType = activity.MODE_CITY;
            if (activity.bookingConfirmed) {
                Intent intent = new Intent(activity, MyTripsActivity.class);
                intent.putExtra("KEY_REFRESH", true);
                activity.startActivity(intent);
                activity.bookingConfirmed = false;
            } else {
                activity.loadPickNowFare();
                activity.refreshVehicles();
                activity.fetchNearestDrivers(false);
                activity.onBookingRequested();
                activity.perKm = activity.getSelectedFare();
                if (activity.perKm == null) {
                    activity.loadPickNowFare();
                }
            }
        }
    }
}
