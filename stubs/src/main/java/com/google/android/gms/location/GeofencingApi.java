// Stand-in for Google Play services' GeofencingApi: keeps the fences in memory and checks them against LocationManager's fixes.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fences live only in this object's maps, so they are gone when the process ends, and their count
 * has no limit, unlike Play services, which caps an app at 100 fences.
 */
public class GeofencingApi {
    /** The registered fences by request id. */
    public final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();
    private final Set<String> inside = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final android.location.LocationListener watcher = this::check;
    private Context context;
    private LocationManager manager;

    /** A fence whose circle holds the current location reports ENTER at once. */
    public void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
        // Returns nothing, unlike Play services, whose addGeofences gives a PendingResult<Status>
        // that tells whether the fences were added.
        context = client.getContext();
        for (Geofence fence : request.geofences) {
            geofences.put(fence.requestId, fence);
            intents.put(fence.requestId, intent);
            inside.remove(fence.requestId);
            if (fence.expirationDuration >= 0) {
                expiries.put(fence.requestId, SystemClock.elapsedRealtime() + fence.expirationDuration);
            } else {
                expiries.remove(fence.requestId);
            }
        }
        LocationManager locationManager = LocationServices.locationManager(client);
        if (manager != locationManager) {
            if (manager != null) {
                manager.removeUpdates(watcher);
            }
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, watcher, Looper.getMainLooper());
                }
            }
            manager = locationManager;
        }
        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        if (last != null) {
            check(last);
        }
    }

    public void removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            remove(id);
        }
    }

    private void remove(String id) {
        geofences.remove(id);
        intents.remove(id);
        expiries.remove(id);
        inside.remove(id);
        if (geofences.isEmpty() && manager != null) {
            manager.removeUpdates(watcher);
            manager = null;
        }
    }

    private void check(Location location) {
        for (final Geofence fence : new ArrayList<>(geofences.values())) {
            Long expiry = expiries.get(fence.requestId);
            if (expiry != null && SystemClock.elapsedRealtime() > expiry) {
                remove(fence.requestId);
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.latitude, fence.longitude, distance);
            boolean in = distance[0] <= fence.radius;
            if (in == inside.contains(fence.requestId)) {
                continue;
            }
            if (in) {
                inside.add(fence.requestId);
                report(fence, Geofence.GEOFENCE_TRANSITION_ENTER);
                if ((fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                    handler.postDelayed(() -> {
                        if (inside.contains(fence.requestId) && geofences.get(fence.requestId) == fence) {
                            report(fence, Geofence.GEOFENCE_TRANSITION_DWELL);
                        }
                    }, fence.loiteringDelay);
                }
            } else {
                inside.remove(fence.requestId);
                report(fence, Geofence.GEOFENCE_TRANSITION_EXIT);
            }
        }
    }

    private void report(Geofence fence, int transition) {
        PendingIntent intent = intents.get(fence.requestId);
        if ((fence.transitionTypes & transition) == 0 || intent == null) {
            return;
        }
        Intent event = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new String[] {fence.requestId});
        try {
            intent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            remove(fence.requestId);
        }
    }
}
