/*
 * Routes one app event at a time to several analytics channels through a single shared tracker
 * object. Callers first switch channels on and hand over key lists and attribute maps through the
 * setters. They then call trackAppEvents, which reads the current screen, event names and user
 * profile from the app's SharedPreferences. It sends them to Google Analytics, MoEngage, the
 * in-app ad tracker and Localytics, in that order. Event names come from a two-step lookup: a
 * configured key selects a property in a bundled asset file, and that property's value is the
 * preference key holding the name. Attribute maps are emptied after each send.
 */
package com.talrivio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.localytics.android.LocalyticsSession;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * flags, key lists and attribute maps.
     */
    private static AnalyticsTracker instance;
    /**
     * All flags start false, so no channel sends anything until its setter turns it on.
     */
    private boolean gaEnabled, localyticsEnabled, moEngageEnabled, adEventsEnabled, tracingEnabled;
    /**
     * Each list holds keys into an asset property file. trackAppEvents reads GA entries 0 to 2,
     * MoEngage entry 0 and Localytics entry 1. A shorter list makes get throw, and the catch in
     * trackAppEvents only prints it, so the rest of that call is skipped.
     */
    ArrayList<String> gaPropertyKeys = new ArrayList<String>();
    ArrayList<String> localyticsPropertyKeys = new ArrayList<String>();
    ArrayList<String> moEngagePropertyKeys = new ArrayList<String>();
    /**
     * Matched against the GA action with an exact, case-sensitive contains before any ad event is
     * sent.
     */
    ArrayList<String> adEventNames = new ArrayList<String>();
    ArrayList<String> eventNames = new ArrayList<String>();
    HashMap<String, String> localyticsAttributes = new HashMap<String, String>();
    /**
     * Receives every map passed to setLocalyticsAttributes through putAll, and unlike
     * localyticsAttributes it is not cleared by trackAppEvents.
     */
    HashMap<String, String> allAttributes = new HashMap<String, String>();
    HashMap<String, String> moEngageAttributes = new HashMap<String, String>();
    /**
     * Static, so the session and the MoEngage helper outlive a single call; trackAppEvents
     * reassigns each of them whenever its channel is enabled.
     */
    private static LocalyticsSession localyticsSession;
    private static MoEHelper moEngageInstance;
    /**
     * Used only to attach a location to MoEngage events; null means no location is sent.
     */
    private static Location lastLocation;

    private AnalyticsTracker() {

    }

    public static AnalyticsTracker getInstance() {

        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }


    /**
     * Keeps the caller's map itself rather than a copy, so the clear after a Localytics send also
     * empties the caller's map; the entries are merged into allAttributes as well.
     */
    public void setLocalyticsAttributes(HashMap<String, String> localyticsAttributes) {
        this.localyticsAttributes = localyticsAttributes;
        allAttributes.putAll(localyticsAttributes);
    }

    public HashMap<String, String> getLocalyticsAttributes() {
        return localyticsAttributes;
    }


    public void setGaEnabled(boolean gaEnabled) {
        this.gaEnabled = gaEnabled;
    }

    public void setLocalyticsEnabled(boolean localyticsEnabled) {
        this.localyticsEnabled = localyticsEnabled;
    }

    public void setGaPropertyKeys(ArrayList<String> gaPropertyKeys) {
        this.gaPropertyKeys = gaPropertyKeys;
    }

    public void setLocalyticsPropertyKeys(ArrayList<String> localyticsPropertyKeys) {
        this.localyticsPropertyKeys = localyticsPropertyKeys;
    }

    public void setMoEngagePropertyKeys(ArrayList<String> moEngagePropertyKeys) {
        this.moEngagePropertyKeys = moEngagePropertyKeys;
    }

    public void setMoEngageEnabled(boolean moEngageEnabled) {
        this.moEngageEnabled = moEngageEnabled;
    }

    /**
     * Kept by reference like the Localytics map, so the clear after each MoEngage event empties
     * the caller's map too.
     */
    public void setMoEngageAttributes(HashMap<String, String> moEngageAttributes) {

        this.moEngageAttributes = moEngageAttributes;
    }

    public HashMap<String, String> getMoEngageAttributes() {
        return moEngageAttributes;
    }

    public void setEventNames(ArrayList<String> eventNames) {
        this.eventNames = eventNames;
    }

    public void setAdEventNames(ArrayList<String> adEventNames) {
        this.adEventNames = adEventNames;
    }

    public void setAdEventsEnabled(boolean adEventsEnabled) {
        this.adEventsEnabled = adEventsEnabled;
    }

    public void setTracingEnabled(boolean tracingEnabled) {
        this.tracingEnabled = tracingEnabled;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /** Keeps the Play services advertising id for the attribution and in-app trackers; none when the user limits ad tracking. */
    public void setAdvertisingId(String id, boolean limitAdTracking) {
        SharedPreferences.Editor editor = com.jalravia.core.Store.getPreferences(ConsumerApp.getInstance()).edit();
        // A null id is handled like limited ad tracking, so any id stored by an earlier call is
        // removed rather than kept.
        if (limitAdTracking || id == null) {
            editor.remove(com.jalravia.core.Store.KEY_ADVERTISING_ID);
        } else {
            editor.putString(com.jalravia.core.Store.KEY_ADVERTISING_ID, id);
        }
        // commit writes synchronously before returning, so a read right after this call sees the
        // change.
        editor.commit();
    }

    /**
     * Profile fields are read once at the top and shared by all channels. The whole body sits in
     * one try, so an exception in an earlier channel skips the later ones and leaves their
     * attribute maps uncleared.
     */
    public void trackAppEvents(Activity activity) {
        Context context = activity.getApplicationContext();

        try {
            SharedPreferences prefs = context.getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
            String screenName = prefs.getString("screen_name", "");
            String city = prefs.getString("CITY", "");
            String userId = prefs.getString("user_id","");
            String customerName = prefs.getString("customer_name","");
            String customerEmailId = prefs.getString("customer_email","");
            String customerMobileNumber = prefs.getString("customer_number","");

            // Bands the stored booking count: 0 gives Never, 1 to 4 give Less Than 5, and 5 or
            // more give More Than 5, since 5 < 5 is false.
            int bookingFrequency = prefs.getInt("BOOKING_FREQUENCY", 0);
            String band = "";
            if (bookingFrequency == 0)
                band = "Never";
            else if (bookingFrequency < 5)
                band = "Less Than 5";
            else
                band = "More Than 5";

            // A missing login flag counts as signed out.
            boolean loginStatus = prefs.getBoolean("loggedin",false);
            String loginStatusString = "";
            if(loginStatus)
                loginStatusString = " Signed In";
            else
                loginStatusString = "Not Signed In";

            String gaEventCategory = "", gaEventAction = "", gaEventLabel = "", gaEventValue = "";
            // Labels go to Localytics in a fixed order: the city, or a fallback text when no city
            // is stored, then the booking band, then the login status.
            List<String> localyticsLabelsList = new ArrayList<>();
            if (city.length() > 0)
                localyticsLabelsList.add(city);
            else
                localyticsLabelsList.add("Not Determined yet");
            localyticsLabelsList.add(band);
            localyticsLabelsList.add(loginStatusString);



            if (gaEnabled) {
                // Two-step lookup: the key from gaPropertyKeys names a property in
                // analytics.ga.properties, and that property's value is the preference key holding
                // the category. A missing preference yields an empty string.
                gaEventCategory = prefs.getString(AssetProperties.readAssetProperty(context, "analytics.ga.properties",
                        gaPropertyKeys.get(0)), "");
                gaEventAction = prefs.getString(AssetProperties.readAssetProperty(context, "analytics.ga.properties",
                        gaPropertyKeys.get(1)), "");
                gaEventLabel = prefs.getString(AssetProperties.readAssetProperty(context, "analytics.ga.properties",
                        gaPropertyKeys.get(2)), "");
                gaEventValue = prefs.getString(AssetProperties.readAssetProperty(context, "analytics.ga.properties",
                        gaPropertyKeys.get(2)), "");


                if (AppConfig.loggingEnabled) {
                    AppLogger.e("consumerAppAnalytics", "GA category: " + gaEventCategory);
                    AppLogger.e("consumerAppAnalytics", "GA action: " + gaEventAction);
                    AppLogger.e("consumerAppAnalytics", "GA label:" + gaEventLabel);
                    AppLogger.e("consumerAppAnalytics", "Screen: " + screenName);
                }

                // The event hit goes first. The screen name is then set on the tracker, so the
                // app-view hit that follows carries it along with city, band and login status as
                // custom dimensions 1 to 3.
                ConsumerApp.getTracker().send(MapBuilder.createEvent(gaEventCategory, gaEventAction, gaEventLabel, null).build());
                Tracker tracker = ConsumerApp.getTracker();
                tracker.set("&cd", screenName);
                tracker.send(MapBuilder.createAppView()
                        .set(com.google.analytics.tracking.android.Fields.customDimension(1), city)
                        .set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(band))
                        .set(com.google.analytics.tracking.android.Fields.customDimension(3), loginStatusString).build());
                com.google.analytics.tracking.android.EasyTracker lifecycleTracker = com.google.analytics.tracking.android.EasyTracker.getInstance(context);

                // Only these two actions, compared case-insensitively, send an extra app view
                // through the lifecycle tracker with custom metric 2 set to 100.
                if (gaEventAction.equalsIgnoreCase("Booking Confirmed"))
                    lifecycleTracker.send(MapBuilder.createAppView().set(com.google.analytics.tracking.android.Fields.customMetric(2), String.valueOf(100)).build());
                else if (gaEventAction.equalsIgnoreCase("Cancel Clicked"))
                    lifecycleTracker.send(MapBuilder.createAppView().set(com.google.analytics.tracking.android.Fields.customMetric(2), String.valueOf(100)).build());
            }
            if (moEngageEnabled) {
                moEngageInstance = MoEHelper.getInstance(context);

                // City is set only when one is stored, so an empty city is never sent.
                if (city.length() > 0)
                    moEngageInstance.setUserAttribute("city", city);

                moEngageInstance.setUserAttribute("booking frequency", String.valueOf(bookingFrequency));
                moEngageInstance.setUserAttribute("logged in status", loginStatusString);

                // Identity attributes go only for signed-in users. Email and name are skipped when
                // empty, while id and mobile are sent even if empty.
                if(loginStatus){
                    moEngageInstance.setUserAttribute("USER_ATTRIBUTE_UNIQUE_ID", userId);
                    moEngageInstance.setUserAttribute("USER_ATTRIBUTE_USER_MOBILE", customerMobileNumber);

                    if (customerEmailId.length() > 0)
                        moEngageInstance.setUserAttribute("USER_ATTRIBUTE_USER_EMAIL", customerEmailId);
                    if (customerName.length() > 0)
                        moEngageInstance.setUserAttribute("USER_ATTRIBUTE_USER_NAME", customerName);


                }

                String moEngage_param0 = AssetProperties.readAssetProperty(context, "analytics.moEngage.properties",
                        moEngagePropertyKeys.get(0));
                if (AppConfig.loggingEnabled)
                    AppLogger.e("consumerAppAnalytics", "moEngage_params0:" + moEngage_param0);

                // Uses MoEngage key entry 0 for the same two-step lookup as GA; the lines above
                // read the same property only for logging.
                String moEngageEvent = prefs.getString(AssetProperties.readAssetProperty(context, "analytics.moEngage.properties",
                        moEngagePropertyKeys.get(0)), "");

                if (AppConfig.loggingEnabled)
                    AppLogger.e("consumerAppAnalytics", "moEngage event name:" + moEngageEvent);

                PayloadBuilder Payload = new PayloadBuilder();

                // Every attribute given through setMoEngageAttributes is copied into the payload
                // as a string.
                if (moEngageAttributes.size() > 0) {
                    for (Map.Entry<String, String> entry : moEngageAttributes.entrySet()) {
                        Payload.putAttrString(entry.getKey(), entry.getValue());
                    }
                }

                // Location is attached to every event except App Launched, and only when both
                // coordinates are positive. Latitude 12.9 with longitude 77.6 is sent, while a
                // latitude of -33.9 or a 0.0 default is dropped.
                if(!moEngageEvent.equalsIgnoreCase("App Launched")) {
                    if (lastLocation != null && lastLocation.getLatitude() > 0.0 && lastLocation.getLongitude() > 0.0) {
                        Payload.putAttrLocation("location", lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                }

                if (AppConfig.loggingEnabled) {
                    AppLogger.e("consumerApp", "moEngage event:" + moEngageEvent);
                    AppLogger.e("consumerApp", "moEngage json:" + Payload.build());
                }


                moEngageInstance.trackEvent(moEngageEvent, Payload.build());
                // Cleared after sending so the next event starts with no attributes; callers must
                // set them again before each call.
                moEngageAttributes.clear();
            }

            // gaEventAction is filled only when GA is enabled. With GA off it stays empty and none
            // of the three branches below can match, so no ad event is sent.
            if (adEventsEnabled && adEventNames.contains(gaEventAction)) {
                if(gaEventAction.equalsIgnoreCase("Booking Created")){
                    Hashtable<String, String> trackInApp = new Hashtable<String, String>();
                    trackInApp.put("Avg_Revenue", "100");
                    // Booking Created is reported as a purchase event that carries a fixed
                    // Avg_Revenue entry of 100.
                    com.evtelin.inapp.InAppTracker.trackInAppEvent(context,"MainMapActivity", "Booking Created",
                            "Purchase Event", null, "Booking Created", 1, "tfs123", trackInApp);
                }
                else if(gaEventAction.equalsIgnoreCase("Booking Confirmed")){
                    com.evtelin.inapp.InAppTracker.trackInAppViewName(context,"MainMapActivity", "com.talrivio.consumer","Booking Confirmed", null);
                }
                else if(gaEventAction.equalsIgnoreCase("Cancel Clicked")){
                    com.evtelin.inapp.InAppTracker.trackInAppViewName(context,"MyTripsActivity", "com.talrivio.consumer","Cancel Clicked", null);
                }
            }


            if (localyticsEnabled) {
                // A new session object is built on every call and kept in the static field.
                localyticsSession = new LocalyticsSession(context);
                String localytics_param0 = AssetProperties.readAssetProperty(context, "analytics.localytics.properties",
                        localyticsPropertyKeys.get(1));
                if (AppConfig.loggingEnabled)
                    AppLogger.e("consumerAppAnalytics", "localytics param0:" + localytics_param0);

                // Localytics uses entry 1 of its key list, not entry 0, for the same two-step
                // lookup.
                String localyticsEvent = prefs.getString(AssetProperties.readAssetProperty(context, "analytics.localytics.properties",
                        localyticsPropertyKeys.get(1)), "");

                if (AppConfig.loggingEnabled)
                    AppLogger.e("consumerAppAnalytics", "localytics event name:" + localyticsEvent);

                // The last tagEvent argument is 100 for Booking Confirmed, -100 for Cancel Clicked
                // and 0 for anything else, including an empty event name.
                if(localyticsEvent.equalsIgnoreCase("Booking Confirmed")){
                    localyticsSession.tagEvent(localyticsEvent, localyticsAttributes, localyticsLabelsList, 100);
                }else if(localyticsEvent.equalsIgnoreCase("Cancel Clicked")){
                    localyticsSession.tagEvent(localyticsEvent, localyticsAttributes, localyticsLabelsList, -100);
                }else {
                    localyticsSession.tagEvent(localyticsEvent, localyticsAttributes, localyticsLabelsList, 0);
                }

                if (AppConfig.loggingEnabled)
                    AppLogger.e("consumerAppAnalytics", "localytics map:" + localyticsAttributes.toString());

                // The screen is tagged after the event, using the screen name read at the top.
                localyticsSession.tagScreen(screenName);
                localyticsAttributes.clear();
            }

        } catch (Exception e) {
            // Any failure, for example a key list too short for its get, only prints the trace;
            // channels after the failing one are skipped for this call.
            e.printStackTrace();
        }
    }

}
