package com.talrivio.consumer;

class MainMapOverlayCallback extends com.g.a.b_2 {

    final MainMapActivity activity;

    MainMapOverlayCallback(MainMapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void b(com.g.a.a_2 animator) {
        // super.b runs first. Driver markers are then added from nearestDrivers filtered with a
        // null vehicle argument.
        super.b(animator);
        this.activity.addDriverMarkers(this.activity.filterDriversByVehicle(this.activity.nearestDrivers, null),
                                       this.activity.vehicleItems);
    }
}
