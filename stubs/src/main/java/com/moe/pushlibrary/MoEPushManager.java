// Stand-in for the MoEngage push library's MoEPushManager: sets user attributes like MoEHelper does.
package com.moe.pushlibrary;

import android.content.Context;

import com.moe.pushlibrary.models.GeoLocation;

public final class MoEPushManager {
    public static final String TAG = "MoEPushManager";
    private static MoEPushManager instance;

    private MoEPushManager() {
    }

    public static synchronized MoEPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoEPushManager();
        }
        return instance;
    }

    public void setUserAttribute(String name, GeoLocation location) {
        MoEHelper.userAttributes.put(name, location);
    }
}
