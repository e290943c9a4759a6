/*
 * Animation listener that, once the animation ends, sets the activity's panel and footer to GONE
 * so they stop taking layout space; start and repeat do nothing.
 */
package com.talrivio.consumer.paytm;

import android.view.View;
import android.view.animation.Animation;

class HideViewsAnimationListener implements Animation.AnimationListener {

    final PayTMActivity activity;

    HideViewsAnimationListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.panelView.setVisibility(View.GONE);
        this.activity.footerView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
