/*
 * Checks AppUtils.getCityForPoint and getServiceableCity against one L-shaped polygon stored in
 * the preferences next to a saved city. The test points lie inside the polygon, in its notch and
 * far outside it.
 */
package com.talrivio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrivio.jsonclassnames.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service-area rule behind the map's booking buttons: which city's polygon holds a point. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsServiceAreaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // An L-shaped area: the notch at its north-east corner is outside.
        context.getSharedPreferences("TFSCustomerApp", 0).edit()
                .putString("CITY", "Pune")
                .putString("POLYGON", "[{\"city\":\"Bangalore\",\"polygon\":["
                        + "{\"latitude\":12.8,\"longitude\":77.4},{\"latitude\":13.2,\"longitude\":77.4},"
                        + "{\"latitude\":13.2,\"longitude\":77.6},{\"latitude\":13.0,\"longitude\":77.6},"
                        + "{\"latitude\":13.0,\"longitude\":77.8},{\"latitude\":12.8,\"longitude\":77.8}]}]")
                .commit();
    }

    @Test
    public void aPointInsideAnAreaNamesThatCity() {
        // getCityForPoint answers "city,inside". The point 12.97, 77.59 lies in the lower band,
        // where latitudes 12.8 to 13.0 span the full width from 77.4 to 77.8, so the polygon's
        // city comes back with true.
        assertEquals("Bangalore,true", AppUtils.getCityForPoint(context, new Point(12.97, 77.59)));
        // The point 12.9, 77.75 is east of 77.6 but below 13.0, so it still falls inside the L.
        assertTrue(AppUtils.getServiceableCity(context, new Point(12.9, 77.75)).isInCity());
    }

    @Test
    public void aPointOutsideEveryAreaKeepsTheSavedCityAndIsNotServiceable() {
        // The point 13.1, 77.7 is north of 13.0 and east of 77.6, which is the notch, so the saved
        // city Pune comes back with false.
        assertEquals("Pune,false", AppUtils.getCityForPoint(context, new Point(13.1, 77.7)));
        assertFalse(AppUtils.getServiceableCity(context, new Point(18.5, 73.8)).isInCity());
    }
}
