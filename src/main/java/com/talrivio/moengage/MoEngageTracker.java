package com.talrivio.moengage;

import android.app.Activity;
import android.content.SharedPreferences;

import com.moe.pushlibrary.b_2;
import com.moe.pushlibrary.c_2;

public class MoEngageTracker {

    private Activity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean moEnabled;

    private b_2 moEngage;

    /**
     * The flag is read once here. When it is false, moEngage stays null and every method below
     * does nothing.
     */
    public MoEngageTracker(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("TFSCustomerApp", 0);
        prefsEditor = prefs.edit();
        moEnabled = prefs.getBoolean("moengage_enable", false);

        if (moEnabled)
            moEngage = new b_2(this.activity);
    }

    public void onStart() {
        if (moEnabled)
            moEngage.a(activity);
    }

    public void onStop() {
        if (moEnabled)
            moEngage.e(activity);
    }

    public void onResume() {
        if (moEnabled)
            moEngage.g(activity);
    }

    public void onPause() {
        if (moEnabled)
            moEngage.c(activity);
    }

    /**
     * Passes the PickLater name with PickLater mapped to an empty string.
     */
    public void trackPickLater() {
        if (moEnabled) {
            c_2 properties = new c_2();
            properties.a("PickLater", "");
            moEngage.a("PickLater", properties.a());
        }
    }
}
