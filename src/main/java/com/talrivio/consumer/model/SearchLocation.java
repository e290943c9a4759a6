/*
 * Immutable point passed between screens through a Parcel. writeToParcel writes the latitude, then
 * the longitude. createFromParcel reads them back in the same order: Java evaluates constructor
 * arguments left to right, so the first readDouble becomes the latitude.
 */
package com.talrivio.consumer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point handed to the search screen as the PICKUP_LOCATION extra, in degrees.
 */
public class SearchLocation implements Parcelable {

    private final double latitude;
    private final double longitude;

    public SearchLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<SearchLocation> CREATOR = new Creator<SearchLocation>() {
        @Override
        public SearchLocation createFromParcel(Parcel in) {
            // Changing the write order without changing this one would swap the coordinates
            // silently.
            return new SearchLocation(in.readDouble(), in.readDouble());
        }

        @Override
        public SearchLocation[] newArray(int size) {
            return new SearchLocation[size];
        }
    };
}
