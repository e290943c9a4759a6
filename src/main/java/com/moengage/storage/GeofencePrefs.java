/*
 * Keeps the location add-on's state in a private preferences file, "moengage_geofence", behind one
 * lazily created shared instance. Getters give null or false until a value is written. Setters
 * commit synchronously.
 */
package com.moengage.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.moe.pushlibrary.models.GeoLocation;

/**
 * The location add-on's state in preferences: the registered fence ids (";"-joined), the
 * user's location opt-out and the last location reported.
 */
public class GeofencePrefs {

    private static final String KEY_FENCE_IDS = "geofence_ids";
    private static final String KEY_OPTED_OUT = "location_tracking_opted_out";
    private static final String KEY_LAST_LAT = "last_location_lat";
    private static final String KEY_LAST_LNG = "last_location_lng";
    private static GeofencePrefs instance;

    /**
     * Synchronized so that concurrent first calls create only one instance. The object holds no
     * fields of its own; every method reads preferences through the Context it is given.
     */
    public static synchronized GeofencePrefs getInstance() {
        if (instance == null) {
            instance = new GeofencePrefs();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("moengage_geofence", Context.MODE_PRIVATE);
    }

    public String getGeofenceIds(Context context) {
        return prefs(context).getString(KEY_FENCE_IDS, null);
    }

    public void setGeofenceIds(Context context, String ids) {
        prefs(context).edit().putString(KEY_FENCE_IDS, ids).commit();
    }

    public boolean isLocationTrackingOptedOut(Context context) {
        return prefs(context).getBoolean(KEY_OPTED_OUT, false);
    }

    /** Null until a location has been stored. */
    public GeoLocation getLastLocation(Context context) {
        SharedPreferences prefs = prefs(context);
        // Only the latitude key is checked, so a location counts as stored whenever that key
        // exists.
        if (!prefs.contains(KEY_LAST_LAT)) {
            return null;
        }
        // Preferences have no double type, so each coordinate is stored as its raw IEEE 754 bits
        // in a long and converted back here. This keeps the exact value, e.g. 12.5 round-trips
        // unchanged.
        return new GeoLocation(Double.longBitsToDouble(prefs.getLong(KEY_LAST_LAT, 0)),
                Double.longBitsToDouble(prefs.getLong(KEY_LAST_LNG, 0)));
    }

    public void setLastLocation(Context context, GeoLocation location) {
        // Both coordinates go into one editor and one commit, so they are written together.
        prefs(context).edit().putLong(KEY_LAST_LAT, Double.doubleToLongBits(location.latitude))
                .putLong(KEY_LAST_LNG, Double.doubleToLongBits(location.longitude)).commit();
    }
}
