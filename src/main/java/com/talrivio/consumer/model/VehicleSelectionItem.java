/*
 * Bundles a nearby vehicle with its arrival estimate in minutes and its Fare for one selectable
 * row. All three come from the constructor and can be replaced by setters.
 */
package com.talrivio.consumer.model;

import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails;

public class VehicleSelectionItem {

    AbstractNearestDriverDetails.Vehicle vehicle;
    int etaInMin;
    Fare fare;

    public VehicleSelectionItem(AbstractNearestDriverDetails.Vehicle vehicle, int etaInMin, Fare fare) {
        this.vehicle = vehicle;
        this.etaInMin = etaInMin;
        this.fare = fare;
    }

    public AbstractNearestDriverDetails.Vehicle getVehicleType() {
        return vehicle;
    }

    public void setVehicleType(AbstractNearestDriverDetails.Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getEtaInMin() {
        return etaInMin;
    }

    public void setEtaInMin(int etaInMin) {
        this.etaInMin = etaInMin;
    }

    public Fare getFare() {
        return fare;
    }

    public void setFare(Fare fare) {
        this.fare = fare;
    }

    @Override
    public String toString() {
        // A null vehicle prints as the text null instead of throwing, so printing an item never
        // fails on that field.
        return vehicle!=null ? vehicle.toString() : "null";
    }
}
