package com.talrivio.consumer.driverscore;

/**
 * The last trip as stored under the driver_score pref, shown on the rating form.
 */
public class TripDetails {
    public boolean showFeedback;
    public String bookingId;
    public String dropArea;
    public String pickupArea;
    public String pickupTime;
    public String pickupDate;
    public String fare;
    public String driverName;
    public String vehicleNumber;
}
