package com.jalravia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SDK's state, kept in the app's default preferences, where the in-app tracker reads the
 * publisher, install date and settings too. The settings server sends its values as text.
 */
public class Store {

	public static final String KEY_DEBUG_MODE = "af_DebugMode";
	public static final String KEY_IN_APP_TRACKING = "af_InAppTracking";
	public static final String KEY_OFFLINE_TRACKER = "af_OfflineTracker";
	public static final String KEY_NETWORK_TIME_OUT = "af_NetworkTimeOut";
	public static final String KEY_SESSION_TIME_OUT = "af_SessionTimeOut";
	public static final String KEY_PNT = "af_pnt";
	public static final String KEY_REFERRER = "af_referrer";
	public static final String KEY_REFERRER_PENDING = "af_referrer_pending";
	public static final String KEY_DOWNLOAD_COUNT = "download_count";
	public static final String KEY_ADVERTISING_ID = "af_advertising_id";
	static final String KEY_VERSION = "af_stored_version";
	static final String KEY_REGISTRATION_ID = "af_registration_id";
	static final String KEY_REGISTERING = "af_registering";

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/** "1" and "true" (any case) are on, other text is off; no value gives the fallback. */
	public static boolean isEnabled(String value, boolean fallback) {
		return value == null ? fallback : "1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim());
	}

	private static void put(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getStoredReferrer(Context context) {
		return getPreferences(context).getString(KEY_REFERRER, null);
	}

	/** A new referrer is pending until an in-app event has carried it to the server. */
	public static void saveReferrer(Context context, String referrer) {
		getPreferences(context).edit().putString(KEY_REFERRER, referrer).putBoolean(KEY_REFERRER_PENDING, true).commit();
	}

	/** The app version whose postback went through, or null before the first one. */
	public static String getStoredVersion(Context context) {
		return getPreferences(context).getString(KEY_VERSION, null);
	}

	public static void markPostDone(Context context) {
		put(context, KEY_VERSION, DeviceInfo.getAppVersion(context));
	}

	public static String getStoredRegistrationId(Context context) {
		return getPreferences(context).getString(KEY_REGISTRATION_ID, null);
	}

	public static void saveRegistrationId(Context context, String registrationId) {
		put(context, KEY_REGISTRATION_ID, registrationId);
	}

	public static boolean isRegistering(Context context) {
		return getPreferences(context).getBoolean(KEY_REGISTERING, false);
	}

	public static void setRegistering(Context context, boolean registering) {
		getPreferences(context).edit().putBoolean(KEY_REGISTERING, registering).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return isEnabled(getPreferences(context).getString(KEY_PNT, null), false);
	}

	public static String getNetworkTimeOutValue(Context context) {
		return getPreferences(context).getString(KEY_NETWORK_TIME_OUT, null);
	}

	public static void setDebugMode(Context context, String value) {
		put(context, KEY_DEBUG_MODE, value);
	}

	public static void setInAppTracking(Context context, String value) {
		put(context, KEY_IN_APP_TRACKING, value);
	}

	public static void setOfflineTracker(Context context, String value) {
		put(context, KEY_OFFLINE_TRACKER, value);
	}

	public static void setNetworkTimeOut(Context context, String value) {
		put(context, KEY_NETWORK_TIME_OUT, value);
	}

	public static void setSessionTimeOut(Context context, String value) {
		put(context, KEY_SESSION_TIME_OUT, value);
	}

	public static void setPnt(Context context, String value) {
		put(context, KEY_PNT, value);
	}

	public static void setPublisher(Context context, String publisher) {
		put(context, "af_publisher", publisher);
	}

	public static void setInstallDate(Context context, String installDate) {
		put(context, "af_installDate", installDate);
	}

	/** 0 while an install is waiting for its postback, 1 once the server has taken it. */
	public static void setDownloadCount(Context context, int count) {
		getPreferences(context).edit().putInt(KEY_DOWNLOAD_COUNT, count).commit();
	}
}
