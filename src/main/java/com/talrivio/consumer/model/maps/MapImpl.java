/*
 * Fetches nearest drivers over Volley and publishes the parsed result to property-change
 * listeners. nearestDrivers queues a request, and Volley then calls handleResult or handleError.
 * Each callback stores the response (or null) and fires an event whose property name is the
 * request tag. getNearestDriversResponse returns whatever the last callback stored, or null before
 * any callback.
 */
package com.talrivio.consumer.model.maps;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.requests.MapRequest;
import com.talrivio.consumer.model.common.VolleyTasksListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MapImpl implements VolleyTasksListener,IMapAccessDetails {
	/**
	 * Listeners are called in the order they were added, and a listener added twice fires twice.
	 */
	List<PropertyChangeListener> listener = new ArrayList<PropertyChangeListener>();
	private AbstractNearestDriverDetails abstractNearestDriverDetails =null;

	@Override
	public void addChangeListener(PropertyChangeListener listener) {
		this.listener.add(listener);
	}

	@Override
	public void removeChangeListener(PropertyChangeListener listener) {
		this.listener.remove(listener);
	}

	protected void notifyListeners(PropertyChangeEvent event)
	{  for ( PropertyChangeListener name : listener )
	{  name.propertyChange(event);
	}
	}

	@Override
	public void handleResult(String volleyTag, JSONObject result) {
		if (volleyTag.equals ("nearest_cabs")) {
			// Gson reparses the JSON text into the model. Tags other than nearest_cabs change
			// nothing and notify no listener.
			abstractNearestDriverDetails =  new GsonBuilder().create().fromJson(result.toString(),AbstractNearestDriverDetails.class);
			notifyListeners (new PropertyChangeEvent ( this, volleyTag, null, abstractNearestDriverDetails ) );
		} 

	}

	@Override
	public void handleError(String volleyTag, Exception e) {
		// This runs for any tag, so the stored response is cleared and listeners get a null new
		// value.
		abstractNearestDriverDetails = null;
		notifyListeners (new PropertyChangeEvent ( this, volleyTag, null, null ) );
	}

	@Override
	public void setContext(Activity activity) {

	}

	@Override
	public Activity getContext() {
		return null;
	}

	@Override
	public void nearestDrivers(String region, Context ctx) {
		ConsumerApp.getInstance().cancelPendingRequests("VolleyPatterns");
		// The request allows 60000 ms with one retry. With a multiplier of 1.0, the retry's
		// timeout grows to 60000 + 60000 = 120000 ms.
		ConsumerApp.getInstance().addToRequestQueue(new MapRequest("nearest_cabs",
				this, region, null, ctx).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f)));
	}

	@Override
	public AbstractNearestDriverDetails getNearestDriversResponse() {
		return abstractNearestDriverDetails;
	}
}
