/*
 * Timer task that asks the activity for the nearest drivers on each run, and skips the run while
 * isLoading is set.
 */
package com.talrivio.consumer;

import java.util.TimerTask;

class FareRefreshTask extends TimerTask {
    final MainMapActivity activity;

    FareRefreshTask(MainMapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isLoading) {
            activity.fetchNearestDrivers(false);
        }
    }
}
