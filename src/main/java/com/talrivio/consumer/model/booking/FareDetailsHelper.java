/*
 * Fetches fare details over Volley and keeps the last parsed reply for each booking type and trip
 * type pair in four holder fields. Each request method reads booking_type and trip_type out of the
 * params query string. A pick-now call answers from a holder younger than ten minutes when one
 * exists; otherwise it cancels any pending pick-now request and queues a FareDetailsRequest wired
 * to mListener. mListener parses the reply with Gson, stores a timestamped holder, and notifies
 * through the base class. flushCache drops all four holders and cancels pending requests.
 */
package com.talrivio.consumer.model.booking;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.requests.FareDetailsRequest;
import com.talrivio.utils.UrlUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class FareDetailsHelper extends AbstractFareDetailsHelper {
    private static final String TAG = FareDetailsHelper.class.getSimpleName();
    /**
     * Separate Volley tags let a new pick-now request cancel only an older pending pick-now one,
     * leaving a pick-later request running, and the reverse.
     */
    private static final String TAG_PICK_NOW = "tag_pick_now";
    private static final String TAG_PICK_LATER = "tag_pick_later";

    /**
     * One parsed reply with the System.currentTimeMillis value at which it was stored; isValid
     * measures age from timeStamp.
     */
    public static class FareResponseHolder {
        public long timeStamp = 0;
        public FareDetails fareDetails;
        public BookingType bookingType;
        public TripType tripType;

        public FareResponseHolder(long timeStamp, FareDetails fareDetails, BookingType bookingType,
                TripType tripType) {
            this.timeStamp = timeStamp;
            this.fareDetails = fareDetails;
            this.bookingType = bookingType;
            this.tripType = tripType;
        }
    }

    /**
     * Held around each callback's store-and-notify and around flushCache, so a flush cannot run in
     * the middle of storing a reply. Listeners are called while it is held.
     */
    final Object mLock = new Object();

    final FareDetailsVolleyResponseListener mListener = new FareDetailsVolleyResponseListener() {
        @Override
        public void onResponse(JSONObject jsonObject, BookingType bookingType, TripType tripType) {
            synchronized (mLock) {
                FareDetails fareDetails = null;
                // A null body, or a Gson result of null, caches nothing, yet listeners below still
                // get onFareChanged with null fareDetails.
                if (jsonObject != null) {
                    Gson gson = new GsonBuilder().create();
                    fareDetails = gson.fromJson(jsonObject.toString(), FareDetails.class);

                    if (fareDetails != null) {
                        // A null or unmatched booking or trip type also stores nothing but still
                        // notifies.
                        if (bookingType == BookingType.AT) {
                            if (tripType == TripType.PICK_NOW) {
                                mPickNowATResponse = new FareResponseHolder(System.currentTimeMillis(), fareDetails, bookingType, tripType);
                            } else if (tripType == TripType.PICK_LATER) {
                                mPickLaterATResponse = new FareResponseHolder(System.currentTimeMillis(), fareDetails, bookingType, tripType);
                            }
                        } else if (bookingType == BookingType.P2P) {
                            if (tripType == TripType.PICK_NOW) {
                                mPickNowP2PResponse = new FareResponseHolder(System.currentTimeMillis(), fareDetails, bookingType, tripType);
                            } else if (tripType == TripType.PICK_LATER) {
                                mPickLaterP2PResponse = new FareResponseHolder(System.currentTimeMillis(), fareDetails, bookingType, tripType);
                            }
                        }
                    }
                }
                // The types passed on come from the request, not from the reply body.
                fireOnFareChangeEvent(fareDetails, bookingType, tripType);
            }
        }

        @Override
        public void onErrorResponse(String errorDesc, int errorCode, BookingType bookingType,
                TripType tripType) {
            synchronized (mLock) {
                // The error code is dropped here, and the base class passes on only the two types.
                fireOnErrorEvent(errorDesc, bookingType, tripType);
            }
        }
    };

    /**
     * Returns null when trip_type is missing or is neither pn nor pl; for
     * trip_type=pl&booking_type=p2p it returns PICK_LATER.
     */
    private TripType getTripType(String params) {
        String tripType = UrlUtils.findValue(UrlUtils.parseQuery(params), "trip_type");
        if (tripType != null) {
            if (TripType.PICK_NOW.value().equals(tripType)) {
                return TripType.PICK_NOW;
            } else if (TripType.PICK_LATER.value().equals(tripType)) {
                return TripType.PICK_LATER;
            }
        }
        return null;
    }

    /**
     * Same scheme for booking_type: p2p or at, and anything else gives null.
     */
    private BookingType getBookingType(String params) {
        String bookingType = UrlUtils.findValue(UrlUtils.parseQuery(params), "booking_type");
        if (bookingType != null) {
            if (BookingType.P2P.value().equals(bookingType)) {
                return BookingType.P2P;
            } else if (BookingType.AT.value().equals(bookingType)) {
                return BookingType.AT;
            }
        }
        return null;
    }

    @Override
    public void getPickNowFare(Context context, String params) {
        BookingType bookingType = getBookingType(params);
        TripType tripType = getTripType(params);

        // Params without trip_type=pn are refused with a log line only, so no listener callback
        // follows.
        if (TripType.PICK_NOW == tripType) {
            // Max age is 10 * 60 * 1000 = 600000 ms: a holder stored 9 minutes ago is reused, and
            // one stored 11 minutes ago forces a new request. A null bookingType matches no slot
            // and always fetches.
            FareResponseHolder responseHolder = getCachedResponse(10 * 60 * 1000L, bookingType, tripType);
            if (responseHolder != null) {
                // A cache hit notifies synchronously on the calling thread, before this method
                // returns.
                fireOnFareChangeEvent(responseHolder.fareDetails, responseHolder.bookingType, responseHolder.tripType);
            } else {
                ConsumerApp.getInstance().cancelPendingRequests(TAG_PICK_NOW);
                // 60000 ms timeout, one retry and multiplier 1.0, the same policy every fare
                // request here uses.
                ConsumerApp.getInstance().addToRequestQueue(
                        new FareDetailsRequest(context, params, mListener, null, tripType,
                                bookingType).setRetryPolicy(new DefaultRetryPolicy(60000, 1, (float) 1.0)), TAG_PICK_NOW);
            }
        } else {
            AppLogger.error(TAG, "Request failed. Only Pick Now Fare request allowed.");
        }
    }

    @Override
    public void getPickNowFare(Context context, String params, boolean forceRefresh) {
        BookingType bookingType = getBookingType(params);
        TripType tripType = getTripType(params);

        if (TripType.PICK_NOW == tripType) {
            // Skips only the cache read; the fresh reply still overwrites the cached holder
            // through mListener.
            if (forceRefresh) {
                ConsumerApp.getInstance().cancelPendingRequests(TAG_PICK_NOW);
                ConsumerApp.getInstance().addToRequestQueue(
                        new FareDetailsRequest(context, params, mListener, null, tripType,
                                bookingType).setRetryPolicy(new DefaultRetryPolicy(60000, 1, (float) 1.0)), TAG_PICK_NOW);
            } else {
                FareResponseHolder responseHolder = getCachedResponse(10 * 60 * 1000L, bookingType, tripType);
                if (responseHolder != null) {
                    fireOnFareChangeEvent(responseHolder.fareDetails, responseHolder.bookingType, responseHolder.tripType);
                } else {
                    ConsumerApp.getInstance().cancelPendingRequests(TAG_PICK_NOW);
                    ConsumerApp.getInstance().addToRequestQueue(
                            new FareDetailsRequest(context, params, mListener, null, tripType,
                                    bookingType).setRetryPolicy(new DefaultRetryPolicy(60000, 1, (float) 1.0)), TAG_PICK_NOW);
                }
            }
        } else {
            AppLogger.error(TAG, "Request failed. Only Pick Now Fare request allowed.");
        }
    }

    /**
     * Age is now minus timeStamp, and an age equal to maxAge still counts; a null holder is never
     * valid.
     */
    private boolean isValid(FareResponseHolder holder, long maxAge) {
        return (holder != null) && (maxAge >= (System.currentTimeMillis() - holder.timeStamp));
    }

    /**
     * Chooses one of the four holder fields by the two types and returns it only if isValid. Any
     * other combination, nulls included, gives null.
     */
    private FareResponseHolder getCachedResponse(long maxAge, BookingType bookingType,
            TripType tripType) {
        FareResponseHolder result = null;
        if (bookingType == BookingType.AT) {
            if (tripType == TripType.PICK_NOW) {
                if ((mPickNowATResponse != null) && isValid(mPickNowATResponse, maxAge)) {
                    result = mPickNowATResponse;
                }
            } else if (tripType == TripType.PICK_LATER) {
                if ((mPickLaterATResponse != null) && isValid(mPickLaterATResponse, maxAge)) {
                    result = mPickLaterATResponse;
                }
            }
        } else if (bookingType == BookingType.P2P) {
            if (tripType == TripType.PICK_NOW) {
                if ((mPickNowP2PResponse != null) && isValid(mPickNowP2PResponse, maxAge)) {
                    result = mPickNowP2PResponse;
                }
            } else if (tripType == TripType.PICK_LATER) {
                if ((mPickLaterP2PResponse != null) && isValid(mPickLaterP2PResponse, maxAge)) {
                    result = mPickLaterP2PResponse;
                }
            }
        }

        return result;
    }

    @Override
    public void getPickLaterFare(Context context, String params) {
        BookingType bookingType = getBookingType(params);
        TripType tripType = getTripType(params);

        // Pick-later requests never read the cache; each call cancels a pending pick-later request
        // and fetches again.
        if (TripType.PICK_LATER == tripType) {
            ConsumerApp.getInstance().cancelPendingRequests(TAG_PICK_LATER);
            ConsumerApp.getInstance().addToRequestQueue(
                    new FareDetailsRequest(context, params, mListener, null, tripType,
                            bookingType).setRetryPolicy(
                            new DefaultRetryPolicy(60000, 1, (float) 1.0)), TAG_PICK_LATER);
        } else {
            AppLogger.error(TAG, "Request failed. Only Pick Later Fare request allowed.");
        }
    }

    /**
     * Cancels pending requests under both tags and drops all four holders, so the next pick-now
     * call goes to the server.
     */
    public void flushCache() {
        synchronized (mLock) {
            ConsumerApp.getInstance().cancelPendingRequests(TAG_PICK_LATER);
            ConsumerApp.getInstance().cancelPendingRequests(TAG_PICK_NOW);
            mPickNowATResponse = null;
            mPickLaterP2PResponse = null;
            mPickNowP2PResponse = null;
            mPickLaterATResponse = null;
        }
    }

    /**
     * One slot per booking and trip type pair, set by mListener on a parsed reply and cleared by
     * flushCache; null until the first such reply.
     */
    FareResponseHolder mPickNowP2PResponse;
    FareResponseHolder mPickNowATResponse;

    FareResponseHolder mPickLaterP2PResponse;
    FareResponseHolder mPickLaterATResponse;

}
