package com.talrivio.consumer;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not be called on the main thread, so
 * run this in the background.
 */
class AdvertisingIdRunnable implements Runnable {
	
	final SplashScreenActivity activity;
	
	AdvertisingIdRunnable(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void run() {
		AdvertisingIdClient.Info adInfo;
		// If any of these lookups fail, no advertising id is set and analytics carries on without
		// one.
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
			activity.analytics.setAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
		} catch (IOException ex) {
			// Unrecoverable error connecting to Google Play services.
		} catch (GooglePlayServicesNotAvailableException ex) {
			// Google Play services is not available entirely.
		} catch (GooglePlayServicesRepairableException ex) {
			// Encountered a recoverable error connecting to Google Play services. 
		}
	}
}
