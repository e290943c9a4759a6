// Stand-in for the GCM client's GCMRegistrar: registration state in preferences; register sends a new id as GCM's registration broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * No push server is reachable here, so the id is made on the device and kept; it then reaches the app as GCM's
     * registration broadcast (to GCMBroadcastReceiver and any other receiver of it).
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = UUID.randomUUID().toString();
        setRegistrationId(context, registrationId);
        context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId));
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
