package com.talrivio.consumer.model.booking;

/**
 * An interface that defines a callback on receiving fare details for a booking.
 *
 */
public interface OnFareChangeListener {

    /**
     * Callback received when fare details change or on receiving a response for a Fare Details
     * request.
     *
     * @param fareDetails the {@link FareDetails} for the booking
     * @param bookingType the type of booking
     * @param tripType    the type of trip for the booking
     */
    void onFareChanged(FareDetails fareDetails, BookingType bookingType, TripType tripType);

    /**
     * Callback received when an error occurred on getting fare details.
     *
     * @param bookingType the type of booking
     * @param tripType    the type of trip for the booking
     */
    void onError(BookingType bookingType, TripType tripType);

}
