/*
 * Exercises booking from the main map a guest reaches through the launcher, against a StubServer
 * started at the same point for each test. The tests tap the screen's buttons, let time pass with
 * pass or settle so the app's timers and server calls run, then read dialog texts, the activity
 * the map started and the bookings the server recorded. bookingDialog passes 20 s of device clock
 * and returns the latest dialog; lastBooking reads the newest booking. Results of the screens the
 * map opens are fed back with receiveResult so a second booking can start from the same map.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Jobs 5-8: book now, book for later, a coupon and a surge factor, from the launcher's main map as a guest. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private final AppDriver driver = new AppDriver();
    private StubServer server;
    private MainMapActivity map;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
        // openMainMap runs the splash and settles for 3 s, so nearby cabs and fares are loaded
        // before any test taps.
        map = driver.openMainMap();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The booking dialog after the search timer's ticks: the cancel window, the booking, the status polls. */
    private Dialog bookingDialog() throws InterruptedException {
        // pass advances the looper clock in 100 ms steps with a 20 ms real sleep each, so 20000 ms
        // is 200 steps, about 4 s of real time.
        driver.pass(20000);
        // The dialog is returned without checking that it shows; tests read its texts or press its
        // button directly.
        return ShadowDialog.getLatestDialog();
    }

    private JsonObject lastBooking() {
        List<JsonObject> bookings = server.bookings();
        // The index size - 1 gives the last element of the list the server returns; with no
        // bookings it throws.
        return bookings.get(bookings.size() - 1);
    }

    /** Job 5: pick now books the nearest free hatchback; OK opens tracking for that booking; back on the map, the next booking is the second trip. */
    @Test
    public void bookNowEndsOnTheTrackingScreenWithTheBooking() throws Exception {
        map.findViewById(R.id.btn_pick_now).performClick();
        Dialog dialog = bookingDialog();

        // Only the dialog's own views are read, so texts on the map behind it cannot satisfy the
        // checks.
        List<String> texts = AppDriver.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("TRIP# 1"));
        assertTrue(texts.contains("Thank you for booking with us! Your cab is on its way."));
        // Pressing btn_cancleBooking here is the OK that opens tracking.
        dialog.findViewById(R.id.btn_cancleBooking).performClick();
        Intent tracking = shadowOf(map).getNextStartedActivity();
        assertEquals(TrakingTaxiActivity.class.getName(), tracking.getComponent().getClassName());
        JsonObject booking = lastBooking();
        assertEquals(booking.get("id").getAsString(), tracking.getStringExtra("booking_id"));
        assertEquals("assigned", booking.get("status").getAsString());
        assertEquals("hatchback", booking.get("carType").getAsString());
        assertEquals("MH12-1001", booking.get("cabId").getAsString());

        // Returning RESULT_CANCELED with no data is the tracking screen closing, which puts the
        // map back ready to book.
        shadowOf(map).receiveResult(tracking, Activity.RESULT_CANCELED, null);
        map.findViewById(R.id.btn_pick_now).performClick();
        assertTrue(AppDriver.visibleTexts(bookingDialog().getWindow().getDecorView()).contains("TRIP# 2"));
        assertEquals("MH12-1002", lastBooking().get("cabId").getAsString());
        // BOOKING_FREQUENCY in the app's own preferences has counted both bookings.
        assertEquals(2, map.getSharedPreferences("TFSCustomerApp", 0).getInt("BOOKING_FREQUENCY", 0));
    }

    /** Job 6: a pickup time in the past is refused by the picker; tomorrow 10:30 is booked and My trips opens. */
    @Test
    public void bookForLaterRefusesThePastAndGoesToMyTrips() throws Exception {
        map.findViewById(R.id.btn_pick_later).performClick();
        driver.settle(300);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Calendar.getInstance uses the default time zone the driver set, so yesterday and
        // tomorrow are days in the device's zone.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(300);
        assertEquals("Choose appropriate pickup Time", ShadowToast.getTextOfLatestToast());

        // The picker is fetched again rather than reused, since the refusal may have shown a new
        // dialog.
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // day was today minus 1; adding 2 makes it today plus 1, i.e. tomorrow.
        day.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
        time.setCurrentHour(10);
        time.setCurrentMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(1500);
        // The map shows the chosen pickup relative to today, as "Tomorrow 10:30 AM".
        assertTrue(AppDriver.visibleTexts(map).contains("Tomorrow 10:30 AM"));
        map.findViewById(R.id.btnConfirm).performClick();
        driver.settle(2000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains(
                "Your booking is confirmed. Cab details will reach you before the pickup time."));
        dialog.findViewById(R.id.btn_cancleBooking).performClick();
        Intent trips = shadowOf(map).getNextStartedActivity();
        assertEquals(MyTripsActivity.class.getName(), trips.getComponent().getClassName());
        assertTrue(trips.getBooleanExtra("KEY_REFRESH", false));
        JsonObject booking = lastBooking();
        assertEquals("pending", booking.get("status").getAsString());
        // day still carries the current time of day, so only its first 10 characters, the date,
        // are used and " 10:30" is appended; pickupAt is epoch milliseconds formatted in the same
        // default zone.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT);
        assertEquals(format.format(day.getTime()).substring(0, 10) + " 10:30",
                format.format(booking.get("pickupAt").getAsLong()));
    }

    /** Job 7: an empty code and an unknown one are refused; a valid one shows on the coupon row and goes with the booking, and not with the next. */
    @Test
    public void aValidCouponShowsOnTheRowAndGoesWithTheBooking() throws Exception {
        map.findViewById(R.id.ll_couponCode).performClick();
        driver.settle(300);
        Dialog coupon = ShadowDialog.getLatestDialog();
        EditText code = (EditText) coupon.findViewById(R.id.et_coupon_code);
        // With the field empty the refusal comes without settling, so the toast is read at once.
        coupon.findViewById(R.id.btn_Apply_Coupon).performClick();
        assertEquals("Please enter a coupon code", ShadowToast.getTextOfLatestToast());
        code.setText("ride100");
        coupon.findViewById(R.id.btn_Apply_Coupon).performClick();
        driver.settle(1500);
        // The code typed as "ride100" comes back upper-cased in the toast, as "first50" is later
        // sent as FIRST50 while the row shows what was typed.
        assertEquals("RIDE100 is not a valid coupon code", ShadowToast.getTextOfLatestToast());
        assertTrue(coupon.isShowing());

        code.setText("first50");
        coupon.findViewById(R.id.btn_Apply_Coupon).performClick();
        driver.settle(1500);
        assertEquals("Coupon applied: Rs.50 off your ride", ShadowToast.getTextOfLatestToast());
        assertFalse(coupon.isShowing());
        assertTrue(AppDriver.visibleTexts(map).contains("first50"));

        map.findViewById(R.id.btn_pick_now).performClick();
        bookingDialog().findViewById(R.id.btn_cancleBooking).performClick();
        assertEquals("FIRST50", lastBooking().get("couponCode").getAsString());

        // The tracking intent is taken straight from the map to answer it with a cancel result.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // earlier counts the bookings after the coupon one, so the check below requires exactly
        // one more.
        int earlier = server.bookings().size();
        map.findViewById(R.id.btn_pick_now).performClick();
        assertTrue(AppDriver.visibleTexts(bookingDialog().getWindow().getDecorView()).contains("TRIP# 2"));
        assertEquals(earlier + 1, server.bookings().size());
        // The coupon goes with one booking only: the next has no couponCode field at all.
        assertFalse(lastBooking().has("couponCode"));
    }

    /** Job 8: a sedan in Nandipur is surged: declining books nothing, accepting books at 1.5. */
    @Test
    public void aSurgedCarTypeAsksFirstAndBooksAtItsFactor() throws Exception {
        // Counted before any tap, so declining the surge must leave the count unchanged.
        int earlier = server.bookings().size();
        // Tab index 1 is the one whose booking below carries the carType "sedan".
        driver.tapVehicle(map, 1);

        map.findViewById(R.id.btn_pick_now).performClick();
        driver.settle(1500);
        Dialog surge = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.visibleTexts(surge.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("1.5 X"));
        assertTrue(texts.contains("₹119"));
        surge.findViewById(R.id.surchage_cancel_btn).performClick();
        // 20 s is the same span bookingDialog waits, so a booking made despite the decline would
        // have reached the server by now.
        driver.pass(20000);
        assertEquals(earlier, server.bookings().size());

        map.findViewById(R.id.btn_pick_now).performClick();
        driver.settle(1500);
        // A second pick now asks again; the continue button this time goes ahead with the surged
        // booking.
        ShadowDialog.getLatestDialog().findViewById(R.id.surcharge_continue_btn).performClick();
        // Only the time this waits matters here; the dialog it returns is not used.
        bookingDialog();
        JsonObject booking = lastBooking();
        assertEquals("sedan", booking.get("carType").getAsString());
        assertEquals(1.5, booking.get("surgeFactor").getAsDouble(), 1e-9);
    }
}
