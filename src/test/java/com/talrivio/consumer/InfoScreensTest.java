package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.talrivio.stubserver.StubServer;
import com.talrivio.utils.AnalyticsTracker;

import de.psdev.licensesdialog.LicensesDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The city picker and a city switch on the map, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private final AppDriver driver = new AppDriver();
    private final Application app = driver.app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // No Play services here: the Facebook SDK's advertising-id lookup must find no service to bind.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        server = StubServer.start(0);
        driver.useServer(server);
    }

    @After
    public void tearDown() {
        server.stop();
        AnalyticsTracker.getInstance().setMoEngageEnabled(false);
    }

    /**
     * With location off, the launcher's location settings are left as they are; the main map then asks for the
     * city, and the picker's list (by name) gives it the city at the position.
     */
    private MainMapActivity pickCityByHand(int position) throws InterruptedException {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        SplashScreenActivity splash = driver.start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        Intent settings = driver.awaitNext(splash, 10000);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        MainMapActivity map = driver.start(MainMapActivity.class, driver.awaitNext(splash, 10000));
        driver.settle(1500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.visibleTexts(dialog.getWindow().getDecorView())
                    .contains("Unable to access your location. Turn it ON from Location services.")) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        driver.settle(300);
        Intent pick = shadowOf(map).getNextStartedActivity();
        SelectCityActivity picker = driver.start(SelectCityActivity.class, pick);
        assertEquals(Arrays.asList("Select your city", "Kesarganj", "Nandipur", "Sagarpur"),
                AppDriver.visibleTexts(picker).subList(0, 4));
        ((ListView) picker.findViewById(R.id.listView1)).performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        shadowOf(map).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        driver.settle(3000);
        return map;
    }

    /** Job 10: the city picked by hand centres the map with its vehicles; locate-me in another city switches to its vehicles. */
    @Test
    public void aCityPickedByHandAndASwitchOnTheMapShowTheirVehicles() throws Exception {
        MainMapActivity map = pickCityByHand(0);
        LatLng centre = AppDriver.mapOf(map).getCameraPosition().target;
        assertEquals(25.4, centre.latitude, 1e-6);
        assertEquals(78.6, centre.longitude, 1e-6);
        List<String> texts = AppDriver.visibleTexts(map);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sedan", "Hatchback")));
        assertFalse(texts.contains("SUV"));

        driver.setLocation(19.1047, 74.7055);
        map.findViewById(R.id.btnCurrentLocation).performClick();
        driver.pass(1000);
        driver.settle(1000);
        texts = AppDriver.visibleTexts(map);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Shivaji Chowk, Shivaji Nagar, Nandipur", "Hatchback", "Sedan", "SUV")));
    }

    /** Job 12: the about screen from the menu shows the version, opens the policy page and the licences dialog. */
    @Test
    public void aboutShowsVersionAndLicences() throws Exception {
        driver.setLocation(19.1047, 74.7055);
        MainMapActivity map = driver.openMainMap();
        driver.dragFromLeftEdge(map);
        ((ViewGroup) map.findViewById(R.id.view_menu)).getChildAt(6).performClick();
        AboutUsActivity activity = driver.start(AboutUsActivity.class, shadowOf(map).getNextStartedActivity());
        assertTrue(activity.versionView.getText().toString().startsWith("Version "));

        click(activity, activity.getString(R.string.about_us_privacy_policy));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, activity.getString(R.string.about_us_legal_notices));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof LicensesDialogFragment);
    }

    /** Clicks the shown view of the activity that reads the text. */
    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
