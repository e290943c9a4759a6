/*
 * Wraps a MoEHelper so analytics calls happen only when the stored "moengage_enable" preference is
 * true at construction. The flag is read once, and the helper is created only in that case. Every
 * method checks moEnabled before touching the helper, and the lifecycle methods pass the activity
 * to the matching helper call.
 */
package com.talrivio.moengage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.PayloadBuilder;

public class MoEngageTracker {

    private Activity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean moEnabled;

    private MoEHelper moEngage;

    public MoEngageTracker(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A missing key reads as false, which disables all tracking. A later change to the
        // preference is not seen by this instance.
        moEnabled = prefs.getBoolean("moengage_enable", false);

        if (moEnabled)
            moEngage = new MoEHelper(this.activity);
    }

    public void onStart() {
        if (moEnabled)
            moEngage.onStart(activity);
    }

    public void onStop() {
        if (moEnabled)
            moEngage.onStop(activity);
    }

    public void onResume() {
        if (moEnabled)
            moEngage.onResume(activity);
    }

    public void onPause() {
        if (moEnabled)
            moEngage.onPause(activity);
    }

    public void trackPickLater() {
        if (moEnabled) {
            PayloadBuilder properties = new PayloadBuilder();
            // The event carries one empty-string attribute, named the same as the event.
            properties.putAttrString("PickLater", "");
            moEngage.trackEvent("PickLater", properties.build());
        }
    }
}
