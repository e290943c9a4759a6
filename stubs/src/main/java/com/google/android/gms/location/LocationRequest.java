// Stand-in for Google Play services' LocationRequest: how often and after how far updates come.
package com.google.android.gms.location;

public final class LocationRequest {
    long interval;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Updates come as the platform providers give them, so there is no faster path to bound. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
