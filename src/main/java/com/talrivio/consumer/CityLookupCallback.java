/*
 * Takes the geocoder result for the current position and saves the first address's locality under
 * CITY in the splash activity's preferences.
 */
package com.talrivio.consumer;

import android.location.Address;

import com.talrivio.callbacks.TaskCallback;
import com.talrivio.consumer.driverscore.AppLogger;

import java.util.List;

class CityLookupCallback implements TaskCallback<Void, Void, List<Address>> {
	
	final SplashScreenActivity activity;
	
	CityLookupCallback(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onStart() {}

	@Override
	public void onResult(List<Address> addresses) {
		String city = null;
		// A null or empty list, a null first address or a null locality leaves any saved CITY as
		// it was.
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			if (address != null) {
				city = address.getLocality();
				AppLogger.logInfo(activity.logTag, "Current City found: " + city);
				if (city != null) {
					activity.prefsEditor.putString("CITY", city);
					// commit writes the preference synchronously on the calling thread.
					activity.prefsEditor.commit();
				}
			} else {
				AppLogger.logInfo(activity.logTag, "Address not found for City");
			}
		}
	}

}
