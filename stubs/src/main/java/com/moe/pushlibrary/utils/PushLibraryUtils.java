// Stand-in for the MoEngage push library's PushLibraryUtils.
package com.moe.pushlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PushLibraryUtils {

    private PushLibraryUtils() {
    }

    /** The stand-in has no debug switch; its add-on logs errors only. */
    public static boolean isDebugLogEnabled() {
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
