/*
 * Runs the start-up sequence. onCreate starts a background thread with AdvertisingIdRunnable and
 * connects a Google API client for location. Once the client is connected, the location settings
 * are checked and, if a last location is cached, it is reverse-geocoded in CityLookupTask. The
 * config fetch starts from onConnectionFailed or when the settings screen returns with
 * REQUEST_CHECK_SETTINGS. Its response is written to the preferences by saveConfig before
 * SplashConfigListener receives it. appPreferences and prefsEditor serve every read and write of
 * the same preferences file.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.talrivio.callbacks.TaskCallback;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.feedback.OtpFormBuilder;
import com.talrivio.consumer.otp.OTPActivity;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher: checks the location settings, fetches the start-up config into the preferences
 * and opens the next screen (the main map, or the OTP screen for a signed-in, unverified phone).
 */
public class SplashScreenActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code the location settings resolution is expected to return with. Any result code
     * under it, accepted or declined, leads to the config fetch.
     */
    static final int REQUEST_CHECK_SETTINGS = 4099;
    /**
     * Appended to AppConfig.primaryUrl, so ConsumerApp.onCreate must have filled that field first.
     */
    static final String CONFIG_PATH = "/api/consumer-app/config/";

    String logTag = SplashScreenActivity.class.getSimpleName();
    SharedPreferences appPreferences;
    /**
     * One editor is kept for the activity's life. saveConfig puts every value into it and commits
     * once.
     */
    SharedPreferences.Editor prefsEditor;
    AnalyticsTracker analytics;
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        appPreferences = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        prefsEditor = appPreferences.edit();
        analytics = AnalyticsTracker.getInstance();
        // The advertising-id work runs on its own thread, and nothing in this class waits for it.
        new Thread(new AdvertisingIdRunnable(this)).start();

        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        // connect returns at once; onConnected or onConnectionFailed is called later.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create()).build();
        // The settings verdict arrives in LocationSettingsCallback; the location lookup below does
        // not wait for it.
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, request)
                .setResultCallback(new LocationSettingsCallback(this));
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        // getLastLocation gives null when no fix is cached, and then the city lookup is skipped.
        if (location != null) {
            new CityLookupTask(new CityLookupCallback(this)).execute(location);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without the location service the settings check never happens, so the app goes straight
        // on to the config fetch.
        fetchAppConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so declining the location prompt still continues
        // start-up.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            fetchAppConfig();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the connect call in onCreate.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /** Asks the server for the start-up config; SplashConfigListener decides what comes next. */
    void fetchAppConfig() {
        // When offline, no request is sent. The dialog offers retry or exit, and cancelling it
        // finishes the activity like exit.
        if (!ValidationUtils.isNetworkAvailable(this)) {
            new AlertDialog.Builder(this).setTitle(R.string.no_network_title)
                    .setMessage(R.string.no_network_message)
                    .setPositiveButton(R.string.retry, new DismissAndProceedListener(this))
                    .setNegativeButton(R.string.exit, new DismissAndFinishListener(this))
                    .setOnCancelListener(new CancelAndFinishListener(this)).show();
            return;
        }
        SplashConfigListener listener = new SplashConfigListener(this);
        // The session query is appended to the full URL, and the same string is also passed as the
        // request's last argument.
        String url = ApiClient.appendSessionQuery(this, AppConfig.primaryUrl + CONFIG_PATH, false);
        // No tag is given, so the request is queued under ConsumerApp.TAG.
        ConsumerApp.getInstance().addToRequestQueue(new QueryChecksumRequest(this, Request.Method.GET, url, null,
                new SplashConfigResponseListener(this, listener), new SplashConfigErrorListener(listener), url));
    }

    /** Keeps each config value in the preferences with the type its readers use. */
    void saveConfig(JSONObject config) {
        // A response with no response_data object reaches here as null and leaves the preferences
        // untouched.
        if (config == null) {
            return;
        }
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = config.opt(key);
            // Integer is tested before Number, so whole numbers that fit in an int stay ints. A
            // Long or Double is stored as a float: 2.5 becomes 2.5f, and 3000000000 becomes
            // 3.0E9f.
            if (value instanceof Boolean) {
                prefsEditor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                prefsEditor.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                prefsEditor.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String) {
                prefsEditor.putString(key, value.toString());
            }
        }
        // commit writes synchronously, so the values are stored before SplashConfigListener gets
        // the response.
        prefsEditor.commit();
    }

    /** Turns the trackers on or off and names their events, as the start-up config says. */
    void applyAnalyticsConfig() {
        // Each flag defaults to false, so a config that lacks a flag turns that tracker off.
        analytics.setGaEnabled(appPreferences.getBoolean("GA_ENABLED", false));
        analytics.setLocalyticsEnabled(appPreferences.getBoolean("LOCALYTICS_ENABLED", false));
        analytics.setMoEngageEnabled(appPreferences.getBoolean("moengage_enable", false));
        analytics.setAdEventsEnabled(appPreferences.getBoolean("AD_EVENTS_ENABLED", false));
        analytics.setTracingEnabled(appPreferences.getBoolean("TRACING_ENABLED", false));
        analytics.setGaPropertyKeys(list("GA_PROPERTY_KEYS"));
        analytics.setLocalyticsPropertyKeys(list("LOCALYTICS_PROPERTY_KEYS"));
        analytics.setMoEngagePropertyKeys(list("MOENGAGE_PROPERTY_KEYS"));
        analytics.setEventNames(list("EVENT_NAMES"));
        analytics.setAdEventNames(list("AD_EVENT_NAMES"));
    }

    /**
     * Splits a comma-separated preference into a new mutable list; a missing or empty value gives
     * an empty list. For example, "a,b" gives [a, b], and "a, b" gives "a" and " b" because items
     * are not trimmed.
     */
    private ArrayList<String> list(String key) {
        String value = appPreferences.getString(key, "");
        return new ArrayList<String>(value.isEmpty() ? new ArrayList<String>() : Arrays.asList(value.split(",")));
    }

    void showUpgradeDialog(boolean forced) {
        View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
        Button updateButton = (Button) view.findViewById(R.id.update_button);
        Button laterButton = (Button) view.findViewById(R.id.later_button);
        // A forced upgrade hides the later button and makes the dialog non-cancellable, so back
        // cannot skip it. Otherwise cancelling goes to SplashCancelListener.
        laterButton.setVisibility(forced ? View.GONE : View.VISIBLE);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(!forced)
                .setOnCancelListener(new SplashCancelListener(this)).create();
        // The button handlers are attached when the dialog shows, by DialogShowListener.
        dialog.setOnShowListener(new DialogShowListener(this, updateButton, laterButton));
        dialog.show();
    }

    void showServerErrorDialog() {
        // Offers retry or exit. Cancelling with back finishes the activity, as in the no-network
        // dialog.
        new AlertDialog.Builder(this).setTitle(R.string.server_error_title)
                .setMessage(R.string.server_error_message)
                .setPositiveButton(R.string.retry, new DismissAndRetryListener(this))
                .setNegativeButton(R.string.exit, new DismissAndExitListener(this))
                .setOnCancelListener(new CancelAndFinishListener(this)).show();
    }

    void openPlayStore() {
        // Opens this package's page in the store app. If no app handles the market scheme, the
        // store web page is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /** A signed-in user whose phone is not verified goes to the OTP screen, everyone else to the map. */
    void proceedToNextScreen() {
        // The OTP check runs only for a signed-in user; && skips it otherwise.
        boolean otpPending = appPreferences.getBoolean("loggedin", false)
                && new OtpFormBuilder().shouldShowOtp(appPreferences);
        Intent intent = new Intent(this, otpPending ? OTPActivity.class : MainMapActivity.class);
        // Launch extras are copied to the next screen's intent. getExtras is null when there were
        // none.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // finish takes the splash off the back stack, so back from the next screen does not return
        // here.
        finish();
    }

    /** Reverse-geocodes the current location; the callback keeps the city. */
    class CityLookupTask extends AsyncTask<Location, Void, List<Address>> {
        private final TaskCallback<Void, Void, List<Address>> callback;

        CityLookupTask(TaskCallback<Void, Void, List<Address>> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the lookup starts.
            callback.onStart();
        }

        @Override
        protected List<Address> doInBackground(Location... locations) {
            try {
                // Asks for at most one address, using the first location passed to execute.
                return new Geocoder(SplashScreenActivity.this).getFromLocation(
                        locations[0].getLatitude(), locations[0].getLongitude(), 1);
            } catch (Exception e) {
                AppLogger.logError(logTag, "City lookup failed: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            callback.onResult(addresses);
        }
    }
}
