/*
 * Timer task that calls activity.advanceProgress on every run, on the Timer's own thread.
 */
package com.talrivio.consumer;

import java.util.TimerTask;

class MapPollTask extends TimerTask {
    final MainMapActivity activity;

    MapPollTask(MainMapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.advanceProgress();
    }
}
