// Stand-in for Crashlytics: keeps the logged messages and exceptions in memory; reports nothing.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Crashlytics {
    /** Every message and exception logged in this process, oldest first. */
    public static final List<Object> logged = Collections.synchronizedList(new ArrayList<Object>());

    private Crashlytics() {
    }

    public static void log(String message) {
        logged.add(message);
    }

    public static void logException(Throwable throwable) {
        logged.add(throwable);
    }
}
