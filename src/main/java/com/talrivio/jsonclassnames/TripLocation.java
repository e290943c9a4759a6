/*
 * Holds one trip location as public text fields, with getters and two parsers that turn the
 * coordinate text into doubles.
 */
package com.talrivio.jsonclassnames;

public class TripLocation {

    public String City;
    public String Area;
    public String Lat;

    public String getCity() {
        return City;
    }

    public String getArea() {
        return Area;
    }

    public String getLat() {
        return Lat;
    }

    public String getLong() {
        return Long;
    }

    /**
     * Parses Lat on every call: "12.5" gives 12.5, null throws NullPointerException and
     * non-numeric text NumberFormatException.
     */
    public double getLatDouble() {
        return Double.parseDouble(Lat);
    }

    public double getLongDouble() {
        return Double.parseDouble(Long);
    }

    public String Long;

    public String Address,Landmark;

    public String getAddress() {
        return Address;
    }

    public String getLandmark() {
        return Landmark;
    }
}
