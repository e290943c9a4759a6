package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2 and 13: the main map and its sliding menu, reached from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainMapActivityTest {

    private final AppDriver driver = new AppDriver();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePickupIsTheCurrentPlaceWithTheNearbyCabsAndFollowsTheMap() throws Exception {
        MainMapActivity activity = driver.openMainMap();
        GoogleMap map = AppDriver.mapOf(activity);
        assertEquals(19.1047, map.getCameraPosition().target.latitude, 1e-4);
        assertTrue(AppDriver.visibleTexts(activity).toString().contains("Shivaji Chowk"));
        assertFalse(map.markers.isEmpty());
        for (Marker cab : map.markers) {
            float[] km = new float[1];
            Location.distanceBetween(19.1047, 74.7055, cab.getPosition().latitude, cab.getPosition().longitude, km);
            assertTrue(km[0] < 6000);
        }

        assertFalse(AppDriver.visibleTexts(activity).toString().contains("Nandipur Airport"));
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(19.2441, 74.8432)));
        driver.settle(3000);
        assertTrue(AppDriver.visibleTexts(activity).toString().contains("Nandipur Airport"));
    }

    @Test
    public void aGuestMenuOpensEachScreen() throws Exception {
        MainMapActivity activity = driver.openMainMap();
        activity.slidingMenu.toggle();
        assertTrue(AppDriver.visibleTexts(activity).contains("Guest"));
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.view_menu);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).performClick();
            driver.settle(300);
            Intent next = shadowOf(activity).getNextStartedActivity();
            opened.add(next == null ? null : next.getComponent().getShortClassName());
        }
        // The partner-account entry asks the server first; for a guest it knows no account, so the sign-up screen opens.
        assertEquals(Arrays.asList(".MyTripsActivity", ".PriceChartActivity", ".paytm.PayTMActivity",
                ".refferal.ReferralActivity", ".olalinking.LinkingActivity", ".sos.AddEmergencyContactActivity", ".AboutUsActivity"), opened);

        activity.rateThisApp(null);
        assertEquals("market://details?id=com.talrivio.consumer", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.app_feedback(null);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
    }
}
