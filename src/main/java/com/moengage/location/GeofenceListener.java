package com.moengage.location;

import android.content.Context;
import android.content.Intent;

/**
 * What the push library asks of its location add-on.
 */
public interface GeofenceListener {

    /** Replaces the registered fences with those in {"fencesInfo":[...]}. */
    void setupFences(Context context, String fencesJson);

    /** Reports the last known location as a user attribute. */
    void setupLocation(Context context);

    /** Handles a geofence transition delivered to the push library's service. */
    void onGeofenceEvent(Context context, Intent intent);
}
