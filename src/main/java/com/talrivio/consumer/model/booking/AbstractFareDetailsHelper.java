package com.talrivio.consumer.model.booking;

import com.talrivio.consumer.driverscore.AppLogger;

import java.util.ArrayList;

public abstract class AbstractFareDetailsHelper implements FareDetailsAction {
    private static final String TAG = AbstractFareDetailsHelper.class.getSimpleName();

    /**
     * Each listener is held at most once, and listeners are notified in registration order.
     */
    private ArrayList<OnFareChangeListener> mListeners = new ArrayList<>();

    /**
     * Add a listener for when the fare for the booking changes.
     *
     * @param listener the listener
     * @return true if the listener is registered, false otherwise
     */
    public boolean addOnFareChangeListener(OnFareChangeListener listener) {
        if (listener != null) {
            // An already registered listener returns true without being added again, so duplicates
            // are never stored.
            return mListeners.contains(listener) || mListeners.add(listener);
        }

        AppLogger.error(TAG, "Can not add fare change listener. Provided listener is NULL!");
        return false;
    }

    /**
     * Remove the listener from the list of listeners.
     *
     * @param listener the listener
     * @return true if the listener was removed, false if the listener was not a registered listener
     */
    public boolean removeOnFareChangeListener(OnFareChangeListener listener) {
        return mListeners.remove(listener);
    }

    protected void fireOnFareChangeEvent(FareDetails fareDetails, BookingType bookingType,
            TripType tripType) {
        if (mListeners != null) {
            // size() is read on every pass, so a listener added during dispatch is notified in the
            // same pass.
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onFareChanged(fareDetails, bookingType, tripType);
            }
        }
    }

    /**
     * errorDesc is accepted but not passed on. Listeners receive only the booking type and trip
     * type.
     */
    protected void fireOnErrorEvent(String errorDesc, BookingType bookingType, TripType tripType) {
        if (mListeners != null) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onError(bookingType, tripType);
            }
        }
    }

}
