package com.talrivio.consumer.model.booking;

import org.json.JSONObject;

/**
 * Both callbacks receive the booking type and trip type. FareDetailsHelper uses them to choose the
 * cache slot for a response.
 */
public interface FareDetailsVolleyResponseListener {
    /**
     * Called with the {@code JSONObject} of a successful request.
     *
     * @param response the response object
     * @param bookingType the bookingType of the given trip
     * @param tripType the type of the given trip
     */
    void onResponse(JSONObject response, BookingType bookingType, TripType tripType);

    /**
     * An unsuccessful request will let the client know of either an error during communication
     * with the server or an error within the app.
     *
     * @param errorDesc the error description
     * @param errorCode the error code
     * @param bookingType the bookingType of the given trip
     * @param tripType the type of the given trip
     */
    void onErrorResponse(String errorDesc, int errorCode, BookingType bookingType, TripType tripType);
}
