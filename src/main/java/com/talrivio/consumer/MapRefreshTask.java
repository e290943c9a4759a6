/*
 * Timer task that calls activity.incrementProgress on every run; it runs on the Timer thread, not
 * the UI thread.
 */
package com.talrivio.consumer;

import java.util.TimerTask;

class MapRefreshTask extends TimerTask {
    final MainMapActivity activity;

    MapRefreshTask(MainMapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.incrementProgress();
    }
}
