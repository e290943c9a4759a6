package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: My trips as the drawer opens it, for a guest who has booked nothing on this phone. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsActivityTest {

    @Test
    public void guestWithoutBookingsSeesTheEmptyList() {
        // No Play services here: the Facebook SDK's advertising-id lookup must find no service to bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        MyTripsActivity activity = Robolectric.buildActivity(MyTripsActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_emptyTrip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.myBookingsList).getVisibility());
    }
}
