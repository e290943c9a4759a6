package com.jalravia.core;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log. Levels: 0 debug, 1 info, 3 error, 4 verbose. Errors are always written; the
 * rest only while the settings server has turned debug mode on.
 */
public class AppLog {

	public static boolean initialized = false;

	private static boolean debugMode = false;

	public static void init(Context context) {
		debugMode = Store.isEnabled(Store.getPreferences(context).getString(Store.KEY_DEBUG_MODE, null), false);
		initialized = true;
	}

	public static void log(int level, String message) {
		String text = String.valueOf(message);
		if (level == 3) {
			Log.e("InstallReceiver", text);
		} else if (debugMode) {
			Log.println(level == 1 ? Log.INFO : level == 4 ? Log.VERBOSE : Log.DEBUG, "InstallReceiver", text);
		}
	}
}
