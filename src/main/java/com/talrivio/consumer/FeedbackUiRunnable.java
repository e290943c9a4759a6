/*
 * Runs on the UI thread after feedback succeeds. It passes the booking id to the bookings adapter
 * through sendBookingMessage, then refreshes the adapter with a copy of the activity's bookings.
 */
package com.talrivio.consumer;

import java.util.ArrayList;

import com.talrivio.consumer.driverscore.AppLogger;

class FeedbackUiRunnable implements Runnable {
    final FeedbackResponseHandler handler;
    final String bookingId;

    FeedbackUiRunnable(FeedbackResponseHandler handler, String bookingId) {
        this.handler = handler;
        this.bookingId = bookingId;
    }

    @Override
    public void run() {
        // Nothing happens without the list view; a missing adapter is only logged.
        if (this.handler.activity.bookingsList != null) {
            try {
                AppLogger.log("adapter");
                if (this.handler.activity.bookingsAdapter != null) {
                    AppLogger.log("adapter not null" + this.bookingId);
                    this.handler.activity.bookingsAdapter.sendBookingMessage(this.bookingId);
                    // A new ArrayList is passed, so the adapter gets its own list and not the
                    // activity's.
                    this.handler.activity.bookingsAdapter.updateBookings(new ArrayList(this.handler.activity.bookings));
                    return;
                }
                AppLogger.log("::error:: Adapter it null");
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.log("::error::" + e.getLocalizedMessage());
            }
        }
    }
}
