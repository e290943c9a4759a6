package com.jalravia.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;

/**
 * The SDK's view of the app's GCM registration.
 */
public class PushRegistration {

	/** The current registration id, "" when there is none yet. */
	public static String getRegistrationId(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	/** GCM needs the Google services framework on the device. */
	public static boolean isGcmAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** A new registration must be sent to the app server again. */
	public static void initGcm(Context context) {
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	public static void register(Context context, String senderId) {
		GCMRegistrar.register(context, senderId);
	}
}
