/*
 * Hides the share panel once the collapse slide finishes, so the panel stops taking space only
 * after the animation ends. Start and repeat events are ignored.
 */
package com.talrivio.consumer.refferal;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {

    final ReferralActivity activity;

    HideAnimationListener(ReferralActivity activity){
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
    @Override
    public void onAnimationEnd(Animation animation) {
        activity.shareLayout.setVisibility(View.GONE);

    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
