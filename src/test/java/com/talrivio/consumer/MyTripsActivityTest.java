package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: My trips, opened from the main map's menu, for a guest who has booked nothing on this phone. */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void guestWithoutBookingsSeesTheEmptyList() throws Exception {
        MainMapActivity map = driver.openMainMap();
        map.slidingMenu.toggle();
        ((ViewGroup) map.findViewById(R.id.view_menu)).getChildAt(0).performClick();
        driver.settle(300);
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(MyTripsActivity.class.getName(), next.getComponent().getClassName());

        MyTripsActivity trips = driver.start(MyTripsActivity.class, next);

        assertTrue(AppDriver.visibleTexts(trips).contains(trips.getString(R.string.trips_no_bookings)));
    }
}
