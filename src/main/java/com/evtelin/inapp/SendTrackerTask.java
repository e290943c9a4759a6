/*
 * Posts one pending TrackerEvent off the main thread and settles the outcome. A 200 response goes
 * to InAppTracker.parseResult, which moves on to the next event. Any other result sets the event
 * to mode 0, updates it in the offline store when that is enabled, and clears sending, which ends
 * the cycle until the next doTrack.
 */
package com.evtelin.inapp;

import android.os.AsyncTask;

import com.evtelin.core.Logger;
import com.evtelin.core.ServerResponse;
import com.evtelin.core.Settings;
import com.evtelin.inapp.data.TrackerEvent;

class SendTrackerTask extends AsyncTask<TrackerEvent, Void, ServerResponse> {
	/**
	 * The event info
	 */
	private TrackerEvent event = null;

	@Override
	protected ServerResponse doInBackground(TrackerEvent... params) {
		ServerResponse cClient = null;
		try {
			if(params != null && params.length > 0 ) {
				// Kept in a field so onPostExecute knows which event the result belongs to.
				event = params[0];
				cClient =  InAppTracker.sendEvent(event);
			}
		} catch (Exception e) {
			Logger.log(3, "doInBackground Exception: " + e.getMessage());
		}

		return cClient;
	}

	@Override
	protected void onPostExecute(ServerResponse result) {
		
		try {
		
		// A null result, from a failed sendEvent, throws here, and the catch block applies the
		// same failure handling.
		if(result.statusCode == 200) {
			InAppTracker.parseResult(event, result.body);
		}
		else {
			// Mode 0 makes buildRequestParams include timeout and time spent when the event is
			// resent.
			event.setMode(0);
			
			
			if(Settings.isOfflineTrackingEnabled(InAppTracker.appContext)) {
				Logger.log(1, "Fail: save offline.");
				InAppTracker.offlineStore.update(event);
			}
			else {
				Logger.log(3, "offlineTracking disable");
			}
			
			InAppTracker.sending = false;
		}
		
		}
		catch(Exception e) {
			
			Logger.log(3, "onPostException: " + e.getMessage());
			
			try {
				event.setMode(0);
				
				if(Settings.isOfflineTrackingEnabled(InAppTracker.appContext)) {
					Logger.log(1, "Fail: save offline.");
					InAppTracker.offlineStore.update(event);
				}
				else {
					Logger.log(3, "offlineTracking disable");
				}
				
				InAppTracker.sending = false;
			}
			catch(Exception ex) {
			}
			
		}
	}
}
