package com.evtelin.core;

import android.content.Context;

import com.jalravia.core.Store;

/**
 * The tracker's settings: what the install receiver stored from the settings server and the
 * install postback. Tracking is on, and kept offline, until the server says otherwise.
 */
public class Settings {

	public static boolean isInAppTrackingEnabled(Context context) {
		return Store.isEnabled(Store.getPreferences(context).getString(Store.KEY_IN_APP_TRACKING, null), true);
	}

	public static boolean isOfflineTrackingEnabled(Context context) {
		return Store.isEnabled(Store.getPreferences(context).getString(Store.KEY_OFFLINE_TRACKER, null), true);
	}

	/** Milliseconds, as text; null when the server sent none. */
	public static String getNetworkTimeout(Context context) {
		return Store.getNetworkTimeOutValue(context);
	}

	/** Above 0 once the server has taken the install postback. */
	public static int getInstallId(Context context) {
		return Store.getPreferences(context).getInt(Store.KEY_DOWNLOAD_COUNT, 0);
	}

	public static String getDeviceToken(Context context) {
		return Store.getStoredRegistrationId(context);
	}

	/** The install referrer, "" when there is none. */
	public static String getReferrer(Context context) {
		String referrer = Store.getStoredReferrer(context);
		return referrer == null ? "" : referrer;
	}

	public static boolean isReferrerPending(Context context) {
		return Store.getPreferences(context).getBoolean(Store.KEY_REFERRER_PENDING, false);
	}

	public static void setReferrerPending(Context context, boolean pending) {
		Store.getPreferences(context).edit().putBoolean(Store.KEY_REFERRER_PENDING, pending).commit();
	}
}
