package com.talrivio.consumer.driverscore;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrivio.consumer.ConsumerApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accessors over the "TFSCustomerApp" file by default.
 */
public class AppPreferences {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Makes use of the default prefs
     */
    public AppPreferences() {
        this("TFSCustomerApp");
    }

    /**
     * Class providing access to preferences
     * @param name pref name
     */
    public AppPreferences(String name) {
        prefs = ConsumerApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public boolean hasPolygonHash() {
        // The has* methods test key presence. The getters return null when the key is absent, so
        // check has* first to tell absent from stored.
        return prefs.contains("polygon_hash");
    }

    public boolean hasStringHash() {
        return prefs.contains("string_hash");
    }


    public String getPolygonHash() {
        return prefs.getString("polygon_hash", null);
    }

    public String getStringHash() {
        return prefs.getString("string_hash", null);
    }

    /** used to check if the feedback reasons hash is stored
     * @return true if hash is present or return false
     */
    public boolean hasFeedbackReasonsHash(){
        return prefs.contains("feedback_reasons_hash");
    }

    public String getGuestBooking() {
        return prefs.getString("guest_booking", null);
    }

    /**
     * For a guest (not signed in), adds the booking id to the list getGuestBooking returns: a JSON array of
     * {"booking_id": id}, as My trips reads it.
     */
    public void addGuestBooking(String bookingId) {
        if (prefs.getBoolean("loggedin", false)) {
            return;
        }
        try {
            JSONArray bookings = new JSONArray(prefs.getString("guest_booking", "[]"));
            bookings.put(new JSONObject().put("booking_id", bookingId));
            editor.putString("guest_booking", bookings.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasNoCabsVehicleViewText() {
        // The key is uppercase unlike the others, so keep the exact spelling when it is written.
        return prefs.contains("NO_CABS_VEHICLE_VIEW_TEXT");
    }

    public String getNoCabsVehicleViewText() {
        return prefs.getString("NO_CABS_VEHICLE_VIEW_TEXT", null);
    }
}
