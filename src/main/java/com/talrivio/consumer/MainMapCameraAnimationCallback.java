/*
 * Receives the end of a map camera animation. A finished animation is logged, while a cancelled
 * one, interrupted by another camera move or gesture, is ignored.
 */
package com.talrivio.consumer;

import com.google.android.gms.maps.GoogleMap;
import com.talrivio.consumer.driverscore.AppLogger;

class MainMapCameraAnimationCallback implements GoogleMap.CancelableCallback {

    final MainMapActivity activity;

    MainMapCameraAnimationCallback(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        AppLogger.log("Animation ended");
    }

    @Override
    public void onCancel() {
    }
}
