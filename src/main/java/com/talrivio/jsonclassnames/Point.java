/*
 * An immutable latitude and longitude pair, in degrees, that the service-area lookup tests against
 * its polygons.
 */
package com.talrivio.jsonclassnames;

/**
 * A map point, in degrees.
 */
public class Point {
    public final double latitude;
    public final double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
