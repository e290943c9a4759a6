/*
 * Drives the launcher screen through AppDriver against a local StubServer and checks where startup
 * leads. setUp starts a fresh server for each test and tearDown stops whatever the field holds, so
 * a test that replaces the server must store the new one there. A normal start saves the service
 * polygon, the tracking refresh time and the city in the splash screen's preferences, then opens
 * the main map. An unreachable server, a forced update and an optional update each hold the splash
 * behind a dialog, which the test then answers.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the start, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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

    private SplashScreenActivity launch() {
        return driver.start(SplashScreenActivity.class, new Intent(driver.app, SplashScreenActivity.class));
    }

    @Test
    public void theLauncherStoresTheConfigAndOpensTheMainMap() throws Exception {
        SplashScreenActivity splash = launch();
        // awaitNext waits up to 10 s for the splash to start another activity. The later tests
        // expect null, which means the splash stayed put behind a dialog.
        Intent next = driver.awaitNext(splash, 10000);
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.appPreferences.getString("POLYGON", "").contains("Nandipur"));
        assertEquals(20, splash.appPreferences.getInt("TRACK_PAGE_REFRESH_TIME", 0));
        assertEquals("Nandipur", splash.appPreferences.getString("CITY", ""));
    }

    @Test
    public void withTheServerDownTheErrorDialogRetriesOnceItIsUp() throws Exception {
        // The port is kept so that the restarted server listens at the address the app already
        // uses.
        int port = server.getPort();
        server.stop();
        SplashScreenActivity splash = launch();
        assertNull(driver.awaitNext(splash, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.server_error_title), shadowOf(dialog).getTitle().toString());

        // The new server is stored back in the field so that tearDown stops it. The positive
        // button then retries startup against it.
        server = StubServer.start(port);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = driver.awaitNext(splash, 10000);
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aForcedUpdateOffersOnlyTheStore() throws Exception {
        server.setForceUpdate(true);
        SplashScreenActivity splash = launch();
        assertNull(driver.awaitNext(splash, 10000));
        View dialogView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With the update forced, the later button is hidden, so updating is the only way past the
        // dialog.
        assertEquals(View.GONE, dialogView.findViewById(R.id.later_button).getVisibility());

        dialogView.findViewById(R.id.update_button).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.talrivio.consumer"));
    }

    @Test
    public void anOptionalUpdateCanBeLeftForLater() throws Exception {
        server.setForceUpdate(false);
        SplashScreenActivity splash = launch();
        assertNull(driver.awaitNext(splash, 10000));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.later_button).performClick();
        // Choosing later goes straight on to the main map; the intent is read from the shadow
        // without waiting.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), next.getComponent().getClassName());
    }
}
