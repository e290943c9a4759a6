/*
 * Timer task that starts a fresh LocationUpdateTask on the tracking activity each time the timer
 * fires.
 */
package com.talrivio.consumer;

import java.util.TimerTask;

class BookingPollTask extends TimerTask {

	final TrakingTaxiActivity activity;
	
	BookingPollTask(TrakingTaxiActivity trackingTaxiActivity) {
		this.activity = trackingTaxiActivity;
	}
	
	@Override
	public void run() {
		activity.new LocationUpdateTask().execute();
	}
}
