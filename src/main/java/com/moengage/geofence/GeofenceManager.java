/*
 * Registers circular geofences and records the device's last known location through Google Play
 * services location APIs, and handles geofence transition intents. Either setup method stores the
 * context, picks a pending action, and builds and connects a fresh API client. onConnected then
 * runs the chosen work against that client and hands disconnection to GeofenceDisconnectTask on a
 * new thread. Fence definitions arrive as JSON and are parsed into Geofence objects; their request
 * ids are kept in GeofencePrefs as one semicolon-joined string so the next refresh can remove
 * them. Transition intents are turned into per-fence hits passed to GeofenceHitProcessor.
 */
package com.moengage.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.moe.pushlibrary.GeofenceIntentService;
import com.moe.pushlibrary.MoEPushManager;
import com.moe.pushlibrary.internal.GeofenceHitProcessor;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.utils.PushLibraryUtils;
import com.moengage.location.GeofenceListener;
import com.moengage.storage.GeofencePrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GeofenceListener {

    /**
     * Static, so it serializes client construction across every manager instance, not just this
     * one.
     */
    private static final Object lock = new Object();
    /**
     * Read once when the class loads, so later changes to the debug setting are not picked up.
     */
    static boolean loggingEnabled = PushLibraryUtils.isDebugLogEnabled();
    /**
     * Replaced by each connectClient call and also read by GeofenceDisconnectTask, which
     * disconnects whichever client this field holds when the task runs.
     */
    GoogleApiClient apiClient;
    Context context;
    Runnable disconnectTask = new GeofenceDisconnectTask(this);
    /**
     * Set by setupFences before connecting and read by parseFences from inside onConnected.
     */
    private String fencesJson;
    // 1 = update last known location, 2 = register geo fences
    private int action = -1;

    /**
     * Builds a new client on each call, with this manager as both connection and failure listener.
     * The work itself happens asynchronously in onConnected once the connection succeeds.
     */
    private void connectClient() {
        synchronized (lock) {
            apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(
                    this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            apiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reads action as it stands at callback time, so the last setup call made before the
        // connection completes decides which work runs. The -1 default runs nothing and only
        // disconnects.
        try {
            if (action == 1) {
                updateLastLocation();
            } else if (action == 2) {
                refreshGeofences();
            }
            // Disconnecting happens on a new thread after the work above has been handed to the
            // client. If that work throws, this line is skipped and no disconnect is started.
            new Thread(disconnectTask).start();
        } catch (Exception e) {
            if (loggingEnabled) Log.e(MoEPushManager.TAG, "Location: disconnect: ", e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Replaces the previously registered fences with the ones parsed from fencesJson. Old ids from
     * GeofencePrefs are removed, the new ids are saved, and the new fences are added with a
     * PendingIntent to GeofenceIntentService.
     */
    private void refreshGeofences() {
        boolean noNewFences = false;
        boolean existingFences = false;

        List<Geofence> geoFenceList = parseFences();
        // Covers a parse failure (null). A list with no entries still removes existing fences.
        if (geoFenceList == null) {
            if (loggingEnabled) Log.d(MoEPushManager.TAG, "Location: setFences: no permission so skipped");
            return;
        }
        String existingFenceIds = GeofencePrefs.getInstance().getGeofenceIds(context);
        List<String> existingGeoFenceList = null;
        if (loggingEnabled) Log.d(MoEPushManager.TAG, "Location: getGeoFences: Existing fences: " + existingFenceIds);
        // Stored ids are one string: a;b;c splits into [a, b, c], while a lone id a becomes a
        // one-element list.
        if (TextUtils.isEmpty(existingFenceIds)) {
            existingFences = false;
        } else if (existingFenceIds.contains(";")) {
            existingGeoFenceList = Arrays.asList(existingFenceIds.split(";"));
            existingFences = true;
        } else {
            existingGeoFenceList = new ArrayList<>();
            existingGeoFenceList.add(existingFenceIds);
            existingFences = true;
        }
        if (geoFenceList.isEmpty()) {
            noNewFences = true;
            if (loggingEnabled) {
                Log.d(MoEPushManager.TAG, "Location: getGeoFences: No new geo fences found");
            }
        }
        // Returns early only when nothing is stored and nothing was parsed; every other
        // combination falls through.
        if (!existingFences && noNewFences) {
            if (loggingEnabled) {
                Log.d(MoEPushManager.TAG,
                        "Location: getGeoFences: Nothing needs to be done no existing or new geo fences found");
            }
            return;
        }

        if (existingFences) {
            if (loggingEnabled) {
                Log.d(MoEPushManager.TAG, "Location: getGeoFences: Removing all existing geo fences");
            }
            //Remove older fences
            if (apiClient.isConnected()) {
                try {
                    LocationServices.GeofencingApi.removeGeofences(apiClient, existingGeoFenceList);
                } catch (SecurityException securityException) {
                    Log.e(MoEPushManager.TAG, "Location: getGeoFences: setGeoFencesAroundLatLng", securityException);
                }
            } else {
                if (loggingEnabled) {
                    Log.d(MoEPushManager.TAG, "Location: getGeoFences: Google api client not connected, could not remove geo fence");
                }
            }
        }
        //Add new fences
        if (!noNewFences) {
            // Joins request ids with semicolons in list order, so fences a and b give a;b, the
            // format the split above reads back.
            StringBuilder builder = new StringBuilder();
            int size = geoFenceList.size();
            for (int i = 0; i < size; i++) {
                builder.append(geoFenceList.get(i).getRequestId());
                if (i < size - 1) {
                    builder.append(";");
                }
            }
            // Ids are stored before addGeofences is attempted, so they are saved even if the add
            // call throws.
            GeofencePrefs.getInstance().setGeofenceIds(context, builder.toString());

            Intent intent = new Intent(context, GeofenceIntentService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every refresh reuse the same
            // PendingIntent, updating it instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            GeofencingRequest.Builder builder1 = new GeofencingRequest.Builder();
            builder1.addGeofences(geoFenceList);
            try {
                LocationServices.GeofencingApi.addGeofences(apiClient, builder1.build(), pendingIntent);
                if (loggingEnabled) {
                    Log.d(MoEPushManager.TAG, "Location: getGeoFences: Successfully added geo fences");
                }
            } catch (SecurityException securityException) {
                Log.e(MoEPushManager.TAG, "Location: getGeoFences: setGeoFencesAroundLatLng", securityException);
            }
        }
    }

    /**
     * Reads the fused provider's cached location without requesting a new fix. Nothing happens
     * when no location is available or the user has opted out of tracking.
     */
    private void updateLastLocation() {
        Log.d(MoEPushManager.TAG, "Location:" + "onConnected Google APi Client connected");
        Location fusedLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (fusedLocation != null && !GeofencePrefs.getInstance().isLocationTrackingOptedOut(context)) {
            GeoLocation loc = new GeoLocation(fusedLocation.getLatitude(), fusedLocation.getLongitude());
            // Only a changed location is stored and sent as the last_known_location user
            // attribute, so the same coordinates are not sent twice in a row.
            if (!loc.equals(GeofencePrefs.getInstance().getLastLocation(context))) {
                GeofencePrefs.getInstance().setLastLocation(context, loc);
                MoEPushManager.getInstance(context).setUserAttribute("last_known_location",
                        loc);
            }
        }
    }

    @Override
    public void setupFences(Context context, String fencesJson) {
        this.context = context;
        // Fence work needs fine location; without it, no client is built and fencesJson keeps its
        // previous value.
        if (PushLibraryUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            action = 2;
            this.fencesJson = fencesJson;
            connectClient();
        }
    }

    @Override
    public void setupLocation(Context context) {
        this.context = context;
        // Either coarse or fine location is enough to read the last location.
        if (PushLibraryUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                || PushLibraryUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            action = 1;
            connectClient();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onGeofenceEvent(Context context, Intent intent) {
        this.context = context;
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Events with no data, an error code or an unhandled transition type produce only log
        // output.
        if (geofencingEvent == null) {
            Log.e(MoEPushManager.TAG, "Location : Null geo fence transition event");
            return;
        }
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
            Log.e(MoEPushManager.TAG, "Location : Received geo fence transition intent with error" + errorMessage);
            return;
        }
        if (loggingEnabled) Log.d(MoEPushManager.TAG, "Location : Received geo fence transition intent");
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER
                && geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT
                && geofenceTransition != Geofence.GEOFENCE_TRANSITION_DWELL) {
            Log.e(MoEPushManager.TAG, "Location : Transition type was not in our interest: " + geofenceTransition);
        } else {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            if (triggeringGeofences != null && !triggeringGeofences.isEmpty()) {
                if (loggingEnabled) {
                    Log.d(MoEPushManager.TAG, "Location : Received geo fences count: " + triggeringGeofences.size());
                }
                for (Geofence geofence : triggeringGeofences) {
                    if (loggingEnabled) Log.d(MoEPushManager.TAG, "Location : Registering geo fencing hit for GeoId: " + geofence.getRequestId());
                    // Hits are registered one fence at a time. The first failure stops the loop,
                    // so later fences in the same event are not reported.
                    boolean isSuccess = GeofenceHitProcessor.registerGeofenceHit(geofence.getRequestId(), geofenceTransition, context);
                    if (!isSuccess) {
                        Log.e(MoEPushManager.TAG, "Location : Failed response");
                        break;
                    }
                }
            }
        }
        Log.d(MoEPushManager.TAG, "onGeofenceHit: ");

    }

    /**
     * Returns null when fencesJson is not valid JSON or has no fencesInfo array, and a possibly
     * empty list otherwise. Entries that fail to parse are logged and skipped, not fatal.
     */
    private ArrayList<Geofence> parseFences() {
        ArrayList<Geofence> geoFenceList = null;
        try {
            JSONObject rootObject = new JSONObject(fencesJson);
            JSONArray fencesInfoArray = rootObject.getJSONArray("fencesInfo");
            int count = fencesInfoArray.length();

            // Capacity is the entry count, though skipped entries leave the list shorter.
            geoFenceList = new ArrayList<Geofence>(count);
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject idObject = fencesInfoArray.getJSONObject(i);
                    String transitionType = idObject.getString("transitionType");
                    // An empty transitionType drops the entry. The value exit maps to EXIT, dwell
                    // maps to DWELL, and any other value maps to ENTER.
                    if (!TextUtils.isEmpty(transitionType)) {
                        int transitionTypeInt = transitionType.equals("exit") ? Geofence.GEOFENCE_TRANSITION_EXIT
                                : (transitionType.equals("dwell") ? Geofence.GEOFENCE_TRANSITION_DWELL
                                : Geofence.GEOFENCE_TRANSITION_ENTER);
                        // Expiration defaults to -1, which is Geofence.NEVER_EXPIRE, and is
                        // overridden by expiry when present. Distance is the radius in meters,
                        // narrowed to float.
                        Geofence.Builder builder = new Geofence.Builder()
                                .setRequestId(idObject.getString("geoId"))
                                .setCircularRegion(idObject.getDouble("lat"), idObject.getDouble("lng"),
                                        (float) (idObject.getDouble("distance"))).setExpirationDuration(-1)
                                .setTransitionTypes(transitionTypeInt);

                        // The optional fields are read as strings and parsed. A non-numeric value
                        // throws NumberFormatException, and the inner catch then skips this fence.
                        if (idObject.has("ldelay")) {
                            String loiterDelayVal = idObject.getString("ldelay");
                            int loiterDelay = Integer.parseInt(loiterDelayVal);

                            builder.setLoiteringDelay(loiterDelay);
                        }
                        if (idObject.has("expiry")) {
                            String distenceVal = idObject.getString("expiry");
                            long expiryVal = Long.parseLong(distenceVal);

                            builder.setExpirationDuration(expiryVal);
                        }
                        if (idObject.has("responsiveness")) {
                            String resposinessVal = idObject.getString("responsiveness");
                            int responsivenessVal = Integer.parseInt(resposinessVal);
                            builder.setNotificationResponsiveness(responsivenessVal);
                        }
                        geoFenceList.add(builder.build());
                    }
                } catch (Exception e) {
                    if (loggingEnabled) Log.e(MoEPushManager.TAG, "Location: parseFencesInfo - INNER", e);
                }
            }
        } catch (JSONException e) {
            // A top-level parse failure leaves geoFenceList null, which refreshGeofences treats as
            // a reason to stop without touching stored fences.
            if (loggingEnabled) Log.e(MoEPushManager.TAG, "Location: parseFencesInfo", e);
        }
        return geoFenceList;
    }
}
