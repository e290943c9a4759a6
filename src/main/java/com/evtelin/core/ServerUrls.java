/*
 * Builds the in-app endpoints by appending a fixed path to AppConfig.postbackUrl; events, for
 * example, go to postbackUrl + "/inapp/track/".
 */
package com.evtelin.core;

import android.content.Context;

import com.talrivio.utils.AppConfig;

/**
 * The tracking endpoints, on the server AppConfig.postbackUrl names.
 */
public class ServerUrls {

	public static String getTrackingUrl(Context context) {
		return AppConfig.postbackUrl + "/inapp/track/";
	}

	public static String getPushOpenUrl(Context context) {
		return AppConfig.postbackUrl + "/inapp/push-open/";
	}

	public static String getPushReceiveUrl(Context context) {
		return AppConfig.postbackUrl + "/inapp/push-receive/";
	}
}
