/*
 * Public-field record of package fare values held as strings, a numeric minimum fare with its
 * flag, and header and selection markers.
 */
package com.talrivio.jsonclassnames;

public class PackageType {
    public int isHeader;
    public String package_name;
    public String car_type;
    public String car_model;
    public String base_fare;
    public String extra_km_fare;
    public String surcharge;
    public String convenience_charges;
    public String extra_hour_fare;
    public double minimum_fare;
    public boolean minimum_fare_flag;
    public int isSelected;

}
