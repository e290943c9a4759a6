// Stand-in for Google Play services' GeofenceStatusCodes.
package com.google.android.gms.location;

public final class GeofenceStatusCodes {

    private GeofenceStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        return "geofence status " + statusCode;
    }
}
