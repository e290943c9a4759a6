/*
 * Public-field record of per-kilometre fare values held as strings, a numeric minimum fare with
 * its flag, and int header and selection markers.
 */
package com.talrivio.jsonclassnames;

public class PerKM {
    public int isHeader;
    public String header_name;
    public String car_type;
    public String car_model;
    public String booking_type;
    public String base_fare;
    public String base_km;
    public String extra_km_fare;
    public String trip_time_pulse_rate;
    public String surcharge;
    public String convenience_charges;
    public double minimum_fare;
    public boolean minimum_fare_flag;
    public int isSelected;
}
