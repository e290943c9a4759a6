// Stand-in for Google Analytics v3's MapBuilder: builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    /** A null value leaves the parameter out. */
    public MapBuilder set(String name, String value) {
        if (value != null) {
            map.put(name, value);
        } else {
            map.remove(name);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
