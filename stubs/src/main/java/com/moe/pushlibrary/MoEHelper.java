// Stand-in for the MoEngage push library's MoEHelper: keeps user attributes and events in memory; sends nothing.
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoEHelper {
    /** The user's attributes, by name: Strings, or GeoLocations from MoEPushManager. */
    public static final Map<String, Object> userAttributes = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /** Every event tracked in this process, as "name payload", oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static MoEHelper instance;

    public MoEHelper(Activity activity) {
    }

    private MoEHelper() {
    }

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        return instance;
    }

    /** There are no sessions to open or close without a server. */
    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    public void trackEvent(String name, JSONObject payload) {
        events.add(name + " " + payload);
    }
}
