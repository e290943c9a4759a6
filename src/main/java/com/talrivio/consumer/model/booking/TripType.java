/*
 * Trip timing kinds; value() gives pn or pl, matched against the trip_type parameter.
 */
package com.talrivio.consumer.model.booking;

public enum TripType {
    PICK_NOW("pn"), PICK_LATER("pl");

    private final String mType;

    TripType(String type) {
        mType = type;
    }

    public String value() {
        return mType;
    }
}
