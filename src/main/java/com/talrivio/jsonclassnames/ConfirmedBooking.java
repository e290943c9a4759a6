/*
 * Holds the same fields as Booking, except that booking_status is held as an int rather than a
 * string.
 */
package com.talrivio.jsonclassnames;

public class ConfirmedBooking {
    public String booking_id;
    public int booking_status;
    public String drop_area;
    public String pickup_date;
    public String pickup_area;
    public String pickup_time;
    public double fare;
}
