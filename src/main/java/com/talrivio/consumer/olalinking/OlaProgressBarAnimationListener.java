/*
 * Passes each animated value of a ValueAnimator to OlaProgressBar.updateProgress for the held bar.
 * The animator must produce Integer values, or the cast fails.
 */
package com.talrivio.consumer.olalinking;

import android.animation.ValueAnimator;

class OlaProgressBarAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final OlaProgressBar progressBar;

    OlaProgressBarAnimationListener(OlaProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        OlaProgressBar.updateProgress(progressBar, (Integer) animation.getAnimatedValue());
    }
}
