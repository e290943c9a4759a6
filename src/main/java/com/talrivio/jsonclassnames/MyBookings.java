/*
 * Public-field record of one listed booking: details and places held as strings, plus int fields
 * for the selected tag, expansion, view swap and feedback expansion, and a boolean flag.
 */
package com.talrivio.jsonclassnames;

public class MyBookings {
    public String booking_id;
    public String booking_type;
    public String booking_status;
    public String service_status;
    public String car_type;
    public String fare;
    public String pickup_area;
    public String drop_area;
    public String track_message;
    public String pickup_date;
    public String pickup_time;
    public String pickup_city;
    /**
     * Starts at 0 for every new instance, while the other int fields rely on Java's default of 0.
     */
    public int selectedTag = 0;
    public int expanded;
    public int viewSwap;
    public String pickup_address;
    public String drop_address;
    public String pickup_latlong;
    public String drop_latlong;
    public String is_outstation;
    public String has_feedback;
    public int expanded_feedback;
    public String pendingPastBooking;
    public boolean isOlaBooking;

}
