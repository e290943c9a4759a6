/*
 * Advances the active dot of a DotsProgressBar and redraws it. It then reschedules the bar's
 * update runnable every 500 ms while the bar's handler reference still holds a handler.
 */
package com.talrivio.utils;

class DotsAnimator implements Runnable {

    final DotsProgressBar bar;

    DotsAnimator(DotsProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        // Wrap rules: going past the last dot restarts at 0, going below 0 jumps to 1, and both
        // reset the step to 1; with dotsCount 3 and step 1 the index runs 0, 1, 2, 0.
        bar.activeIndex += bar.animationStep;
        if (bar.activeIndex < 0) {
            bar.activeIndex = 1;
            bar.animationStep = 1;
        } else if (bar.activeIndex > bar.dotsCount - 1) {
            bar.activeIndex = 0;
            bar.animationStep = 1;
        }
        bar.invalidate();
        if (bar.handler != null && bar.handler.get() != null) {
            bar.handler.get().postDelayed(bar.updateRunnable, 500);
        }
    }
}
