/*
 * Public-field record of fare values, mostly strings, plus a numeric minimum fare, its flag and an
 * isHeader marker.
 */
package com.talrivio.jsonclassnames;

public class Airport {
    public int isHeader;
    public String header_name;
    public String car_type;
    public String base_fare;
    public String base_km;
    public String extra_km_fare;
    public String fixed_fare;
    public double minimum_fare;
    public boolean minimum_fare_flag;
    public String booking_type;
}
