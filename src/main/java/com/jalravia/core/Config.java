package com.jalravia.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talrivio.utils.AppConfig;

/**
 * Where the SDK reports to. The postback server is the one AppConfig.postbackUrl names; the app
 * store and the push sender id come from the manifest's meta-data ("APP_STORE", and "SENDER_ID"
 * as "senderid:ID").
 */
public class Config {

	/** First install; the install referrer is added to this query. */
	public static String getDownloadPostBackUrl(Context context) {
		return AppConfig.postbackUrl + "/postback/download/?af_packagename=" + context.getPackageName();
	}

	/** Update of an app that has already reported its install. */
	public static String getPostBackUrl(Context context) {
		return AppConfig.postbackUrl + "/postback/update/?af_packagename=" + context.getPackageName();
	}

	/** Update that also brings a new push registration id. */
	public static String getOfflinePostBackUrl(Context context) {
		return AppConfig.postbackUrl + "/postback/offline/?af_packagename=" + context.getPackageName();
	}

	public static String getSettingsUrl(Context context) {
		return AppConfig.postbackUrl + "/postback/settings/?af_packagename=" + context.getPackageName();
	}

	public static String getAppStore(Context context) {
		return metaData(context, "APP_STORE");
	}

	public static String getSenderId(Context context) {
		String value = metaData(context, "SENDER_ID");
		return value != null && value.startsWith("senderid:") ? value.substring("senderid:".length()) : value;
	}

	public static boolean isPushConfigured(Context context) {
		String senderId = getSenderId(context);
		return senderId != null && senderId.length() > 0;
	}

	private static String metaData(Context context, String name) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null ? null : data.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
