/*
 * Looks up the first vehicle in a list whose type matches a given string, ignoring letter case.
 */
package com.talrivio.consumer.network;

import com.talrivio.consumer.model.VehicleSelectionItem;

import java.util.List;

public class VehicleSearch extends BaseRequest {

    /**
     * Scans in list order and returns the first match, or null when nothing matches or the list is
     * empty.
     */
    public VehicleSelectionItem findVehicleByType(String type, List<VehicleSelectionItem> vehicles) {
        for (VehicleSelectionItem vehicles1 : vehicles) {
            if (vehicles1.getVehicleType().getType().equalsIgnoreCase(type)) {
                return vehicles1;
            }
        }
        return null;
    }

}
