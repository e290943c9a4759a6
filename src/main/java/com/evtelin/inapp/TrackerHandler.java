/*
 * Handles message 0 by sending the head of pendingEvents through a new SendTrackerTask, or clears
 * sending when the list is null or empty.
 */
package com.evtelin.inapp;

import android.os.Handler;
import android.os.Message;

import com.evtelin.inapp.data.TrackerEvent;

class TrackerHandler extends Handler {
	/**
	 * Handle the message queue
	 */
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
					
					// The head is not removed here; parseResult removes it after success, so only
					// one send is in flight per cycle.
					if (InAppTracker.pendingEvents != null && InAppTracker.pendingEvents.size() > 0) {
						
						TrackerEvent targetTracker = ((TrackerEvent) InAppTracker.pendingEvents.get(0));
						SendTrackerTask sendTask = new SendTrackerTask();
						sendTask.execute(targetTracker);
					} else {
						InAppTracker.sending = false;
					}
				
				break;
			}
		} catch (Exception e) {
		}
	}

	}
