/*
 * Every test starts on the main map, opened as a guest with the device and a local server at one
 * point, and then drives one flow: the pickup search list, the vehicle strip and its fare card,
 * saving a favourite after signing in, and the fare chart from the menu. Search lists are read
 * through their adapters as FavouriteItem rows. A header row such as POPULAR, SEARCH RESULTS or
 * FAVOURITES comes first, and the row helper finds places by the start of their title.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.talrivio.consumer.signup.SignInRegisterActivity;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Jobs 3, 4, 9 and 11 from the launcher's main map: search a pickup, a vehicle type's fare, save a favourite, the fare chart. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final AppDriver driver = new AppDriver();
    private StubServer server;
    private MainMapActivity map;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
        // The map is opened in setUp, so each test begins from the loaded main map and the map
        // field is shared by all of them.
        map = driver.openMainMap();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The position of the first row of the list whose title starts with the text. */
    private static int row(ListView list, String text) {
        // The adapter is scanned rather than the visible children, so rows scrolled off screen
        // still count.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            String title = ((FavouriteItem) list.getAdapter().getItem(row)).title;
            // Rows with a null title, such as any without text, are skipped; startsWith also
            // matches a title that goes on past the given text.
            if (title != null && title.startsWith(text)) {
                return row;
            }
        }
        // When nothing matches, the test fails here, so a bare call to row works as an assertion
        // that the place is listed.
        throw new AssertionError("no row starting with " + text);
    }

    /** Job 3: the search shows the city's popular places; a typed place becomes the pickup. */
    @Test
    public void aSearchedPlaceBecomesThePickup() throws Exception {
        map.findViewById(R.id.search_text).performClick();
        // Tapping the search bar loads the city's popular places; the wait lets that request
        // finish before the adapter is read.
        driver.settle(1500);
        ListView list = (ListView) map.findViewById(R.id.lv_search_location);
        assertEquals("POPULAR", ((FavouriteItem) list.getAdapter().getItem(0)).title);
        // The returned positions are ignored; these two calls only assert that both places are
        // listed.
        row(list, "Shivaji Chowk");
        row(list, "Nandipur Junction Railway Station");

        ((EditText) map.findViewById(R.id.et_search)).setText("Kalyani");
        // Typing replaces the popular list with search results once the request returns, which is
        // why the header changes to SEARCH RESULTS.
        driver.settle(1500);
        assertEquals("SEARCH RESULTS", ((FavouriteItem) list.getAdapter().getItem(0)).title);
        row(list, "Riverside Mall, Kalyani Wadi");
        int park = row(list, "Kalyani Wadi IT Park");
        // No view is passed; position and id are both the row index found above.
        list.performItemClick(null, park, park);
        driver.settle(3000);

        assertTrue(AppDriver.visibleTexts(map).contains("Kalyani Wadi IT Park, Kalyani Wadi, Nandipur"));
        LatLng pickup = AppDriver.mapOf(map).getCameraPosition().target;
        // The camera centres exactly on the chosen place, so a tolerance of 1e-6 degrees leaves
        // room only for float rounding.
        assertEquals(19.148, pickup.latitude, 1e-6);
        assertEquals(74.755, pickup.longitude, 1e-6);
    }

    /** Job 4: the city's vehicle types show with their ETAs; the chosen one's surcharge, and on a second tap its fare card. */
    @Test
    public void aVehicleTypeShowsItsFare() throws Exception {
        List<String> texts = AppDriver.visibleTexts(map);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Hatchback", "8 mins away", "Sedan", "SUV")));

        // Index 1 is the second type in the strip; the fare card below reads sedan.
        driver.tapVehicle(map, 1);
        // The first tap only selects the type and shows its surcharge; the fare card needs the
        // separate tap that follows.
        assertTrue(AppDriver.visibleTexts(map).contains("Rs.20/- peak time additional surcharge"));
        ((ViewGroup) ((ViewGroup) map.findViewById(R.id.slider)).getChildAt(0)).getChildAt(1).performClick();
        driver.settle(300);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        // Texts come in view-tree order, and a single line can be split across views, so parts
        // like " at ₹13/km" keep their leading space.
        assertEquals(Arrays.asList("sedan", "Base fare", "₹79", " at ₹13/km", " after 2kms", "+", "Trip time", "₹1.5/min",
                "Minimum fare", "₹79/trip"), AppDriver.visibleTexts(card.getWindow().getDecorView()));
    }

    /** Job 9: a guest's favourite asks for sign-in first; signed in, the place is saved under its name and listed with the favourites. */
    @Test
    public void aGuestSignsInToSaveAFavourite() throws Exception {
        // As a guest, saving opens a confirmation asking for login instead of the save dialog.
        map.findViewById(R.id.save_button).performClick();
        driver.settle(300);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.visibleTexts(confirm.getWindow().getDecorView()).contains("Please login to save location as favourite."));
        // The positive button starts the sign-in screen; that intent is kept so its result can be
        // returned to the map.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(300);
        Intent open = shadowOf(map).getNextStartedActivity();
        SignInRegisterActivity form = driver.start(SignInRegisterActivity.class, open);
        ((EditText) form.findViewById(R.id.login_number)).append("9800000102");
        ((EditText) form.findViewById(R.id.login_password)).setText("ravi2024");
        form.findViewById(R.id.signin_button).performClick();
        // The form finishes only after the server accepts the credentials, so the test waits for
        // that rather than a fixed time.
        driver.await(form::isFinishing);
        // The form's result is passed back to the map by hand, and after that the save dialog is
        // expected to be showing.
        shadowOf(map).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        driver.settle(300);

        // The save dialog is a fragment found by its class's simple name as the tag; its
        // AlertDialog gives access to the buttons.
        AlertDialog save = (AlertDialog) ((SaveLocationDialog) map.getSupportFragmentManager()
                .findFragmentByTag(SaveLocationDialog.class.getSimpleName())).getDialog();
        assertTrue(save.isShowing());
        // This enables the free-text name field so a custom name such as Gym can be entered.
        save.findViewById(R.id.rl_enableOther).performClick();
        ((EditText) save.findViewById(R.id.et_otherFav)).setText("Gym");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(2000);
        assertEquals("Favourite added successfully", ShadowToast.getTextOfLatestToast());

        map.findViewById(R.id.search_text).performClick();
        driver.settle(1500);
        ListView list = (ListView) map.findViewById(R.id.lv_search_location);
        // Once a favourite exists, reopening the search shows the FAVOURITES header first.
        assertEquals("FAVOURITES", ((FavouriteItem) list.getAdapter().getItem(0)).title);
        assertEquals("Gym", ((FavouriteItem) list.getAdapter().getItem(row(list, "Gym"))).title);
    }

    /** Job 11: the fare chart of the city from the menu, by day and by night (on a screen tall enough for every row). */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theFareChartListsTheCitysFares() throws Exception {
        // The drawer must be open before its items can be clicked; item 1 is the fare chart,
        // matching the order checked in MainMapActivityTest.
        driver.dragFromLeftEdge(map);
        ((ViewGroup) map.findViewById(R.id.view_menu)).getChildAt(1).performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        PriceChartActivity chart = driver.start(PriceChartActivity.class, open);
        driver.settle(1500);

        String texts = AppDriver.visibleTexts(chart).toString();
        // Both time bands are listed, day first and then night.
        assertTrue(texts, texts.contains("(06:00 - 22:00), (22:00 - 06:00)"));
        // Each vehicle's text has a newline before its minimum fare, and toString joins the views
        // with ", "; the SUV's base fare covers 3 km, not 2.
        assertTrue(texts, texts.contains("Hatchback, Rs. 49 for first 2 km, then Rs.10 per km\nRs.49.0 minimum fare, "
                + "Sedan, Rs. 79 for first 2 km, then Rs.13 per km\nRs.79.0 minimum fare, "
                + "SUV, Rs. 129 for first 3 km, then Rs.17 per km\nRs.129.0 minimum fare"));
        // The night toggle switches the same rows to the 22:00 - 06:00 fares.
        chart.findViewById(R.id.iv_night).performClick();
        driver.settle(300);
        texts = AppDriver.visibleTexts(chart).toString();
        // Each night figure is about 1.25 times the day one, rounded: 49 becomes 61, 79 becomes 99
        // and 10/km becomes 13/km.
        assertTrue(texts, texts.contains("Hatchback, Rs. 61 for first 2 km, then Rs.13 per km\nRs.61.0 minimum fare, "
                + "Sedan, Rs. 99 for first 2 km, then Rs.16 per km\nRs.99.0 minimum fare, "
                + "SUV, Rs. 161 for first 3 km, then Rs.21 per km\nRs.161.0 minimum fare"));
    }
}
