// Stand-in for Google Analytics v3's EasyTracker: the app-wide Tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }
}
