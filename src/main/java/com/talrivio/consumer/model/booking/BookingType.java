/*
 * Booking kinds; value() gives p2p or at, matched against the booking_type parameter.
 */
package com.talrivio.consumer.model.booking;

public enum BookingType {
    P2P("p2p"), AT("at");

    private final String mType;

    BookingType(String type) {
        this.mType = type;
    }

    public String value() {
        return mType;
    }
}
