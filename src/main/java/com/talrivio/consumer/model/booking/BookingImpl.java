/*
 * Fetches pick-now and pick-later fares and broadcasts each outcome to PropertyChangeListeners.
 * Either pull method queues a BookingRequest on the app-wide Volley queue with this object as its
 * VolleyTasksListener. handleResult parses a tagged reply into FareDetails with Gson and stores
 * it, handleError clears it, and both then notify listeners. getFareResponse returns whatever the
 * last callback stored.
 */
package com.talrivio.consumer.model.booking;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.requests.BookingRequest;
import com.talrivio.consumer.model.common.VolleyTasksListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class BookingImpl implements IBookingDetails, VolleyTasksListener {
    /**
     * Both pulls queue under this one tag, so starting either cancels a still-pending request of
     * the other kind.
     */
    private static final String TAG = "FAREREQUEST";
    List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>();
    private FareDetails fareDetails = null;

    @Override
    public void addChangeListener(PropertyChangeListener newListener) {
        listener.add(newListener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener newListener) {
        listener.remove(newListener);
    }

    protected void notifyListeners(PropertyChangeEvent event) {
        for (PropertyChangeListener name : listener) {
            name.propertyChange(event);
        }
    }

    @Override
    public void handleResult(String tag, JSONObject jsonResponse) {

        if (tag.equals("picknow_fare") || tag.equals("picklater_fare")) {
            Gson gson = new GsonBuilder().create();
            this.fareDetails = gson.fromJson(jsonResponse.toString(), FareDetails.class);
            // The property name is the request tag, which tells listeners which fare arrived; the
            // old value is always null.
            notifyListeners(new PropertyChangeEvent(this, tag, null, this.fareDetails));
        }
    }
    @Override
    public void setContext(Activity activity) {
    }
    @Override
    public Activity getContext() {
        return null;
    }

    @Override
    public void pullPickNowFare(String url, Context context) {
        ConsumerApp.getInstance().cancelPendingRequests(TAG);
        // Timeout 60000 ms, one retry, multiplier 1.0: Volley adds timeout × multiplier before
        // retrying, so the second try waits up to 120 s.
        ConsumerApp.getInstance().addToRequestQueue(new BookingRequest("picknow_fare", this, url, null, context)
                .setRetryPolicy(new DefaultRetryPolicy(
                    60000, 1, (float) 1.0)), TAG);
    }

    @Override
    public void pullPickLaterFare(String url, Context context) {
        ConsumerApp.getInstance().cancelPendingRequests(TAG);
        ConsumerApp.getInstance().addToRequestQueue(new BookingRequest("picklater_fare", this, url, null, context)
                .setRetryPolicy(
                        new DefaultRetryPolicy(60000, 1, (float) 1.0)), TAG);
    }

    @Override
    public FareDetails getFareResponse() {
        return fareDetails;
    }

    @Override
    public void handleError(String tag, Exception error) {
        // Cleared before notifying, so a listener calling getFareResponse during the event sees
        // null.
        this.fareDetails = null;
        notifyListeners(new PropertyChangeEvent(this, tag, null, null));
    }

}
