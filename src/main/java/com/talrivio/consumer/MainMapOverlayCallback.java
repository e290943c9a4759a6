package com.talrivio.consumer;

class MainMapOverlayCallback extends com.nineoldandroids.animation.AnimatorListenerAdapter {

    final MainMapActivity activity;

    MainMapOverlayCallback(MainMapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
        // super.onAnimationEnd runs first. Driver markers are then added from nearestDrivers filtered with a
        // null vehicle argument.
        super.onAnimationEnd(animator);
        this.activity.addDriverMarkers(this.activity.filterDriversByVehicle(this.activity.nearestDrivers, null),
                                       this.activity.vehicleItems);
    }
}
