package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.ListView;

import com.moe.pushlibrary.MoEHelper;
import com.talrivio.utils.AnalyticsTracker;

import de.psdev.licensesdialog.LicensesDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The city picker, the about screen and the analytics event a city pick sends. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // No Play services here: the Facebook SDK's advertising-id lookup must find no service to bind.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        prefs = app.getSharedPreferences("TFSCustomerApp", 0);
        prefs.edit().putString("POLYGON", "[{\"city\":\"Pune\",\"polygon\":[]},{\"city\":\"Bangalore\",\"polygon\":[]}]")
                .putString("CITY", "Pune").commit();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
    }

    @After
    public void tearDown() {
        AnalyticsTracker.getInstance().setMoEngageEnabled(false);
    }

    private Activity pickFirstCity() {
        SelectCityActivity activity = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        list.performItemClick(null, 0, 0);
        return activity;
    }

    /** Job 10: with location off the user picks a city by hand; the list is sorted by name. */
    @Test
    public void pickingACityStoresItAndReturnsTheManualChoice() {
        Activity activity = pickFirstCity();

        assertEquals("Bangalore", prefs.getString("CITY", ""));
        assertTrue(prefs.getBoolean("SwitchCity", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("isSelectedCity", false));
        assertTrue(activity.isFinishing());
    }

    /** Job 35: with MoEngage switched on as the start-up config does, a city pick is sent as its event. */
    @Test
    public void cityPickIsSentAsAMoEngageEvent() {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        analytics.setMoEngageEnabled(true);
        analytics.setMoEngagePropertyKeys(new ArrayList<String>(Arrays.asList("event_name")));
        MoEHelper.events.clear();

        pickFirstCity();

        assertEquals(1, MoEHelper.events.size());
        assertTrue(MoEHelper.events.get(0).startsWith("City Selected "));
        assertEquals("Bangalore", MoEHelper.userAttributes.get("city"));
    }

    /** Job 12: the about screen shows the version and opens the licences dialog. */
    @Test
    public void aboutShowsVersionAndLicences() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(activity.versionView.getText().toString().startsWith("Version "));

        activity.LegalNotice(null);
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof LicensesDialogFragment);
    }
}
