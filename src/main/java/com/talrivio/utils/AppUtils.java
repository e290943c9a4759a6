package com.talrivio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.jsonclassnames.Point;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers over the app's preferences ("TFSCustomerApp"), dialogs and service areas.
 */
public class AppUtils {

    static final String PREFS_NAME = "TFSCustomerApp";
    private static final int RECENT_ADDRESS_LIMIT = 5;

    /**
     * Ends the session as signing out from the profile screen does, then opens the sign-up
     * screen, which shows the message. Works from any context and thread.
     */
    public static void logout(Context context, String message) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("city_favourite", "");
        editor.putString("customer_favourite", "");
        editor.putString("CURRENT_BOOKING", "");
        editor.putBoolean("loggedin", false);
        editor.putBoolean("PayTM", false);
        editor.putBoolean("TFSCredits", false);
        editor.putString("user_id", "");
        editor.putString("user_hash", "");
        editor.putString("new_referral_code", "");
        editor.putString("referral_url", "");
        editor.remove("IS_PHONENUMBER_VERIFIED");
        editor.commit();
        new PrefsCache().clearAll();
        // Named, not referenced, so these helpers build without the sign-up screen's own dependencies.
        Intent intent = new Intent().setClassName(context, "com.talrivio.consumer.signup.SignUpActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    /** Empties the event fields the tracker reads, before a caller fills in the next event. */
    public static void clearAnalyticsPreferences(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("category", "")
                .putString("action", "")
                .putString("label", "")
                .putString("screen_name", "")
                .commit();
    }

    public static void showConnectionTimeoutDialog(Context context) {
        showDialogWithTitle(context, "Connection timed out. Please check your internet connection and try again.", null);
    }

    public static void showDialogWithTitle(Context context, String message, String title) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showErrorDialog(Context context, String message, String title) {
        showDialogWithTitle(context, message, title);
    }

    /** The third argument is not used. */
    public static void showToast(Context context, String message, String unused) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    public static void removeAllMatching(String text, List<String> list) {
        list.removeAll(Collections.singleton(text));
    }

    public static void setAdjustPan(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** A city holding a point, from the POLYGON pref. */
    public static class ServiceableCity {
        public final String city;
        final boolean inCity;

        ServiceableCity(String city, boolean inCity) {
            this.city = city;
            this.inCity = inCity;
        }

        public boolean isInCity() {
            return inCity;
        }
    }

    /**
     * Finds the city whose service area holds the point. The POLYGON pref is a JSON array of
     * {"city": name, "polygon": [{"latitude": .., "longitude": ..}, ..]}. Outside every area the
     * result names the saved CITY and is not in a city.
     */
    public static ServiceableCity getServiceableCity(Context context, Point point) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray cities = new JSONArray(prefs.getString("POLYGON", "[]"));
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.getJSONObject(i);
                JSONArray polygon = city.optJSONArray("polygon");
                if (polygon != null && contains(polygon, point)) {
                    return new ServiceableCity(city.getString("city"), true);
                }
            }
        } catch (Exception e) {
            AppLogger.logError("POLYGON: " + e);
        }
        return new ServiceableCity(prefs.getString("CITY", ""), false);
    }

    /** "city,true" inside a service area, "savedCity,false" outside. */
    public static String getCityForPoint(Context context, Point point) {
        ServiceableCity city = getServiceableCity(context, point);
        return city.city + "," + city.isInCity();
    }

    // Ray casting: a ray from the point crosses the border an odd number of times when inside.
    private static boolean contains(JSONArray polygon, Point point) throws Exception {
        boolean inside = false;
        for (int i = 0, j = polygon.length() - 1; i < polygon.length(); j = i++) {
            double lat1 = polygon.getJSONObject(i).getDouble("latitude");
            double lng1 = polygon.getJSONObject(i).getDouble("longitude");
            double lat2 = polygon.getJSONObject(j).getDouble("latitude");
            double lng2 = polygon.getJSONObject(j).getDouble("longitude");
            if ((lat1 > point.latitude) != (lat2 > point.latitude)
                    && point.longitude < (lng2 - lng1) * (point.latitude - lat1) / (lat2 - lat1) + lng1) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Puts an address first in the city's recent list (pref key = city name, read by the
     * location search), dropping an older entry with the same address.
     */
    public static void saveRecentAddress(Context context, String city, double latitude, double longitude, String address) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray recents = new JSONArray();
            JSONObject place = new JSONObject();
            place.put("latitude", latitude);
            place.put("longitude", longitude);
            place.put("postaladdress", address);
            place.put("locality", address);
            place.put("landmark", "");
            place.put("list_item_type", 2);
            recents.put(place);
            JSONArray old = new JSONArray(prefs.getString(city, "[]"));
            for (int i = 0; i < old.length() && recents.length() < RECENT_ADDRESS_LIMIT; i++) {
                if (!old.getJSONObject(i).optString("postaladdress").equals(address)) {
                    recents.put(old.getJSONObject(i));
                }
            }
            prefs.edit().putString(city, recents.toString()).commit();
        } catch (Exception e) {
            AppLogger.logError("recent address: " + e);
        }
    }

    /** "at" (airport) when the pickup is at an airport, else "p2p". */
    public static String getBookingType(String airportProximity) {
        return "at".equalsIgnoreCase(airportProximity) ? "at" : "p2p";
    }

    /** Now plus the hours, rounded up to the next quarter hour. */
    public static Date getRoundedTimeAfterHours(float hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, Math.round(hours * 60));
        int minute = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.MINUTE, (15 - minute % 15) % 15);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The current time rounded up to the quarter hour, as "HH:mm". */
    public static String getRoundedCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(getRoundedTimeAfterHours(0));
    }

    /** The date as "dd/MM/yyyy", the form the booking calls send. */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(millis));
    }

    public static void clearPickupPreferences(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove("pickupLatitude").remove("pickupLongitude").commit();
    }

    public static void clearDropPreferences(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove("dropLatitude").remove("dropLongitude").commit();
    }
}
