/*
 * Passes each animated value of a ValueAnimator to OlaProgressBar.updateSecondaryProgress for the
 * held bar. The animator must produce Integer values, or the cast fails.
 */
package com.talrivio.consumer.olalinking;

import android.animation.ValueAnimator;

class OlaProgressBarTargetListener implements ValueAnimator.AnimatorUpdateListener {
    final OlaProgressBar progressBar;

    OlaProgressBarTargetListener(OlaProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        OlaProgressBar.updateSecondaryProgress(progressBar, (Integer) animation.getAnimatedValue());
    }
}
