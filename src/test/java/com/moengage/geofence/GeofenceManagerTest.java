package com.moengage.geofence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.moe.pushlibrary.internal.GeofenceHitProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 36: fences from the push library's list are registered, and entering one is reported as a hit. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fenceAroundTheUserReportsAnEnterHit() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);

        new GeofenceManager().setupFences(app, "{\"fencesInfo\":["
                + "{\"geoId\":\"office\",\"lat\":12.9701,\"lng\":77.5901,\"distance\":200,\"transitionType\":\"enter\"},"
                + "{\"geoId\":\"airport\",\"lat\":13.19,\"lng\":77.70,\"distance\":500,\"transitionType\":\"exit\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent hit = shadowOf(app).getNextStartedService();
        new GeofenceManager().onGeofenceEvent(app, hit);

        assertTrue(GeofenceHitProcessor.hits.contains("office 1"));
        assertFalse(GeofenceHitProcessor.hits.contains("airport 2"));
    }
}
