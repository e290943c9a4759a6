package com.talrivio.consumer.model.booking;

import android.content.Context;

/**
 * This interface defines the actions that request {@link FareDetails} for a booking.
 *
 */
public interface FareDetailsAction {

    /**
     * Get the Pick Now fare for the booking.
     *
     * @param context the context for the request
     * @param params  the request parameters
     */
    void getPickNowFare(Context context, String params);

    /**
     * Get the Pick Now fare for the booking. Set forceRefresh to true to force a server
     * call without considering the cache.
     *
     * @param context      the context for the request
     * @param params       the request parameters
     * @param forceRefresh whether to force a server call instead of returning the cached result
     */
    void getPickNowFare(Context context, String params, boolean forceRefresh);

    /**
     * Get the Pick Later fare for the booking.
     *
     * @param context the context for the request
     * @param params  the request parameters
     */
    void getPickLaterFare(Context context, String params);
}
