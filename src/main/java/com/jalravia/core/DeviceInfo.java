package com.jalravia.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;

/**
 * Facts about the device and the app that go with every postback. Each returns null when the
 * device does not tell.
 */
public class DeviceInfo {

	/** The version code, as text. */
	public static String getAppVersion(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? null : String.valueOf(info.versionCode);
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? null : info.versionName;
	}

	/** Null without the phone-state permission, and on Android 10 and later, which keep the IMEI from apps. */
	public static String getImei(Context context) {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return telephony == null ? null : telephony.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/** ODIN-1: the SHA-1 of the Android id, in hex. */
	public static String getOdin(Context context) {
		String androidId = getAndroidId(context);
		if (androidId == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getOperator(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = telephony == null ? null : telephony.getNetworkOperatorName();
		return name == null || name.length() == 0 ? null : name;
	}

	/** "WIFI", "MOBILE", ... or null when offline. */
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network == null || !network.isConnected() ? null : network.getTypeName();
	}

	public static String getUdid(Context context) {
		return getAndroidId(context);
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The id the app stored after asking Play services; null when the user limits ad tracking. */
	public static String getAdvertisingId(Context context) {
		return Store.getPreferences(context).getString(Store.KEY_ADVERTISING_ID, null);
	}

	public static String getUaMake() {
		return Build.MANUFACTURER;
	}

	public static String getUaModel() {
		return Build.MODEL;
	}

	public static String getUaOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** Width x height in pixels, e.g. "1080x1920". */
	public static String getScreenSize() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
