/*
 * Time-stamped string cache in the "cache" preferences file. Each saved key gets a companion
 * "<key>_TS" entry holding the save time in milliseconds, and isFresh compares its age with the
 * key's entry in TTL_MAP. All writes go through one shared editor and are saved by commitChanges.
 */
package com.talrivio.consumer.driverscore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.talrivio.consumer.ConsumerApp;

import java.util.HashMap;

public class PrefsCache {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private static long MINUTE_MS = 60 * 1000;
    private static long DAY_MS = 24 * 60 * MINUTE_MS;

    /**
     * Per-key lifetime in milliseconds; isFresh looks up its key here, so a key checked for
     * freshness needs an entry.
     */
    public static HashMap<String, Long> TTL_MAP = new HashMap<String, Long>();

    static {
        // 2 minutes is 120,000 ms; a day is 86,400,000 ms.
        TTL_MAP.put("wallet_balance", 2*MINUTE_MS);
        TTL_MAP.put("all_bookings", DAY_MS);
    }

    /**
     * Makes use of the default prefs
     */
    public PrefsCache(){
        this("cache");
    }

    /**
     * Make use of a different prefs
     * @param name pref name
     */
    public PrefsCache(String name) {
        prefs = ConsumerApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE );
        editor = prefs.edit();
    }

    public String getAllBookings() {
        return prefs.getString("all_bookings", null);
    }

    public void saveAllBookings(String data) {
        // Saving the data also stamps its time, so isFresh measures from this save.
        editor.putString("all_bookings", data);
        markUpdated("all_bookings");
        commitChanges();
    }

    public boolean isFresh(String key){
        boolean result=false;
        long ts = getTimestamp(key);
        if(ts == -1){
            AppLogger.log("No time stamp present - invalid cache");
        }else{
            // A wallet balance stamped 90 seconds ago gives 90,000 < 120,000, so it is fresh;
            // after 150 seconds it is stale.
            result =  (System.currentTimeMillis() - ts) < TTL_MAP.get(key);
            AppLogger.log(String.valueOf(result));
        }
        return result;
    }

    public long getTimestamp(String key){
        // -1 means the key was never marked, and isFresh then reports it stale.
        return prefs.getLong(key+"_TS", -1);
    }

    public void markUpdated(String key){
        editor.putLong(key+"_TS", System.currentTimeMillis());
        commitChanges();
    }

    public void commitChanges(){
        // apply saves asynchronously on versions above Froyo; older versions lack apply and use
        // the blocking commit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            editor.apply(); // Save changes asynchronously
        } else {
            editor.commit(); // Save changes synchronously
        }

    }

    public void clearAll() {
        // Clearing also removes every timestamp, so each key reads as stale afterwards.
        editor.clear();
        commitChanges();
    }


}
