package com.talrivio.consumer.olalinking;

/**
 * Example: steps {0, 20, 50, 80} at index 2 set duration to 80 - 20 = 60, then progress to 50.
 * Indices 0 and 1 keep the current duration.
 */
class OlaProgressBarStepRunnable implements Runnable {
    final OlaProgressBar progressBar;
    final int[] steps;
    final int stepIndex;

    OlaProgressBarStepRunnable(OlaProgressBar progressBar, int stepIndex, int[] steps) {
        this.progressBar = progressBar;
        this.stepIndex = stepIndex;
        this.steps = steps;
    }

    @Override
    public void run() {
        // Set the duration to the gap between the previous step and the next step
        if (stepIndex > 1)
            progressBar.duration = steps[stepIndex + 1] - steps[stepIndex - 1];
        progressBar.setProgress(steps[stepIndex]);
    }
}
