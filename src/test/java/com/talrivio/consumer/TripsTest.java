/*
 * Checks the trip screens end to end against the seeded bookings. Each test signs in, opens the
 * trip list through MyTripsActivityTest's helpers and clicks real views. It then checks what the
 * screens show and the booking records the server now holds. booking reads those records back by
 * id, and withText finds buttons by their visible text. driver.settle gives network calls time to
 * finish before anything is asserted. Activities a screen starts are only queued on its shadow, so
 * the tests launch them by hand. Results are passed back with receiveResult.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Jobs 21-25 from the launcher, signed in as Asha (her seeded trips: 40001 booked for later, 40002 with a cab on its
 * way, 40003 done, 40004 cancelled): cancel, receipt and share, ride detail, tracking, rating.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TripsTest {

    private final AppDriver driver = new AppDriver();
    private StubServer server;
    private MainMapActivity map;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
        // signIn returns the main map reached after signing in, and every test starts from that
        // map.
        map = driver.signIn("9800000101", "asha2024");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the server's current records, so it reflects whatever the app has posted. A missing id
     * fails the test instead of returning null.
     */
    private JsonObject booking(String id) {
        for (JsonObject booking : server.bookings()) {
            if (booking.get("id").getAsString().equals(id)) {
                return booking;
            }
        }
        throw new AssertionError("no booking " + id);
    }

    /** The first view under the root that shows the text. */
    private static View withText(View root, String text) {
        // The search is depth-first with the root tried before its children, and children in index
        // order, so the first match in layout order wins. Only exact, whole-text matches count.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Because the instanceof check sits in the loop condition, a view that is not a ViewGroup
        // ends the loop at once and yields null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Job 21: a reason picked on the cancel panel goes with the cancel; the list shows the booking cancelled. */
    @Test
    public void aBookingIsCancelledFromTheListWithAReason() throws Exception {
        MyTripsActivity trips = MyTripsActivityTest.openTrips(driver, map);
        // Opens the cancel panel for the booking made for later. The next line picks a reason by
        // clicking the parent of the reason's label rather than the label itself.
        MyTripsActivityTest.row(trips, "40001").findViewById(R.id.btn_trip_cancel).performClick();
        ((View) trips.findViewById(R.id.tv_taxi_too_far).getParent()).performClick();
        withText(trips.cancelPanel, trips.getString(R.string.trips_confirm_cancel)).performClick();
        driver.settle(2000);

        assertEquals("Booking cancelled", ShadowToast.getTextOfLatestToast());
        // After the cancel, 40001 sorts below 40002 instead of first, and its row no longer offers
        // a cancel button.
        assertEquals(Arrays.asList("40002", "40001", "40003", "40004"), MyTripsActivityTest.rowIds(trips));
        assertEquals(View.GONE, MyTripsActivityTest.row(trips, "40001").findViewById(R.id.btn_trip_cancel).getVisibility());
        assertEquals("cancelled", booking("40001").get("status").getAsString());
        // The option reached through tv_taxi_too_far is stored on the server as "Booked by
        // mistake".
        assertEquals("Booked by mistake", booking("40001").get("cancellationReason").getAsString());
    }

    /** Job 21: a reason typed in the last option, with a rupee sign, reaches the server as typed. */
    @Test
    public void aTypedReasonGoesWithTheCancelAsTyped() throws Exception {
        MyTripsActivity trips = MyTripsActivityTest.openTrips(driver, map);
        MyTripsActivityTest.row(trips, "40001").findViewById(R.id.btn_trip_cancel).performClick();
        ((View) trips.otherCancelInput.getParent()).performClick();
        // The rupee sign is non-ASCII, so this checks that typed text reaches the server byte for
        // byte through the request encoding.
        trips.otherCancelInput.setText("Driver asked ₹50 extra");
        withText(trips.cancelPanel, trips.getString(R.string.trips_confirm_cancel)).performClick();
        driver.settle(2000);

        assertEquals("Booking cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Driver asked ₹50 extra", booking("40001").get("cancellationReason").getAsString());
    }

    /** Job 22: an empty address is refused, the prefilled one gets the receipt; a pending trip's link is shared. */
    @Test
    public void aReceiptIsMailedAndATrackingLinkShared() throws Exception {
        MyTripsActivity trips = MyTripsActivityTest.openTrips(driver, map);
        View done = MyTripsActivityTest.row(trips, "40003");
        done.findViewById(R.id.btn_trip_emailReceipt).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = (EditText) dialog.findViewById(R.id.et_emailReceipt);
        assertEquals("asha.kulkarni@example.com", email.getText().toString());
        email.setText("");
        // With the address cleared, the positive button only toasts. The receipt button is pressed
        // again below to reopen the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(100);
        assertEquals("Email id empty", ShadowToast.getTextOfLatestToast());

        done.findViewById(R.id.btn_trip_emailReceipt).performClick();
        // The reopened dialog is prefilled again, so accepting it mails the receipt to the stored
        // address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(1500);
        assertEquals("The receipt for trip 40003 has been mailed to asha.kulkarni@example.com.", ShadowToast.getTextOfLatestToast());

        MyTripsActivityTest.row(trips, "40002").findViewById(R.id.btn_trip_notify).performClick();
        driver.settle(1500);
        Intent share = shadowOf(trips).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must be the server's base URL followed by /t?c= and a run of word
        // characters. The code's value itself is not checked.
        assertTrue(text, text.matches("Track my cab ride here: " + server.getUrl() + "/t\\?c=\\w+"));
    }

    /** Job 23: the done trip's fare and invoice rows; the call button dials its driver. */
    @Test
    public void theRideDetailShowsTheInvoiceAndDialsTheDriver() throws Exception {
        MyTripsActivity trips = MyTripsActivityTest.openTrips(driver, map);
        MyTripsActivityTest.row(trips, "40003").findViewById(R.id.ll_fromTo).performClick();
        // The row click only queues the detail intent; the test starts the activity from that
        // intent itself.
        RideDetailActivity detail = driver.start(RideDetailActivity.class, shadowOf(trips).getNextStartedActivity());
        driver.settle(1500);

        List<String> texts = AppDriver.visibleTexts(detail);
        // containsAll ignores order, so each label and amount only has to appear somewhere among
        // the visible texts, not next to each other.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Prakash Gaikwad", "MH12-1006", " FARE : Rs.356.0/-",
                "Base Fare", "2 Kms", "Rs. 79.0", "Extra Kms", "14 Kms", "Rs. 182.0", "Trip Time Charge", "Rs. 58.5",
                "Surcharge", "Rs. 20", "Service Tax", "Rs. 16.98", "Paid through Cash", "Rs. 356.0")));
        withText(detail.getWindow().getDecorView(), detail.getString(R.string.ride_detail_call_driver)).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9700001006", dial.getDataString());
    }

    /** Job 24: the cab comes nearer on each poll with its ETA; the drop is changed; the booking is cancelled. */
    @Test
    public void trackingShowsTheCabComingChangesTheDropAndCancels() throws Exception {
        MyTripsActivity trips = MyTripsActivityTest.openTrips(driver, map);
        MyTripsActivityTest.row(trips, "40002").findViewById(R.id.iv_track).performClick();
        Intent open = shadowOf(trips).getNextStartedActivity();
        TrakingTaxiActivity tracking = driver.start(TrakingTaxiActivity.class, open);
        driver.settle(2000);
        List<String> texts = AppDriver.visibleTexts(tracking);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Rajesh Salunkhe", "9700001011", "MH12-1011")));
        String eta = tracking.statusMessageText.getText().toString();
        assertTrue(eta, eta.matches("Your driver is approx\\. [\\d.]+ km & \\d+ mins away"));
        // The marker at index 1 is taken as the cab. It is kept so it can be compared with the
        // marker at the same index after the next poll.
        Marker cab = tracking.map.markers.get(1);

        // The next poll comes TRACK_PAGE_REFRESH_TIME (20 s) after the first.
        driver.await(30000, () -> !eta.equals(tracking.statusMessageText.getText().toString()));
        // The cab marker's latitude must grow between the two polls.
        assertTrue(tracking.map.markers.get(1).getPosition().latitude > cab.getPosition().latitude);

        tracking.dropAddressText.performClick();
        Intent search = shadowOf(tracking).getNextStartedActivity();
        SearchLocationActivity place = driver.start(SearchLocationActivity.class, search);
        ((EditText) place.findViewById(R.id.et_search)).setText("Shivaji Chowk");
        driver.settle(1500);
        ListView results = (ListView) place.findViewById(R.id.lv_search_location);
        ListAdapter adapter = results.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            // The first row whose list_item_type is -1 is clicked. A null view is passed because
            // only the position and id reach the list's item listener.
            if (((FavouriteItem) adapter.getItem(row)).list_item_type == -1) {
                results.performItemClick(null, row, 0);
                break;
            }
        }
        driver.settle(1500);
        // The search screen's result is handed back by hand, because Robolectric does not deliver
        // results between activities started this way.
        shadowOf(tracking).receiveResult(search, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        driver.settle(2000);
        assertEquals("Your drop is now Shivaji Chowk, Shivaji Nagar, Nandipur.", ShadowToast.getTextOfLatestToast());
        assertEquals("Shivaji Chowk, Shivaji Nagar, Nandipur", tracking.dropAddressText.getText().toString());
        // The stored drop latitude must match the chosen place's latitude, 19.105, to within 1e-6.
        assertEquals(19.105, booking("40002").get("dropLatitude").getAsDouble(), 1e-6);

        tracking.cancelButton.performClick();
        ((View) tracking.findViewById(R.id.tv_wrong_add).getParent()).performClick();
        withText(tracking.cancelBookingLayout, tracking.getString(R.string.trips_confirm_cancel)).performClick();
        driver.settle(1500);
        assertTrue(tracking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tracking).getResultCode());
        assertEquals("Driver not reachable", booking("40002").get("cancellationReason").getAsString());
        // Passing RESULT_OK back to the trip list makes it refresh. 40002 keeps its place, but its
        // track icon is hidden.
        shadowOf(trips).receiveResult(open, shadowOf(tracking).getResultCode(), null);
        driver.settle(1500);
        assertEquals(Arrays.asList("40001", "40002", "40003", "40004"), MyTripsActivityTest.rowIds(trips));
        assertEquals(View.GONE, MyTripsActivityTest.row(trips, "40002").findViewById(R.id.iv_track).getVisibility());
    }

    /** Job 25: the next start asks to rate the done trip; no stars is refused, two stars ask for reasons. */
    @Test
    public void theNextStartAsksForARatingWithReasons() throws Exception {
        MainMapActivity next = driver.openMainMap();
        // openMainMap starts a new main map, and the feedback form is looked up on it by fragment
        // tag.
        DialogFragment form = (DialogFragment) next.getSupportFragmentManager().findFragmentByTag("FeedbackDialog");
        List<String> texts = AppDriver.visibleTexts(form.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("40003", "Prakash Gaikwad", "MH12-1006", "Fare: 356/-")));
        form.getView().findViewById(R.id.dialog_button_right).performClick();
        // Submitting with no stars only toasts and leaves the form open, so the same view is used
        // again below.
        assertEquals("Please select your rating.", ShadowToast.getTextOfLatestToast());

        ((RatingBar) form.getView().findViewById(R.id.rating_bar)).setRating(2);
        form.getView().findViewById(R.id.dialog_button_right).performClick();
        driver.settle(300);
        DialogFragment reasons = (DialogFragment) next.getSupportFragmentManager().findFragmentByTag("ReferralFeedbackFragment");
        // Checkbox children 0 and 3 are sent as the 1-based list "1,4", as the assertion further
        // down expects.
        ViewGroup boxes = (ViewGroup) reasons.getView().findViewById(R.id.reasons_list);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(3)).setChecked(true);
        reasons.getView().findViewById(R.id.dialog_button_right).performClick();
        driver.settle(1500);

        assertEquals(2, booking("40003").get("rating").getAsInt());
        assertEquals("1,4", booking("40003").get("ratingReasons").getAsString());
        MainMapActivity after = driver.openMainMap();
        // Once the trip is rated, a later start shows no feedback form.
        assertNull(after.getSupportFragmentManager().findFragmentByTag("FeedbackDialog"));
    }
}
