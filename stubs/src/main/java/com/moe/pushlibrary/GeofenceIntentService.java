// Stand-in for the MoEngage push library's GeofenceIntentService: hands geofence events to the geofence add-on.
package com.moe.pushlibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GeofenceIntentService extends IntentService {
    /** The add-on is optional, so it is found by name. */
    private static final String GEOFENCE_LISTENER = "com.moengage.geofence.GeofenceManager";

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Object listener = Class.forName(GEOFENCE_LISTENER).getDeclaredConstructor().newInstance();
            listener.getClass().getMethod("onGeofenceEvent", Context.class, Intent.class)
                    .invoke(listener, getApplicationContext(), intent);
        } catch (ReflectiveOperationException e) {
            Log.e(MoEPushManager.TAG, "Location: no geofence add-on", e);
        }
    }
}
