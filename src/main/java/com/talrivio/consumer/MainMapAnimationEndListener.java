/*
 * Shows the activity's vehicle view once a view animation finishes. The start and repeat callbacks
 * do nothing, so a repeating animation calls showVehicleView only when it finally ends.
 */
package com.talrivio.consumer;

import android.view.animation.Animation;

class MainMapAnimationEndListener implements Animation.AnimationListener {

    final MainMapActivity activity;

    MainMapAnimationEndListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.showVehicleView();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
