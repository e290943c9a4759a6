// Stand-in for Localytics' LocalyticsSession (2.x API): keeps the tagged events and screens in memory; uploads nothing.
package com.localytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class LocalyticsSession {
    /** Every event tagged in this process, as "name" or "name attributes", oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Every screen tagged in this process, oldest first. */
    public static final List<String> screens = Collections.synchronizedList(new ArrayList<String>());

    public LocalyticsSession(Context context) {
    }

    public void open() {
    }

    public void close() {
    }

    /** There is no server to upload to. */
    public void upload() {
    }

    public void tagEvent(String event) {
        events.add(event);
    }

    public void tagEvent(String event, Map<String, String> attributes) {
        events.add(event + " " + attributes);
    }

    public void tagEvent(String event, Map<String, String> attributes, List<String> customDimensions,
            long customerValueIncrease) {
        events.add(event + " " + attributes + " " + customDimensions + " " + customerValueIncrease);
    }

    public void tagScreen(String screen) {
        screens.add(screen);
    }
}
