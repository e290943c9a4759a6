// Stand-in for the MoEngage push library's GeofenceHitProcessor: keeps the hits in memory; reports nothing.
package com.moe.pushlibrary.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofenceHitProcessor {
    /** Every hit in this process, as "geoId transition", oldest first. */
    public static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

    private GeofenceHitProcessor() {
    }

    public static boolean registerGeofenceHit(String geoId, int transition, Context context) {
        hits.add(geoId + " " + transition);
        return true;
    }
}
