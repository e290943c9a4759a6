// Stand-in for Google Analytics v3's Tracker: keeps its hits in memory; sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent, oldest first: the tracker's set parameters with the hit's own on top. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> parameters = new HashMap<>();

    Tracker() {
    }

    /** The parameter goes with every later hit. */
    public void set(String name, String value) {
        parameters.put(name, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(parameters);
        hit.putAll(params);
        hits.add(hit);
    }
}
