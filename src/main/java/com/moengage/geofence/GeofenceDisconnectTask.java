/*
 * Disconnects the Google API client of a GeofenceManager, run on its own thread once the manager's
 * connected work has been issued.
 */
package com.moengage.geofence;

import android.util.Log;

import com.moe.pushlibrary.MoEPushManager;

class GeofenceDisconnectTask implements Runnable {

    final GeofenceManager manager;

    GeofenceDisconnectTask(GeofenceManager manager) {

        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Skips clients never built or already disconnected.
            if (manager.apiClient != null && manager.apiClient.isConnected()) {
                manager.apiClient.disconnect();
            }
        } catch (Exception e) {
            if (GeofenceManager.loggingEnabled)
                Log.e(MoEPushManager.TAG, "Location: disconnect: ", e);
        }
    }
}
