// Stand-in for the MoEngage push library's MoEHelper: keeps user attributes and events in memory; a session start hands
// the geofence add-on the fences around the device's last location, fetched from the push library's server (here the
// stand-in server).
package com.moe.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MoEHelper {
    /** The user's attributes, by name: Strings, or GeoLocations from MoEPushManager. */
    public static final Map<String, Object> userAttributes = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /** Every event tracked in this process, as "name payload", oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The push library's server; here the stand-in server (AppDriver points it at a test's server). */
    public static volatile String serverUrl = "http://127.0.0.1:8642";
    /** The add-on is optional, so it is found by name. */
    private static final String GEOFENCE_LISTENER = "com.moengage.geofence.GeofenceManager";
    /** Started activities per app: a session starts when the first one starts. */
    private static final Map<Context, Integer> started = new WeakHashMap<Context, Integer>();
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

    public void onStart(Activity activity) {
        final Context app = activity.getApplicationContext();
        synchronized (started) {
            Integer count = started.get(app);
            started.put(app, count == null ? 1 : count + 1);
            if (count != null && count > 0) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSession(app);
            }
        }, "MoEHelper").start();
    }

    public void onStop(Activity activity) {
        Context app = activity.getApplicationContext();
        synchronized (started) {
            Integer count = started.get(app);
            started.put(app, count == null ? 0 : Math.max(0, count - 1));
        }
    }

    /** The add-on reports the location; with a last location, it gets the fences around it. */
    private static void startSession(Context context) {
        try {
            Class<?> addOn = Class.forName(GEOFENCE_LISTENER);
            addOn.getMethod("setupLocation", Context.class).invoke(addOn.getDeclaredConstructor().newInstance(), context);
            Location location = lastLocation(context);
            if (location != null) {
                String fences = get(serverUrl + "/push/geofences/?lat=" + location.getLatitude() + "&lng=" + location.getLongitude());
                addOn.getMethod("setupFences", Context.class, String.class)
                        .invoke(addOn.getDeclaredConstructor().newInstance(), context, fences);
            }
        } catch (Exception e) {
            Log.e(MoEPushManager.TAG, "Location: session start", e);
        }
    }

    private static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static String get(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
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
