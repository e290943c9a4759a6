/*
 * Reads user and airport data from the app's private TFSCustomerApp preferences. Airport data is a
 * JSON object stored under AIRPORTS, whose keys are city names and whose values are arrays of
 * airports. Both airport methods pick the array for the stored CITY. Any parse or lookup error
 * falls back to a default value instead of throwing.
 */
package com.talrivio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;

public class AppPrefs {

    /**
     * Shared static handle, reopened at the start of each method rather than reused across calls.
     */
    static SharedPreferences prefs;
    static String PREFS_NAME = "TFSCustomerApp";

    public static String getUsername(Context context){
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("username","");
    }

    /**
     * Returns true only when the city's first airport has isAirportInsideCity equal to 0. An empty
     * array, a missing flag, or any JSON error such as no stored AIRPORTS leaves the default in
     * place and returns false.
     */
    public static boolean isAirportOutsideCity(Context context){
        boolean isAirportInsideCity = true;
        try{
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject airportsJSON = new JSONObject(prefs.getString("AIRPORTS", ""));
        JSONArray cityAirports = airportsJSON.getJSONArray(prefs.getString("CITY", ""));
        int max = 0;
        if (max < cityAirports.length()) {
            JSONObject airport = cityAirports.getJSONObject(0);
            isAirportInsideCity = !(airport.has("isAirportInsideCity") && airport.getInt("isAirportInsideCity") == 0);
        }
        }catch (Exception e){
            AppLogger.log(e.toString());
        }

        return !isAirportInsideCity;
    }

    /**
     * Returns at when the point lies within the radius of any city airport, and p2p when the array
     * has airports but none is in range. It returns an empty string when the array is empty or
     * reading fails before the first check.
     */
    public static String getAirportProximity(Context context, double lat, double lng) {
        String airport_proximity = "";
        try {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            JSONObject airportsJSON = new JSONObject(prefs.getString("AIRPORTS", ""));
            JSONArray cityAirports = airportsJSON.getJSONArray(prefs.getString("CITY", ""));
            int max = 0;
            while (max < cityAirports.length()) {
                JSONObject airport = cityAirports.getJSONObject(max);
                double pickup_lat = new Double(airport.getString("latitude"));
                double pickup_lon = new Double(airport.getString("longitude"));
                final Location location1 = new Location("");
                location1.setLatitude(lat);
                location1.setLongitude(lng);
                final Location location2 = new Location("");
                location2.setLatitude(pickup_lat);
                location2.setLongitude(pickup_lon);
                float distanceInMeters = location1.distanceTo(location2);
                // Distances are in metres and are compared against each airport's integer radius;
                // with radius 3000, a point 2500 m away gives at and stops the loop.
                if (distanceInMeters < airport.getInt("radius")) {
                    airport_proximity = "at";
                    break;
                }
                airport_proximity = "p2p";
                max += 1;
            }
        }catch(Exception e){
            AppLogger.d("",""+e);
            e.printStackTrace();
        }
        return airport_proximity;
    }
}
