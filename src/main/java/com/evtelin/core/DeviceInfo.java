/*
 * Gives the in-app tracker its device facts. Network state, the clock and currency checks are
 * worked out here. Make, model, OS version, screen size, Android id and advertising id are passed
 * through from com.jalravia.core.DeviceInfo, so both parts of the SDK report the same values.
 */
package com.evtelin.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Currency;

/**
 * Device facts for the tracker; the ones the install receiver also sends come from its DeviceInfo.
 */
public class DeviceInfo {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline instead of throwing. Only an active
		// network that is also connected returns true, so one still connecting gives false.
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/** An ISO 4217 code, e.g. "INR". */
	public static boolean isValidCurrency(String code) {
		try {
			// Currency.getInstance throws for null and for codes it does not know, so any
			// exception means invalid; "INR" passes, "XYZ1" fails.
			Currency.getInstance(code);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getManufacturer() {
		return com.jalravia.core.DeviceInfo.getUaMake();
	}

	public static String getModel() {
		return com.jalravia.core.DeviceInfo.getUaModel();
	}

	public static String getOsVersion() {
		return com.jalravia.core.DeviceInfo.getUaOsVersion();
	}

	public static String getScreenSize() {
		return com.jalravia.core.DeviceInfo.getScreenSize();
	}

	public static String getAndroidId(Context context) {
		return com.jalravia.core.DeviceInfo.getAndroidId(context);
	}

	public static String getAdvertisingId(Context context) {
		return com.jalravia.core.DeviceInfo.getAdvertisingId(context);
	}
}
