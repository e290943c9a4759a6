/*
 * Handles the location settings check on the splash screen. When settings already satisfy the
 * request, it fetches the app config. When the user can fix them, it opens the system resolution
 * dialog.
 */
package com.talrivio.consumer;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {
	
	final SplashScreenActivity activity;
	
	LocationSettingsCallback(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onResult(LocationSettingsResult settingsResult) {
		handleSettingsResult(settingsResult);
	}
	
	public void handleSettingsResult(LocationSettingsResult settingsResult) {
		final Status status = settingsResult.getStatus();
		final LocationSettingsStates mLocationSettingsStates = settingsResult.getLocationSettingsStates();
		
		// Any other status code, such as settings that cannot be changed, does nothing, so the
		// config is not fetched here.
		switch (status.getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				activity.fetchAppConfig();
				break;
				
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				try {
					// The outcome reaches the activity's onActivityResult with request code 4099.
					status.startResolutionForResult(activity, 4099);
				} catch (IntentSender.SendIntentException e) {}
				break;
		}
	}
}
