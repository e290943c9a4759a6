/*
 * Records a page view on its worker thread. It builds the event, and when an earlier page is known
 * it computes time spent on that page as this time-in minus the previous one and saves it offline
 * when offline tracking is on. It then remembers this page and its time-in and passes the event to
 * doTrack. For example, a previous time-in of 1000 and a new one of 4000 save 3000 for the
 * previous page.
 */
package com.evtelin.inapp;

import android.content.Context;
import android.os.Looper;

import com.evtelin.core.Logger;
import com.evtelin.core.Settings;
import com.evtelin.inapp.data.OfflineStore;
import com.evtelin.inapp.data.TrackerEvent;

import java.util.Hashtable;

class ViewNameTask implements Runnable {
	private final Context context;
	private final String pageName;
	private final String campaign;
	private final String referrer;
	
	private final Hashtable params;
	
	ViewNameTask(Context context, String pageName, String campaign, String referrerUrl, Hashtable params) {
		this.context = context;
		this.pageName = pageName;
		this.campaign = campaign;
		this.referrer = referrerUrl;
		this.params = params;
	}
	
	@Override
	public void run() {
		try {
			// Android requires a Looper before a Handler can be created on a thread; Looper.loop()
			// is never called here.
			Looper.prepare(); //Prepares a Looper for this worker thread
			
			TrackerEvent trackerEvnet = InAppTracker.generateTrackerObject(context, pageName, campaign, referrer, params);
			
			if(InAppTracker.lastPage != null) {
				
				long timeSpend = 0;
				long currentTimeIn = 0;
				
				try {
					// If the time-in does not parse, both values stay 0 and that zero time spent
					// is still saved.
					currentTimeIn = Long.parseLong(trackerEvnet.getTimeIn());
					timeSpend = currentTimeIn - InAppTracker.lastTimeIn;
				} catch (Exception e) {
					Logger.log(3, "Exception: " + e.getMessage());
				}
				
				if(Settings.isOfflineTrackingEnabled(context)) {
					if(InAppTracker.offlineStore == null) {
						InAppTracker.offlineStore = OfflineStore.getInstance(context);
					}
					InAppTracker.offlineStore.saveTimeSpent(InAppTracker.lastPage, InAppTracker.lastTimeIn, currentTimeIn, timeSpend);
					
				}
			}
			
			InAppTracker.lastPage = pageName;
			try {
				// If parsing fails, lastTimeIn keeps the previous page's value while lastPage
				// already names the new page.
				InAppTracker.lastTimeIn = Long.parseLong(trackerEvnet.getTimeIn());
			} catch (Exception e) {
				Logger.log(3, "Exception: " + e.getMessage());
			}
			
			InAppTracker.doTrack(context, trackerEvnet);
		}
		catch(Exception e) {
			Logger.log(3, "inAppTrackerViewName Exception: " + e.getMessage());
		}
	}


}
