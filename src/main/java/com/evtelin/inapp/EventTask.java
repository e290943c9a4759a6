/*
 * Carries one purchase or custom event's arguments onto a worker thread. There, run builds the
 * event with InAppTracker.generateEvent and hands the result to InAppTracker.doTrack.
 */
package com.evtelin.inapp;

import android.content.Context;

import com.evtelin.core.Logger;

import java.util.Hashtable;

/**
 * Builds a purchase or custom event off the caller's thread and tracks it.
 */
class EventTask implements Runnable {
	private final Context context;
	private final String pageName, campaign, referrerUrl, source, event, ptid;
	private final int qty;
	private final Hashtable params;

	EventTask(Context context, String pageName, String campaign, String referrerUrl, String source, String event, String ptid, int qty, Hashtable params) {
		this.context = context;
		this.pageName = pageName;
		this.campaign = campaign;
		this.referrerUrl = referrerUrl;
		this.source = source;
		this.event = event;
		this.ptid = ptid;
		this.qty = qty;
		this.params = params;
	}

	@Override
	public void run() {
		// Any failure while building or sending is caught and logged as an error, so the exception
		// does not end the thread that runs this task.
		try {
			InAppTracker.doTrack(context, InAppTracker.generateEvent(context, pageName, campaign, referrerUrl, source, event, ptid, qty, params));
		} catch (Exception e) {
			Logger.log(3, "inAppTrackerEvent Exception: " + e.getMessage());
		}
	}
}
