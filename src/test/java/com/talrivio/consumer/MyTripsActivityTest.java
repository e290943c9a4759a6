/*
 * My Bookings is opened from the main map's drawer in two cases: for a user signed in with trips
 * already on the server, and for a guest right after a pick-now booking. The static openTrips,
 * rowIds and row helpers can be used by other tests in the package. Rows are read from the
 * ListView's laid-out children, which is why the class runs on a tall screen so every row exists
 * as a view.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 20: My trips from the main map's menu, for a signed-in user (seeded trips) and for a guest who booked on the map
 * (on a screen tall enough for every row).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MyTripsActivityTest {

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

    /** The menu's first item, My Bookings, and the list it loads. */
    static MyTripsActivity openTrips(AppDriver driver, MainMapActivity map) throws InterruptedException {
        driver.dragFromLeftEdge(map);
        ((ViewGroup) map.findViewById(R.id.view_menu)).getChildAt(0).performClick();
        driver.settle(300);
        Intent next = shadowOf(map).getNextStartedActivity();
        // The target is checked by full class name before the screen starts, so a wrong menu entry
        // fails here and not later inside start.
        assertEquals(MyTripsActivity.class.getName(), next.getComponent().getClassName());
        MyTripsActivity trips = driver.start(MyTripsActivity.class, next);
        // The wait lets the booking list load from the server before any rows are read.
        driver.settle(1500);
        return trips;
    }

    /** The booking ids of the list's rows, top first. */
    static List<String> rowIds(MyTripsActivity trips) {
        // getRefreshableView returns the inner ListView, which holds the rows.
        ListView list = trips.bookingsList.getRefreshableView();
        List<String> ids = new ArrayList<String>();
        // Only laid-out children are counted, so any row off screen would be missing from the ids.
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add(((TextView) list.getChildAt(i).findViewById(R.id.currentBookingId)).getText().toString());
        }
        return ids;
    }

    /** The list's row showing the booking. */
    static View row(MyTripsActivity trips, String bookingId) {
        ListView list = trips.bookingsList.getRefreshableView();
        // For an id that isn't shown, indexOf gives -1 and getChildAt returns null, so the
        // caller's next call fails with a NullPointerException.
        return list.getChildAt(rowIds(trips).indexOf(bookingId));
    }

    @Test
    public void aSignedInUserSeesPendingThenPastTripsAndOpensThem() throws Exception {
        MyTripsActivity trips = openTrips(driver, driver.signIn("9800000101", "asha2024"));

        // Pending trips 40002 and 40001 come first, then the past trips 40003 and 40004.
        assertEquals(Arrays.asList("40002", "40001", "40003", "40004"), rowIds(trips));
        List<String> later = AppDriver.visibleTexts(row(trips, "40001"));
        assertTrue(later.toString(), later.containsAll(Arrays.asList("14 Lake Road, Ganesh Colony, Nandipur",
                "Nandipur Junction Railway Station, Station Road, Nandipur", "09:30 AM")));
        // Only a pending trip shows the track icon; a past trip shows the receipt button and hides
        // cancel.
        assertEquals(View.VISIBLE, row(trips, "40002").findViewById(R.id.iv_track).getVisibility());
        assertEquals(View.VISIBLE, row(trips, "40003").findViewById(R.id.btn_trip_emailReceipt).getVisibility());
        assertEquals(View.GONE, row(trips, "40004").findViewById(R.id.btn_trip_cancel).getVisibility());

        // Tapping the route of a later trip opens a dialog that explains when its car will be
        // assigned.
        row(trips, "40001").findViewById(R.id.ll_fromTo).performClick();
        driver.settle(300);
        String message = AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(message, message.contains("Your Sedan will be assigned before the pickup at 09:30 AM"));
    }

    @Test
    public void aGuestSeesTheBookingMadeOnTheMap() throws Exception {
        MainMapActivity map = driver.openMainMap();
        map.findViewById(R.id.btn_pick_now).performClick();
        // The run is moved on 20 s so the booking is placed and its dialog is up before the button
        // in it is clicked.
        driver.pass(20000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancleBooking).performClick();
        // The intent started here is removed from the queue; without this, openTrips would read it
        // and its class check would fail.
        shadowOf(map).getNextStartedActivity();
        List<JsonObject> bookings = server.bookings();
        // The server's most recent booking is the one just made, so its id is the row expected
        // below.
        String booked = bookings.get(bookings.size() - 1).get("id").getAsString();

        MyTripsActivity trips = openTrips(driver, map);

        assertEquals(Arrays.asList(booked), rowIds(trips));
        assertEquals(View.VISIBLE, row(trips, booked).findViewById(R.id.iv_track).getVisibility());
        row(trips, booked).findViewById(R.id.iv_track).performClick();
        Intent track = shadowOf(trips).getNextStartedActivity();
        // The track screen receives the booking id under the "booking_id" extra.
        assertEquals(booked, track.getStringExtra("booking_id"));
    }
}
