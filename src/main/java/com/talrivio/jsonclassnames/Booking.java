/*
 * Public-field record of one booking: id, status, date, time, areas and a numeric fare.
 */
package com.talrivio.jsonclassnames;

public class Booking {
    public String booking_id;
    public String booking_status;
    public String pickup_date;
    public double fare;
    public String pickup_area;
    public String drop_area;
    public String pickup_time;
}
