/*
 * Feedback about one booking, adding the booking id, a status flag and a creation string that Gson
 * maps under the given JSON names. toString appends these to the Feedback text for logging.
 */
package com.talrivio.consumer.driverscore;

import com.google.gson.annotations.SerializedName;

public class BookingFeedback extends Feedback {

    @SerializedName("booking_id")
    String bookingId;
    
    @SerializedName("status")
    boolean status;
    
    @SerializedName("created")
    String created;

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    @Override
    public String toString() {
        String temp = super.toString();
        String book = "::Booking Id::" + bookingId;
        String stat = "::status::" + status;
        String create = "::created::" + created;
        return temp + book + stat + create;
    }
}
