/*
 * A ProgressBar whose primary and secondary values move by ValueAnimator instead of jumping,
 * unless animation is turned off. Each setter reuses one animator per value, cancelling a running
 * animation and restarting it from the current value to the new target. setProgresses queues a
 * timed series of steps on a Handler. onDetachedFromWindow drops that queue and stops both
 * animators.
 */
package com.talrivio.consumer.olalinking;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

public class OlaProgressBar extends ProgressBar {
    private ValueAnimator progressAnimator;
    private ValueAnimator secondaryAnimator;
    private boolean animate = true;
    /** The interpolator to the progress animator */
    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private Handler handler;
    /**
     * Milliseconds used by the next primary animation. It is set by setProgress(int, int) and
     * setProgresses and is kept for later calls.
     */
    int duration;
    /**
     * Delay in ms for the next setProgresses step. It is only reset in init, so each call's steps
     * are delayed by the total of earlier calls.
     */
    private int nextDelay;

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public OlaProgressBar(Context context) {
        super(context);
        init(context);
    }

    public OlaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OlaProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }



    private void init(Context context) {
        handler = new Handler();
        nextDelay = 0;
    }

    /**
     * Cancels only the primary animator, so a running animation cannot overwrite the value set
     * here.
     */
    public void setProgressWithoutAnim(int progress) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.setProgress(progress);
    }

    @Override
    public synchronized void setProgress(final int progress) {
        // With animation off, the value is set at once and any running animator is left alone.
        if (!animate)
        {
            super.setProgress(progress);
        }
        else {
            if (progressAnimator != null) {
                progressAnimator.cancel();
            } else {
                progressAnimator = ValueAnimator.ofInt(getProgress(), progress);
                progressAnimator.setInterpolator(interpolator);
                progressAnimator.addUpdateListener(new OlaProgressBarAnimationListener(this));
            }
            // Retargets from the bar's current value, so a call made mid-animation continues from
            // where the bar is now rather than from the old start.
            progressAnimator.setDuration(duration);
            progressAnimator.setIntValues(getProgress(), progress);
            progressAnimator.start();
        }

    }

    @Override
    public synchronized void setSecondaryProgress(final int secondaryProgress) {
        // Secondary animations never set a duration, so they use ValueAnimator's default of 300
        // ms.
        if (!animate) {
            super.setSecondaryProgress(secondaryProgress);
        }
        else {
            if (secondaryAnimator != null) {
                secondaryAnimator.cancel();
            }

            if (secondaryAnimator == null) {
                secondaryAnimator = ValueAnimator.ofInt(getSecondaryProgress(), secondaryProgress);
                secondaryAnimator.setInterpolator(interpolator);
                secondaryAnimator.addUpdateListener(new OlaProgressBarTargetListener(this));
            } else {
                secondaryAnimator.setIntValues(getSecondaryProgress(), secondaryProgress);
            }
            secondaryAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops update callbacks and queued steps once the view has left the window.
        handler.removeCallbacksAndMessages(null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (secondaryAnimator != null) {
            secondaryAnimator.cancel();
        }
    }

    /**
     * Takes (value, ms) pairs, and an empty or odd-length list is ignored. Both halves are made
     * cumulative in place, so the caller's array changes. For {10, 500, 20, 300} with nextDelay 0,
     * step 0 is posted at 0 ms and the array becomes {10, 500, 30, 800}. Step 1 is then posted at
     * 500 ms, and nextDelay ends at 800.
     */
    public void setProgresses(int... keys)
    {

        int N = keys.length;
        if (N < 1 || N % 2 ==1) {
            return;
        }

        duration = keys[1];
        int base = nextDelay;
        for (int i = 0; i < N; i=i+2) {
            handler.postDelayed(new OlaProgressBarStepRunnable(this, i, keys), nextDelay);
            nextDelay = base + keys[i + 1];
            // i + 3 stays in range because the length is even.
            if (i + 2 < N) {
                keys[i + 2] = keys[i + 2] + keys[i];
                keys[i + 3] = keys[i + 3] + keys[i + 1];
            }
        }
    }

    public void setProgress(int progress, int duration) {
        this.duration = duration;
        setProgress(progress);
    }

    // Animation steps go to ProgressBar's own setters; the overrides above would restart the animation.
    static void updateProgress(OlaProgressBar bar, Integer progress) {
        bar.setBaseProgress(progress);
    }

    static void updateSecondaryProgress(OlaProgressBar bar, Integer progress) {
        bar.setBaseSecondaryProgress(progress);
    }

    private void setBaseProgress(int progress) {
        super.setProgress(progress);
    }

    private void setBaseSecondaryProgress(int progress) {
        super.setSecondaryProgress(progress);
    }
}
