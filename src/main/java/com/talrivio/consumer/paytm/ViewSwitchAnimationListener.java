/*
 * When the animation ends, hides the activity's status text and amount layout with GONE and makes
 * the drop address visible, so the address replaces them on screen; start and repeat do nothing.
 */
package com.talrivio.consumer.paytm;

import android.view.View;
import android.view.animation.Animation;

class ViewSwitchAnimationListener implements Animation.AnimationListener {
    final PayTMActivity activity;

    ViewSwitchAnimationListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.statusText.setVisibility(View.GONE);
        this.activity.amountLayout.setVisibility(View.GONE);
        this.activity.dropAddress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
