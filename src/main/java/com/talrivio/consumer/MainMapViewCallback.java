/*
 * Hides the given view through the activity's setViewVisibility once an animation ends, so the
 * view stays visible while it animates.
 */
package com.talrivio.consumer;

import android.view.View;

class MainMapViewCallback extends com.nineoldandroids.animation.AnimatorListenerAdapter {

    final MainMapActivity activity;
    final View view;

    MainMapViewCallback(MainMapActivity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
        this.activity.setViewVisibility(this.view, false);
    }
}
