/*
 * Checks the app's background work end to end. Each test starts a StubServer with the device at
 * one point, then sends the Play install broadcast or opens the main map and lets the app's
 * services run. It then reads what reached the server, the notification manager, the default
 * preferences or the static records of the tracking libraries. awaitCall polls the server between
 * short bursts of service running, so calls made from background threads are waited for rather
 * than expected at once.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.location.LocationServices;
import com.localytics.android.LocalyticsSession;
import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.internal.GeofenceHitProcessor;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Jobs 32-36: push, install attribution, in-app tracking, analytics and geofences, from the install broadcast and the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * The publisher travels Base64-encoded inside the referrer; the download test expects it
     * stored decoded as "pub-7".
     */
    private static final String REFERRER = "utm_source=adnet&utm_campaign=launch&af_publisher="
            + Base64.encodeToString("pub-7".getBytes(), Base64.NO_WRAP);

    private final AppDriver driver = new AppDriver();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server on a free port, stopped in tearDown, so the calls it
        // records come from that test alone.
        server = driver.serveAt(19.1047, 74.7055);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Play's broadcast when the app is installed from a link with a referrer. */
    private void install() throws Exception {
        // 2000 ms of services after the broadcast gives the receivers' services time to register
        // and post before the checks.
        driver.broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", REFERRER), 2000);
    }

    /** The fields of the first call at the path whose field has the value, waiting up to 10 s for it. */
    private Map<String, String> awaitCall(String path, String field, String value) throws Exception {
        // 100 rounds of runServices(100) make the 10 s bound; the received calls are searched from
        // the start each round, so the first matching call wins even if it arrived late.
        for (int i = 0; i < 100; i++) {
            for (Map<String, String> call : server.received(path)) {
                if (value.equals(call.get(field))) {
                    return call;
                }
            }
            driver.runServices(100);
        }
        throw new AssertionError("no " + path + " with " + field + "=" + value + " in " + server.received(path));
    }

    @Test
    public void theInstallRegistersForPushAndATripPushOpensTrackingTheTaxi() throws Exception {
        install();
        String token = GCMRegistrar.getRegistrationId(driver.app);
        // containsValue looks at the values only, so whatever key the server files the token under
        // does not matter.
        assertTrue(server.deviceTokens("").containsValue(token));

        driver.broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(driver.app.getPackageName())
                .putExtra("screen", "5").putExtra("bookingId", "B-77").putExtra("message", "Your cab is 2 minutes away"), 1000);
        Notification notification = shadowOf((NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(5);
        assertEquals("Your cab is 2 minutes away", shadowOf(notification).getContentText());
        // Sending the PendingIntent acts as the user's tap; the activity it starts is recorded on
        // the application, hence shadowOf(app).
        notification.contentIntent.send();
        Intent opened = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(TrakingTaxiActivity.class.getName(), opened.getComponent().getClassName());
        // The push's bookingId extra reaches the tracking screen under the key booking_id.
        assertEquals("B-77", opened.getStringExtra("booking_id"));
    }

    @Test
    public void theInstallReferrerReachesTheDownloadPostback() throws Exception {
        install();
        // Matching on utm_source skips any download postback that lacks the referrer's fields.
        Map<String, String> postback = awaitCall("/postback/download", "utm_source", "adnet");
        assertEquals("launch", postback.get("utm_campaign"));
        assertEquals("com.talrivio.consumer", postback.get("af_packagename"));
        assertEquals(GCMRegistrar.getRegistrationId(driver.app), postback.get("af_devicetoken"));
        assertEquals("pub-7", PreferenceManager.getDefaultSharedPreferences(driver.app).getString("af_publisher", null));
        // A count of 1 shows the single install broadcast was counted once.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(driver.app).getInt("download_count", 0));
    }

    @Test
    public void screenViewsAndThePurchaseEventReachTheTracker() throws Exception {
        install();
        awaitCall("/postback/download", "utm_source", "adnet");
        MainMapActivity activity = driver.openMainMap();
        awaitCall("/inapp/track", "af_page", "MainMapActivity");

        // Pick now creates a booking; its tracker call carries the fixed purchase fields checked
        // below and the page it came from.
        activity.findViewById(R.id.btn_pick_now).performClick();
        Map<String, String> purchase = awaitCall("/inapp/track", "af_pevent", "Booking Created");
        assertEquals("tfs123", purchase.get("af_ptid"));
        assertEquals("1", purchase.get("af_pqty"));
        assertEquals("MainMapActivity", purchase.get("af_page"));
    }

    @Test
    public void theStartUpConfigTurnsOnTheAnalyticsOfTheMenu() throws Exception {
        // The trackers keep their records in static lists, which are cleared first so that index 0
        // below is the first hit after this point.
        ConsumerApp.getTracker().hits.clear();
        MoEHelper.events.clear();
        LocalyticsSession.events.clear();
        driver.dragFromLeftEdge(driver.openMainMap());

        Map<String, String> event = ConsumerApp.getTracker().hits.get(0);
        // The three fields are joined as "&t &ec &ea" so one assertion checks the hit type,
        // category and action together.
        assertEquals("event Dashboard Dashboard Clicked", event.get("&t") + " " + event.get("&ec") + " " + event.get("&ea"));
        // A regex matches the whole event text, with the braces escaped; the location is the point
        // set in setUp.
        assertTrue(MoEHelper.events.toString(), MoEHelper.events.get(0).matches("Dashboard Clicked \\{\"location\":\"19.1047,74.7055\"\\}"));
        assertEquals("[Dashboard Clicked {} [Nandipur, Never, Not Signed In] 0]", LocalyticsSession.events.toString());
    }

    @Test
    public void fencesAroundTheCityAreSetAtTheStartAndEnteringOneIsReported() throws Exception {
        // The fences and hits are static too, so both are emptied before the map opens and sets
        // its fences.
        LocationServices.GeofencingApi.geofences.clear();
        GeofenceHitProcessor.hits.clear();
        driver.openMainMap();
        String station = "gz-nandipur-junction-railway-station-station-road-nandipur";
        assertTrue(LocationServices.GeofencingApi.geofences.keySet().contains(station));
        assertTrue(LocationServices.GeofencingApi.geofences.keySet().contains("gz-nandipur-airport-airport-road-nandipur"));
        assertTrue(GeofenceHitProcessor.hits.isEmpty());

        // The new point lies in the station's fence and not the airport's; runServices lets the
        // app's services handle the move, after which the station's is the only hit.
        driver.setLocation(19.0916, 74.7231);
        driver.runServices(1000);
        assertEquals("[" + station + " 1]", GeofenceHitProcessor.hits.toString());
    }
}
