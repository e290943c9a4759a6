/*
 * Holds one fare as plain data: an int id plus base fare, base distance and extra-km rate kept as
 * unparsed strings. VehicleSelectionItem pairs it with a vehicle.
 */
package com.talrivio.consumer.model;

public class Fare {
    /**
     * Package access lets code in the model package read and write these fields directly.
     */
    int fareId;
    String extraKmFare;
    String baseFare;
    String baseKm;

    public int getFareId() {
        return fareId;
    }

    public void setFareId(int fareId) {
        this.fareId = fareId;
    }

    public String getExtraKmFare() {
        return extraKmFare;
    }

    public void setExtraKmFare(String extraKmFare) {
        this.extraKmFare = extraKmFare;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public String getBaseKm() {
        return baseKm;
    }

    public void setBaseKm(String baseKm) {
        this.baseKm = baseKm;
    }

    public enum  FareType {

    }
}
