/*
 * Shows a live tracking screen for one booking, identified by the booking_id intent extra, with a
 * map, driver details, a status line, an SOS icon and a cancellation panel. onCreate reads tuning
 * values from the shared preferences, builds the views, centers the map on the stored city and
 * starts DriverDetailsTask. LocationUpdateTask turns each track-taxi reply into map markers and
 * button states keyed on bookingStatus. Its finally block calls scheduleRefresh, which arms
 * refreshTimer with a BookingPollTask while the status is 2 to 5, so polling goes on until status
 * 5 tears the timer down. Cancellation, sharing, drop-location change and analytics each run
 * through their own task or request, and all of them share the activity's fields and preferences.
 */
package com.talrivio.consumer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.Logger;
import com.talrivio.consumer.model.SearchLocation;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ValidationUtils;
import com.talrivio.utils.ProgressHud;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is passed as the last argument of every ProgressHud.createProgressDialog call here,
 * and its onCancel callback is empty.
 */
public class TrakingTaxiActivity extends FragmentActivity
        implements DialogInterface.OnCancelListener {

    GoogleMap map;
    TextView dropAddressText;
    LinearLayout taxiDetailsLayout, rootDetailsLayout;
    RelativeLayout bookingIdLayout, statusMessageLayout,
            cancelBookingLayout, mapLayout;
    TextView monthText, timeText, bookingIdText, trackingTaxiDetailsText,
            statusMessageText, nameText, numberText, wrongTimeText,
            wrongAddText, earlyTaxiText, taxiTooFarText;
    ImageView callerIcon, trackingIcon;
    Button notifyButton, cancelButton;
    EditText otherReasonText;
    ShareLinkTask shareLinkTask;
    String bookingId;
    DriverDetailsTask driverDetailsTask;
    Dialog loadingDialog;

    /**
     * Poll interval in seconds. onCreate replaces this default with TRACK_PAGE_REFRESH_TIME, and
     * scheduleRefresh multiplies it by 1000, so 20 gives a 20000 ms delay.
     */
    int refreshSeconds = 20;
    /**
     * One timer is shared by every poll cycle. Status 5 cancels it and sets it to null, and
     * onDestroy cancels it; after either, scheduleRefresh can no longer arm it.
     */
    Timer refreshTimer;
    /**
     * Read by onDropLocationClicked, which opens the drop-location search only while this is
     * non-null.
     */
    LatLng pickupLatLng;
    /**
     * Last booking_status received from track-taxi. The branches in handleTrackResponse use 1
     * through 6, and scheduleRefresh polls only for 2 to 5. Because this is a field, a reply that
     * fails to parse keeps the previous value, so the poll decision still follows the last good
     * status.
     */
    private int bookingStatus;
    /**
     * Set only when a track reply carries is_ola_booking, so a reply without the key keeps the
     * earlier value. It gates the extra Localytics events on tracking, completion and
     * cancellation.
     */
    boolean isOlaBooking;
    /**
     * Radio row chosen in the cancel panel, 1 to 5. resetRadioButtons sets it to 1 when the panel
     * opens, and onConfirmClick maps it to a reason; at 0 no row has been chosen yet.
     */
    int selectedReason = 0;
    String cancellationReason;
    /**
     * Reasons from the CANCELLATION_REASONS preference, split on '$'. Only the first four label
     * radio rows.
     */
    ArrayList<String> cancellationReasons;

    /**
     * Every preference read or written on this screen lives in this private preferences file.
     */
    String prefsName = "TFSCustomerApp";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    String userId;

    private AnalyticsTracker analyticsTracker;
    static final String TAG = TrakingTaxiActivity.class.getSimpleName();
    boolean launchedFromRelaunch = false;
    /**
     * Checked before the driver-details dialog is dismissed or the timeout dialog is shown, so
     * neither is touched while the activity is off screen.
     */
    private boolean isResumed = false;// to check Activity is in back stack or showing on screen.

    /**
     * Zoom level used by centerMapOnCity. onCreate overwrites it from TRACK_TAXI_ZOOM_LEVEL, whose
     * default "14" differs from this initial 15.
     */
    int zoomLevel = 15;

    /**
     * True when USE_VTS_TRACK_TAXI_ETA is "1". The ETA line then comes from the track reply's
     * distance and eta fields, and DistanceMatrixTask results are not shown.
     */
    private boolean useVtsEta;
    String cancellationReasonsText;
    private ImageView sosImage;
    /**
     * Reset to false on each successful track reply before show_sos is read, so a reply without
     * the key hides the SOS icon.
     */
    private boolean showSos;
    private com.localytics.android.LocalyticsSession localyticsSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_taxi_screen);
        // The editor is created once and reused by every analytics write and booking-frequency
        // write in this activity.
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        analyticsTracker = AnalyticsTracker.getInstance();
        // The Localytics session is opened here and in onResume and closed in onPause; each upload
        // call sends whatever events are queued.
        localyticsSession = new com.localytics.android.LocalyticsSession(this);
        localyticsSession.open();
        localyticsSession.upload();
        refreshTimer = new Timer();
        userId = prefs.getString("user_id", "");
        // booking_id drives every API call on this screen. app_relaunch only changes the analytics
        // label written by trackLaunch.
        if (getIntent() != null) {
            bookingId = getIntent().getStringExtra("booking_id");
            launchedFromRelaunch = getIntent().getBooleanExtra("app_relaunch", false);
        }
        // The preference is stored as a string. parseInt throws NumberFormatException on a
        // non-numeric value, and nothing here catches it. Any number other than 1 leaves VTS ETA
        // off.
        int vtsEta = Integer.parseInt(prefs.getString("USE_VTS_TRACK_TAXI_ETA", "0"));
        useVtsEta = vtsEta == 1 ? true : false;
        // Unlike the neighbouring values this one is read with getInt, so the preference has to
        // have been stored as an int; SharedPreferences throws ClassCastException for a string
        // under the same key.
        refreshSeconds = prefs.getInt("TRACK_PAGE_REFRESH_TIME", 20);
        zoomLevel = Integer.parseInt(prefs.getString("TRACK_TAXI_ZOOM_LEVEL", "14"));
        cancellationReasons = new ArrayList<String>();
        cancellationReasonsText = prefs.getString("CANCELLATION_REASONS", "Driver denied duty$Driver not reachable$I'm getting late$Booked by mistake");
        // split takes a regex, so '$' is escaped. The default text yields four reasons, and
        // String.split drops trailing empty pieces, so "A$B$" gives just A and B.
        String[] reasonsList = cancellationReasonsText.split("\\$");
        for (int i = 0; i < reasonsList.length; i++) {
            cancellationReasons.add(reasonsList[i]);
        }

        // initViews must run before centerMapOnCity, because it assigns map. It also reads the
        // cancellationReasons list filled just above.
        initViews();
        centerMapOnCity();
        trackLaunch();

        // First load of the driver details. onResume starts a fresh task if onPause cancelled this
        // one mid-request.
        driverDetailsTask = new DriverDetailsTask();
        driverDetailsTask.execute();

    }

    /**
     * CENTER holds a JSON object keyed by the CITY value, and each entry is a "lat,lng" string.
     * For "12.97,77.59" the camera moves to latitude 12.97, longitude 77.59 and then animates to
     * zoomLevel. A missing key, bad JSON or a bad number is caught and printed, and the camera
     * stays where it was.
     */
    private void centerMapOnCity() {

        try {

            double latitude;
            double longitude;

            String cityEnabled = prefs.getString("CITY", "");
            String cityCentersPref = prefs.getString("CENTER", "");

            JSONObject jsonCenters = new JSONObject(cityCentersPref);

            String cityCenter = jsonCenters.getString(cityEnabled);

            String[] latLng = cityCenter.split(",");


            latitude = Double.valueOf(latLng[0]);
            longitude = Double.valueOf(latLng[1]);

            LatLng center = new LatLng(latitude, longitude);

            // Clears any markers before moving; later track replies clear the map again and draw
            // their own markers.
            map.clear();
            CameraUpdate update1 = CameraUpdateFactory.newLatLng(center);
            map.moveCamera(update1);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(zoomLevel);
            map.animateCamera(zoom);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Marks the activity as off screen and closes Localytics. The progress dialog is cancelled
     * only when the activity is finishing. A running DriverDetailsTask is cancelled, so its
     * onCancelled closes its dialog, and onResume restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        localyticsSession.close();
        localyticsSession.upload();

        if (isFinishing() && (loadingDialog != null)
                && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }

        if (shareLinkTask != null) {
            if (shareLinkTask.equals(AsyncTask.Status.RUNNING)) {
                shareLinkTask.cancel(true);
            }
        }

        // Only a RUNNING task is cancelled. A finished task is left alone, and onResume restarts
        // only cancelled ones.
        if (driverDetailsTask != null) {
            if (driverDetailsTask.getStatus() == AsyncTask.Status.RUNNING) {
                driverDetailsTask.cancel(true);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        localyticsSession.open();
        localyticsSession.upload();
        com.facebook.appevents.AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
        com.evtelin.inapp.InAppTracker.trackInAppViewName(this, getLocalClassName(), null, null, null);
        // isCancelled is true only after onPause has stopped the task mid-request, so a completed
        // load is not repeated on each return to the screen.
        if (driverDetailsTask != null && driverDetailsTask.isCancelled()) {
            driverDetailsTask = new DriverDetailsTask();
            driverDetailsTask.execute();
        }
    }

    /**
     * Binds every view and turns off the map's zoom controls and toolbar. It then fills the
     * drop-address line from the drop_address extra and labels the reason rows. Because it reads
     * cancellationReasons, onCreate must fill that list first.
     */
    private void initViews() {
        map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapview)).getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        taxiDetailsLayout = (LinearLayout) findViewById(R.id.ll_trakingDetails);
        rootDetailsLayout = (LinearLayout) findViewById(R.id.ll_roottrakingDetails);
        bookingIdLayout = (RelativeLayout) findViewById(R.id.rl_trakingIdDetails);
        statusMessageLayout = (RelativeLayout) findViewById(R.id.rl_statusMessLayout);
        cancelBookingLayout = (RelativeLayout) findViewById(R.id.rl_trackCancelBooking);
        mapLayout = (RelativeLayout) findViewById(R.id.rl_trackMap);
        dropAddressText = (TextView) findViewById(R.id.droplocations_address);
        bookingIdText = (TextView) findViewById(R.id.txt_trakingId);
        timeText = (TextView) findViewById(R.id.txt_trakingTime);
        monthText = (TextView) findViewById(R.id.txt_trakingMonth);
        nameText = (TextView) findViewById(R.id.trackingName);
        numberText = (TextView) findViewById(R.id.trackingNumber);
        trackingIcon = (ImageView) findViewById(R.id.trackingIcon);
        trackingTaxiDetailsText = (TextView) findViewById(R.id.trackingTaxiDetails);
        statusMessageText = (TextView) findViewById(R.id.trakingStatusMessage);
        callerIcon = (ImageView) findViewById(R.id.callerIcon);
        notifyButton = (Button) findViewById(R.id.iv_url_notify);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        otherReasonText = (EditText) findViewById(R.id.et_otherFav);
        otherReasonText.setEnabled(false);
        sosImage = (ImageView) findViewById(R.id.sos_image);
        // Without the extra, the text keeps its layout value. An empty extra shows the bold
        // drop-location placeholder string.
        if (getIntent() != null && getIntent().hasExtra("drop_address")) {
            String dropAddress = getIntent().getStringExtra("drop_address");
            if (TextUtils.isEmpty(dropAddress)) {
                dropAddressText.setText(R.string.drop_location_bold);
            } else {
                dropAddressText.setText(dropAddress);
            }
        }

        earlyTaxiText = (TextView) findViewById(R.id.tv_early_taxi);
        wrongTimeText = (TextView) findViewById(R.id.tv_wrong_time);
        wrongAddText = (TextView) findViewById(R.id.tv_wrong_add);
        taxiTooFarText = (TextView) findViewById(R.id.tv_taxi_too_far);

        // Each of the first four reasons labels its own row by index. Entries past four are
        // ignored. With a shorter list the remaining rows keep their layout text, and
        // onConfirmClick then sends that shown text as the reason.
        for (int i = 0; i < cancellationReasons.size(); i++) {
            switch (i) {
                case 0: {
                    wrongTimeText.setText(cancellationReasons.get(0));
                    break;
                }
                case 1: {
                    wrongAddText.setText(cancellationReasons.get(1));
                    break;
                }
                case 2: {
                    earlyTaxiText.setText(cancellationReasons.get(2));
                    break;
                }
                case 3: {
                    taxiTooFarText.setText(cancellationReasons.get(3));
                    break;
                }
            }
        }

    }

    /**
     * Fits the camera to a box around every given point, with 150 px padding. Callers pass either
     * the driver alone or the pickup plus the driver. LatLngBounds.Builder.build throws
     * IllegalStateException if no point was included.
     */
    private void zoomToBounds(List<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
    }

    /**
     * Arms one BookingPollTask after refreshSeconds, and only for statuses 2 to 5; status 1,
     * status 6 and any other value are not polled. Once status 5 has set refreshTimer to null, or
     * onDestroy has cancelled it, the schedule call throws and the empty catch swallows it, which
     * ends polling.
     */
    public void scheduleRefresh() {
        try {
            if ((bookingStatus >= 2) && (bookingStatus < 6)) {
                // Timer.schedule with a delay fires once, not repeatedly; the next cycle is armed
                // only when scheduleRefresh runs again. For example, refreshSeconds 20 gives 20 *
                // 1000 = 20000 ms.
                refreshTimer.schedule(new BookingPollTask(this), refreshSeconds * 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until the driver details reply sets pickupLatLng. Request code 2 must match the
     * check in onActivityResult.
     */
    public void onDropLocationClicked(View view) {
        if (pickupLatLng != null) {
            Intent intent = new Intent(this, SearchLocationActivity.class);
            SearchLocation currentLocation = new SearchLocation(pickupLatLng.latitude, pickupLatLng.longitude);
            intent.putExtra("PICKUP_LOCATION", currentLocation);
            startActivityForResult(intent, 2);
            // Replaces the default transition with a push-up animation for this launch only.
            overridePendingTransition(R.anim.push_up_enter, R.anim.push_down_exit);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops any pending poll task from firing after the screen is gone. A
        // later scheduleRefresh call on the cancelled timer throws, and its catch swallows the
        // exception.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads driver details once per start: a progress dialog in onPreExecute, then the call-driver
     * GET in the background. On a success reply it posts a BookingStatusUpdater to the UI thread
     * from the background thread. onPostExecute itself handles only the dialog and a null reply.
     */
    class DriverDetailsTask extends AsyncTask<Object, Object, Object> {
        final TrakingTaxiActivity activity = TrakingTaxiActivity.this;
        /**
         * The task's own dialog, separate from the activity's loadingDialog field of the same
         * name.
         */
        Dialog loadingDialog;
        String responseText = "";
        JSONObject responseJson = null;

        @Override
        protected Object doInBackground(Object... params) {
            return requestDriverDetails(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            String response = (String) result;
            handleDriverDetails(response);
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after onPause cancels the task, so on that path this
            // is where the dialog closes.
            loadingDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressHud.createProgressDialog(TrakingTaxiActivity.this, "",
                    true, false, TrakingTaxiActivity.this);
            ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
            // Hides the status line while the driver details load.
            statusMessageLayout.setVisibility(View.GONE);
        }

        /**
         * Builds the call-driver URL from bookingId, fetches it with ApiClient and checks the
         * status field. It returns the raw reply text; after an exception the catch keeps whatever
         * responseText already held, which is "" before the fetch completes.
         */
        protected String requestDriverDetails(Object... arg) {
            try {
                ApiClient apiClient = new ApiClient(TrakingTaxiActivity.this);
                String url = AppConfig.secondaryUrl + "/api/customer/call-driver/?booking_id="
                        + bookingId;
                if (AppConfig.debugLogging) {
                    Logger.error("consumerApp", "url-- driver detials: " + url);
                }
                responseText = apiClient.get(url, true, false, "", "");
                if (AppConfig.debugLogging) {
                    Logger.error("consumerApp", "Driver Details: " + responseText);
                }
                responseJson = new JSONObject(responseText);
                if (responseText == null) {
                    return null;
                }

                if (responseJson.getString("status").equalsIgnoreCase("success")) {
                    // This code runs on the background thread, so the work for a success reply is
                    // handed to the UI thread through runOnUiThread.
                    runOnUiThread(new BookingStatusUpdater(this));
                } else {
                    Logger.debug(TAG, "Driver Details SYNC failed!!!");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseText;
        }

        /**
         * Called from onPostExecute; the super call lands on AsyncTask's own empty onPostExecute.
         * Only a null reply leads to the timeout dialog. Any other text, even a failure reply,
         * just closes the dialog.
         */
        protected void handleDriverDetails(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    if (isResumed) {
                        loadingDialog.dismiss();
                        AppUtils.showConnectionTimeoutDialog(TrakingTaxiActivity.this);
                    }
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The dialog is touched only while the activity is on screen.
                if (isResumed) {
                    loadingDialog.dismiss();
                }
            }
        }


    }

    /**
     * Asks the Google Distance Matrix API for the road distance and travel time from the driver to
     * the pickup point, and writes them into the status line through setEtaText.
     * handleTrackResponse starts a new task on every status-2 reply.
     */
    class DistanceMatrixTask extends AsyncTask<Object, Object, Object> {

        private double originLatitude;
        private double originLongitude;
        private double destLatitude;
        private double destLongitude;
        private String destName;

        /**
         * Mind the argument order: the pickup coordinates come before the driver's current
         * coordinates. The pickup becomes the destination and the driver the origin, and the first
         * argument is kept as destName.
         */
        public DistanceMatrixTask(String pickupArea, double dest_latitude,
                                  double dest_longitude, double current_lat, double current_lng) {
            destLatitude = dest_latitude;
            destLongitude = dest_longitude;
            originLatitude = current_lat;
            originLongitude = current_lng;
            destName = pickupArea;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return requestDistance(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPostExecute(Object result) {
            String response = (String) result;
            parseDistance(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Blocking GET with 60-second connect and read timeouts. It returns the body text, or null
         * when the request throws or the response has no entity. The connection manager is shut
         * down in the finally block.
         */
        protected String requestDistance(Object... arg) {
            String result = null;
            String url;
            HttpClient httpClient = null;
            HttpGet httpGet;
            HttpResponse httpResponse;
            HttpEntity httpEntity;
            InputStream inputStream;
            try {
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 60000);
                HttpConnectionParams.setSoTimeout(params, 60000);
                httpClient = new DefaultHttpClient(params);
                // For example, a driver at 12.90,77.60 and a pickup at 12.95,77.62 give
                // origins=12.9,77.6&destinations=12.95,77.62, since Java prints 12.90 as 12.9.
                url = AppConfig.mapsApiUrl + "/maps/api/distancematrix/json?" +
                        "origins=" + originLatitude + "," + originLongitude + "&" +
                        "destinations=" + destLatitude + "," + destLongitude + "&" +
                        "sensor=false";
                if (AppConfig.debugLogging) {
                    Logger.debug("consumerApp", url + "");
                }
                httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
                httpEntity = httpResponse.getEntity();

                if (httpEntity != null) {
                    inputStream = httpEntity.getContent();
                    result = AppUtils.readStream(inputStream);
                    if (AppConfig.debugLogging) {
                        Logger.debug("consumerApp", result + "");
                    }
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return result;
        }

        /**
         * Reads rows[0].elements[0] and uses it only when both the top-level status and the
         * element status are "OK". The distance text is passed on as given. duration.value, in
         * seconds, is truncated to whole minutes, so 539 s gives 8, and a missing value gives 0. A
         * null or malformed reply throws inside the try and leaves the status line unchanged.
         */
        protected void parseDistance(String result) {
            super.onPostExecute(result);
            try {
                JSONObject distanceData = new JSONObject(result);
                String googleDistanceApiStatus = distanceData.getString("status");
                if (googleDistanceApiStatus.equals("OK")) {
                    JSONArray routes = distanceData.getJSONArray("rows");
                    if (routes.length() > 0) {
                        JSONArray nestedRoutes = routes.getJSONObject(0).getJSONArray("elements");
                        if (nestedRoutes.length() > 0) {
                            JSONObject route = nestedRoutes.getJSONObject(0);
                            String status = route.getString("status");
                            if (status.equals("OK")) {
                                JSONObject distance = route.getJSONObject("distance");
                                JSONObject duration = route.getJSONObject("duration");
                                String distanceText = distance.getString("text");
                                long eta = 0;
                                if (duration.has("value")) {
                                    eta = duration.getLong("value");
                                }
                                // With VTS ETA on, handleTrackResponse writes the line from the
                                // track reply instead, so this result is dropped.
                                if (!useVtsEta) {
                                    long etaInMinutes = TimeUnit.SECONDS.toMinutes(eta);
                                    setEtaText(distanceText, etaInMinutes);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the TRACK_CAB_TEXT template: tfsD becomes the distance text and tfsT becomes the
     * minutes followed by " mins". With the default template, "2.3 km" and 8 give "Your Driver is
     * approx. 2.3 km & 8 mins away".
     */
    private void setEtaText(String distanceText, long eta) {

        String cabMessage = prefs
                .getString(
                        "TRACK_CAB_TEXT",
                        "Your Driver is approx. tfsD & tfsT away");
        cabMessage = cabMessage.replace("tfsD", distanceText);
        cabMessage = cabMessage.replace("tfsT", eta + " mins");
        statusMessageText.setText(cabMessage);
    }

    /**
     * Fetches track-taxi for bookingId in the background and applies the reply to the map and
     * controls on the UI thread.
     */
    class LocationUpdateTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            return requestTrackStatus(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            String response = (String) result;
            handleTrackResponse(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns "" when the request throws. handleTrackResponse cannot parse that, but its
         * finally block still re-arms polling.
         */
        protected String requestTrackStatus(Object... arg) {
            String responseString = "";
            try {
                ApiClient apiClient = new ApiClient(TrakingTaxiActivity.this);
                String version = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;

                String url = AppConfig.tertiaryUrl + "/api/customer/track-taxi/?booking_id="
                        + bookingId;

                if (AppConfig.debugLogging) {
                    Logger.error("consumerApp", "url: " + url);
                }

                responseString = apiClient.get(url, true, false, "", "");
            } catch (Exception e) {
            }
            return responseString;
        }

        /**
         * Applies one track reply. Each branch for statuses 1 to 6 clears the map before drawing,
         * so markers do not pile up across polls; other status values leave the map as it was. A
         * reply without status success, or one that fails to parse, changes nothing else. The
         * finally block still calls scheduleRefresh on every path, using the last stored
         * bookingStatus.
         */
        protected void handleTrackResponse(String result) {
            super.onPostExecute(result);
            try {
                JSONObject data = new JSONObject(result);
                boolean isSuccess = data.getString("status").equals("success");
                if (isSuccess) {
                    JSONObject trackDataJson = data
                            .getJSONObject("response_data");
                    String statusText = trackDataJson
                            .getString("status");
                    // The pickup_area coordinates are the pickup point, while latitude and
                    // longitude are the driver's current position.
                    double destLongitude = trackDataJson
                            .getDouble("pickup_area_longitude");
                    double latitude = trackDataJson
                            .getDouble("latitude");
                    double longitude = trackDataJson
                            .getDouble("longitude");
                    String statusMessage = trackDataJson
                            .getString("status_message");
                    double destLatitude = trackDataJson
                            .getDouble("pickup_area_latitude");
                    bookingStatus = trackDataJson
                            .getInt("booking_status");
                    showSos = false;

                    // Optional keys: is_ola_booking keeps its old value when absent, and show_sos
                    // falls back to the false set just above.
                    if (trackDataJson.has("is_ola_booking")) {
                        isOlaBooking = trackDataJson.getBoolean("is_ola_booking");
                    }

                    if (trackDataJson.has("show_sos")) {
                        showSos = trackDataJson.getBoolean("show_sos");
                    }

                    if (isOlaBooking) {
                        localyticsSession.tagEvent("ola_track_ride");
                    }

                    // Pickup point used for the markers and bounds in statuses 1 to 3.
                    LatLng pickUpLocation = new LatLng(destLatitude, destLongitude);
                    // An empty status_message keeps the text already shown.
                    if (statusMessage.length() > 0) {
                        statusMessageText.setText(statusMessage);
                    }

                    if (showSos) {
                        sosImage.setImageResource(R.drawable.bg_sos_alert);
                        sosImage.setVisibility(View.VISIBLE);
                    } else {
                        sosImage.setVisibility(View.GONE);
                    }

                    // Status 1, logged as driver not assigned. The camera goes to the pickup at a
                    // fixed zoom of 15, only the pickup balloon is drawn, calling is disabled and
                    // cancelling stays possible. scheduleRefresh does not poll this status.
                    if (bookingStatus == 1) {
                        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pickUpLocation, 15);
                        map.moveCamera(update);
                        Logger.warn("driver not assigned ", "track screen -- not assigned ");
                        cancelButton.setClickable(true);
                        callerIcon.setClickable(false);
                        map.clear();
                        map.addMarker(new MarkerOptions().position(pickUpLocation)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ballon)));
                    } else if (bookingStatus == 2) {
                        new DistanceMatrixTask(statusMessage, destLatitude,
                                destLongitude, latitude, longitude)
                                .execute();
                        map.clear();
                        List<LatLng> completeRoute = new ArrayList<LatLng>();
                        callerIcon.setClickable(true);
                        cancelButton.setClickable(true);
                        LatLng currentLocation = new LatLng(latitude, longitude);

                        map.addMarker(new MarkerOptions().position(pickUpLocation)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ballon)));
                        map.addMarker(new MarkerOptions().position(currentLocation)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_driver_icon)));// driver icon
                        completeRoute.add(pickUpLocation);
                        completeRoute.add(currentLocation);
                        zoomToBounds(completeRoute);
                        if (useVtsEta) {
                            String distance = trackDataJson.getString("distance");
                            long eta = trackDataJson.getLong("eta");
                            setEtaText(distance, eta);
                        }
                    } else if (bookingStatus == 3) {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setClickable(true);
                        map.clear();
                        List<LatLng> completeRoute = new ArrayList<LatLng>();
                        LatLng currentLocation = new LatLng(latitude, longitude);
                        completeRoute.add(pickUpLocation);
                        completeRoute.add(currentLocation);
                        zoomToBounds(completeRoute);
                        map.addMarker(new MarkerOptions().position(currentLocation)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_driver_icon)));// driver icon
                        map.addMarker(new MarkerOptions().position(pickUpLocation)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ballon)));
                    } else if (bookingStatus == 4) {
                        cancelButton.setVisibility(View.GONE);
                        callerIcon.setClickable(true);
                        LatLng currentLocation = new LatLng(latitude, longitude);
                        map.clear();
                        map.addMarker(new MarkerOptions().position(currentLocation).title("My Location")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_driver_icon)));// driver icon

                        List<LatLng> completeRoute = new ArrayList<LatLng>();
                        completeRoute.add(currentLocation);
                        zoomToBounds(completeRoute);
                    } else if (bookingStatus == 6) {
                        map.clear();
                        cancelButton.setVisibility(View.GONE);
                        notifyButton.setVisibility(View.GONE);
                        callerIcon.setClickable(true);
                        LatLng currentLocation = new LatLng(latitude, longitude);
                        List<LatLng> completeRoute = new ArrayList<LatLng>();
                        completeRoute.add(currentLocation);
                        map.addMarker(new MarkerOptions().position(currentLocation).title("My Location")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_driver_icon)));// driver icon
                        zoomToBounds(completeRoute);
                    } else if (bookingStatus == 5) {
                        map.clear();
                        cancelButton.setVisibility(View.GONE);
                        notifyButton.setVisibility(View.GONE);
                        callerIcon.setClickable(true);
                        LatLng currentLocation = new LatLng(latitude, longitude);
                        List<LatLng> completeRoute = new ArrayList<LatLng>();
                        completeRoute.add(currentLocation);
                        map.addMarker(new MarkerOptions().position(currentLocation).title("My Location")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.track_driver_icon)));// driver icon
                        zoomToBounds(completeRoute);

                        if (AppConfig.debugLogging) {
                            Logger.debug("consumerApp", "Booking Status: " + statusText);
                        }

                        // stop polling once the ride is over
                        if (refreshTimer != null) {
                            // purge drops cancelled tasks, and cancel stops the rest. Setting the
                            // field to null makes the scheduleRefresh call in finally throw, and
                            // its catch swallows that, so no further poll is armed.
                            refreshTimer.purge();
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        cancelButton.setVisibility(View.GONE);
                        if (isOlaBooking) {
                            localyticsSession.tagEvent("micro_ride_completion");
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs after success, failure and parse errors alike.
                scheduleRefresh();
            }
        }
    }

    /**
     * Fetches a short tracking URL for the booking and hands a share text containing it to an
     * ACTION_SEND intent.
     */
    class ShareLinkTask extends AsyncTask<Object, Object, Object> {

        /**
         * Copied at construction from the activity's bookingId.
         */
        String bookingId;
        Dialog loadingDialog;

        public ShareLinkTask(String bookingId) {
            this.bookingId = bookingId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressHud.createProgressDialog(TrakingTaxiActivity.this, "",
                    true, false, TrakingTaxiActivity.this);
            ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return requestShortUrl(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            String response = (String) result;
            showShareIntent(response);
        }

        /**
         * Returns null on any exception, and showShareIntent treats null as a timeout.
         */
        protected String requestShortUrl(Object... arg) {
            String responseText = null;
            try {
                ApiClient apiClient = new ApiClient(TrakingTaxiActivity.this);
                String url = AppConfig.secondaryUrl + "/api/shorten-url/?booking_id="
                        + bookingId;
                responseText = apiClient.get(url, true, false, "", "");
            } catch (Exception e) {
            }
            return responseText;
        }

        /**
         * A null reply shows the timeout dialog. On success, tUrl in the SHARE_TEXT preference is
         * replaced with shorten_url and sent as plain text. A failure status shows a retry dialog.
         * The finally block closes the dialog on every path past the null check.
         */
        protected void showShareIntent(String responseText) {
            super.onPostExecute(responseText);
            Logger.info("consumerApp", "_______Notify_______" + responseText);
            if (responseText == null) {
                loadingDialog.dismiss();
                AppUtils.showConnectionTimeoutDialog(TrakingTaxiActivity.this);
                return;
            }

            try {
                JSONObject data = new JSONObject(responseText);
                boolean isSuccess = data.getString("status").equals("success");
                if (isSuccess) {
                    JSONObject responseJson = data
                            .getJSONObject("response_data");
                    String shareLinkFormat = prefs.getString(
                            "SHARE_TEXT", "");
                    String shareText = shareLinkFormat.replace("tUrl",
                            responseJson.getString("shorten_url"));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(shareIntent);
                    Logger.info("consumerApp", "_______Notify_______" + shareText);
                } else {
                    loadingDialog.dismiss();
                    AppUtils.showDialogWithTitle(TrakingTaxiActivity.this, "Something went wrong...Please try again!",
                            "CityRides");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Finishes this screen, returning to the activity beneath it.
     */
    public void goToHomePage(View view) {
        finish();
    }

    /**
     * Posts the cancellation with bookingId and the cancellationReason set by onConfirmClick. On
     * success it finishes the screen with RESULT_OK.
     */
    class CancelBookingTask extends AsyncTask<Object, Object, Object> {

        Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressHud.createProgressDialog(TrakingTaxiActivity.this, "",
                    true, false, TrakingTaxiActivity.this);
            ProgressHud.setMessage(prefs.getString("LOADER_MSG_CANCEL_BOOKING", "Cancelling your booking.."));
        }

        @Override
        protected Object doInBackground(Object... params) {
            return requestCancel(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            String response = (String) result;
            handleCancelResponse(response);
        }

        /**
         * Sent through postAnonymous; any exception yields null.
         */
        protected String requestCancel(Object... arg) {
            String responseText = null;
            try {
                ApiClient apiClient = new ApiClient(TrakingTaxiActivity.this);
                String url = AppConfig.secondaryUrl + "/api/customer/cancel-taxi/";
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("booking_id", bookingId));
                postParams.add(new BasicNameValuePair("cancellation_reason", cancellationReason));
                responseText = apiClient.postAnonymous(url, postParams, false, "", "");
            } catch (Exception e) {
            }
            return responseText;
        }

        /**
         * A null reply shows the timeout dialog. A success reply records an analytics event, tags
         * the Localytics event for such bookings and finishes the activity with RESULT_OK. A
         * failure status or a parse error shows the retry dialog and keeps the screen open.
         */
        protected void handleCancelResponse(String responseText) {
            super.onPostExecute(responseText);
            try {
                if (AppConfig.debugLogging) {
                    Logger.error("consumerApp", responseText + "");
                }

                if (responseText == null) {
                    loadingDialog.dismiss();
                    AppUtils.showConnectionTimeoutDialog(TrakingTaxiActivity.this);
                    return;
                }

                JSONObject data = new JSONObject(responseText);
                boolean isSuccess = data.getString("status").equals("success");
                if (isSuccess) {
                    // A missing key reads as 0, so the stored count goes from 3 to 2, or from
                    // nothing to -1.
                    int bookingFreq = prefs.getInt("BOOKING_FREQUENCY", 0) - 1;
                    prefsEditor.putInt("BOOKING_FREQUENCY", bookingFreq);
                    prefsEditor.apply();
                    trackEvent("Cancellation", "Cancel Clicked");
                    if (isOlaBooking) {
                        localyticsSession.tagEvent("micro_ride_cancellation");
                    }
                    loadingDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    loadingDialog.dismiss();
                    AppUtils.showDialogWithTitle(TrakingTaxiActivity.this, "Something went wrong...Please try again!",
                            "CityRides");
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                AppUtils.showDialogWithTitle(TrakingTaxiActivity.this, "Something went wrong...Please try again!",
                        "CityRides");
            }
        }

    }

    /**
     * Leaves the cancel panel without cancelling; the hide animation is attached before the view
     * is hidden.
     */
    public void onSkipClick(View view) {
        Animation hideAnim = loadHideAnimation();
        cancelBookingLayout.setAnimation(hideAnim);
        cancelBookingLayout.setVisibility(View.GONE);
        showTrackingPanel();
    }

    public void onConfirmClick(View view) {
        // if any one  text cancellation checkBox combination is selected.
        EditText et_others = (EditText) findViewById(R.id.et_otherFav);
        // selectedReason n uses cancellationReasons.get(n - 1), or the row's shown text when the
        // list is shorter. With 0, cancellationReason keeps whatever it held before.
        if (selectedReason == 1) {
            cancellationReason = cancellationReasons.size() > 0 ? cancellationReasons.get(0) : wrongTimeText.getText().toString();
        } else if (selectedReason == 2) {
            cancellationReason = cancellationReasons.size() > 1 ? cancellationReasons.get(1) : wrongAddText.getText().toString();
        } else if (selectedReason == 3) {
            cancellationReason = cancellationReasons.size() > 2 ? cancellationReasons.get(2) : earlyTaxiText.getText().toString();
        } else if (selectedReason == 4) {
            cancellationReason = cancellationReasons.size() > 3 ? cancellationReasons.get(3) : taxiTooFarText.getText().toString();
        } else if (selectedReason == 5) {
            cancellationReason = et_others.getText().toString();
        }

        // cancellationReason is set above, before the task starts. Clearing the other-reason field
        // afterwards does not change what is sent, because the text was already copied into that
        // field.
        new CancelBookingTask().execute();
        et_others.setText("");
    }

    /**
     * Opens the cancel panel and resets the radios. After the reset selectedReason is 1, even
     * though no row shows as selected, so confirming straight away sends the first reason, "Driver
     * denied duty" with the default list.
     */
    public void onCancelClick(View view) {
        showCancelPanel();
        resetRadioButtons();// To set selected text radio button is close.
    }

    /**
     * Shows only the cancellation panel, hiding the map, details, status line and both buttons;
     * showTrackingPanel undoes each of these.
     */
    private void showCancelPanel() {
        Animation showAnim = loadShowAnimation();
        cancelBookingLayout.setAnimation(showAnim);
        cancelBookingLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);
        taxiDetailsLayout.setVisibility(View.GONE);
        bookingIdLayout.setVisibility(View.GONE);
        statusMessageLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        notifyButton.setVisibility(View.GONE);
        rootDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Makes every tracking view visible again, including the cancel and share buttons whatever the
     * bookingStatus. The next track reply hides cancel again for statuses 4 to 6, and share for 5
     * and 6.
     */
    private void showTrackingPanel() {
        cancelBookingLayout.setVisibility(View.GONE);
        mapLayout.setVisibility(View.VISIBLE);
        taxiDetailsLayout.setVisibility(View.VISIBLE);
        bookingIdLayout.setVisibility(View.VISIBLE);
        statusMessageLayout.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        notifyButton.setVisibility(View.VISIBLE);
        rootDetailsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the cancel panel, and the next one leaves the screen.
        if (cancelBookingLayout.getVisibility() == View.VISIBLE) {
            showTrackingPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Receives cancellation of the progress dialogs built with this activity as the listener. No
     * action is taken, and any running task carries on.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 2 is the request code used by onDropLocationClicked. Other codes and non-OK results
            // are ignored.
            if (requestCode == 2) {
                FavouriteItem dropLocation = (FavouriteItem) data.getParcelableExtra("DROP_LOCATION");
                if (dropLocation != null) {
                    updateDropLocation(dropLocation);
                    Logger.error(TAG, "USER DROP LOCATION FOUND: " + dropLocation.getAddress());
                } else {
                    Logger.error(TAG, "USER DROP LOCATION NOT FOUND.");
                }
            }
        }
    }

    /**
     * Shows the activity-level progress dialog, which is kept in the field so onPause can cancel
     * it when finishing, and then starts the geocode-then-post task.
     */
    private void updateDropLocation(FavouriteItem dropLocation) {
        loadingDialog = ProgressHud.createProgressDialog(this, "", true, false, this);
        ProgressHud.setMessage("Please Wait...");
        new UpdateDropLocationTask(dropLocation).execute();
    }

    /**
     * Geocodes the chosen drop address in the background, then on the UI thread queues a
     * checksum-signed request to update-drop-area.
     */
    class UpdateDropLocationTask
            extends AsyncTask<Object, Void, Object> {
        final TrakingTaxiActivity activity = TrakingTaxiActivity.this;

        /**
         * Holds the final parameter map, with session fields added, once postDropLocation has run.
         */
        Map<String, String> params;
        private final FavouriteItem dropLocation;

        public UpdateDropLocationTask(FavouriteItem dropLocation) {
            this.dropLocation = dropLocation;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return geocodeDropAddress();
        }

        @Override
        protected void onPostExecute(Object result) {
            FavouriteItem loc = (FavouriteItem) result;
            postDropLocation(loc);
        }

        /**
         * Returns the same item, with the first geocode result's coordinates when one parses and
         * its own coordinates otherwise. A null item gives null.
         */
        protected FavouriteItem geocodeDropAddress(Void... voids) {
            if (dropLocation == null) {
                return null;
            }
            // geocodeAddress blocks on the network, which is why it runs here in doInBackground.
            JSONObject jsonObject = geocodeAddress(dropLocation.getAddress());
            LatLng latLng = parseLatLng(jsonObject);
            if (latLng != null){
                dropLocation.setLatitude(latLng.latitude);
                dropLocation.setLongitude(latLng.longitude);
            }

            return dropLocation;
        }

        /**
         * Builds the booking and drop parameters, adds the session parameters and wraps them as
         * JSON. It then queues the request under UPDATE_DROP_LOC_TAG; cancelPendingRequests is
         * called with that same tag first.
         */
        protected void postDropLocation(FavouriteItem dropLocation) {
            super.onPostExecute(dropLocation);
            if (dropLocation != null) {

                ConsumerApp.getInstance()
                        .cancelPendingRequests("UPDATE_DROP_LOC_TAG");

                params = buildDropParams(dropLocation);
                params = toNameValueParams(params);
                JSONObject jsonParams = new JSONObject(params);
                Logger.error(TAG, "Drop location param: " + jsonParams.toString());
                // The response and error outcomes go to the two listeners built with this task and
                // the item.
                ChecksumSignedRequest checksumSignedRequest =
                        new ChecksumSignedRequest(this, 1,
                                AppConfig.dropUpdateBaseUrl + "/api/consumer-app/update-drop-area/", jsonParams,
                                new DropLocationResponseListener(this, dropLocation),
                                new DropLocationErrorListener(this));
                ConsumerApp.getInstance()
                        .addToRequestQueue(checksumSignedRequest,
                                "UPDATE_DROP_LOC_TAG");
            } else {
                Logger.warn(TAG, "Drop Location is NULL. Cann't update drop location!!");
            }
        }
    }

    /**
     * Builds a string parameter map for the drop update. Coordinates become text by concatenation,
     * so 18.52 becomes "18.52". drop_area and drop_address are added only when non-null, and a
     * null item gives an empty map.
     */
    private Map<String, String> buildDropParams(
            FavouriteItem dropLocation) {
        Map<String, String> params = new HashMap<String, String>();

        if (dropLocation != null) {
            try {
                params.put(
                        "booking_id", bookingId);

                params.put(
                        "drop_latitude",
                        dropLocation.getLatitude() + "");
                params.put(
                        "drop_longitude",
                        dropLocation.getLongitude() + "");

                if (dropLocation.getLocality() != null) {
                    params.put("drop_area",
                            dropLocation.getLocality());
                }

                if (dropLocation.getAddress() != null) {
                    params.put("drop_address",
                            dropLocation.getAddress());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Turns the map into name-value pairs so ApiClient.addSessionParams can append session fields,
     * then folds the list back into a map. A name present twice keeps its last value, and HashMap
     * does not keep any order.
     */
    private Map<String, String> toNameValueParams(
            Map<String, String> dropParams) {
        List<NameValuePair> nameValueParams = new ArrayList<>();
        for (Map.Entry<String, String> entry : dropParams.entrySet()) {
            nameValueParams.add(new BasicNameValuePair(entry.getKey(),
                    entry.getValue()));
        }
        String profileId = "";
        nameValueParams =
                ApiClient.addSessionParams(this, profileId, nameValueParams);
        Map<String, String> signedParams = new HashMap<>();

        for (NameValuePair nameValuePair : nameValueParams) {
            signedParams.put(nameValuePair.getName(), nameValuePair.getValue());
        }

        return signedParams;

    }

    /**
     * Reads lat and lng from results[0].geometry.location of a geocode reply. A missing or empty
     * results array, or a missing field, raises JSONException and yields null. The bare object
     * geocodeAddress returns on failure takes that same path.
     */
    public LatLng parseLatLng(JSONObject jsonObj) {
        // These starting values are either replaced or dropped by the null return, so 0 never
        // reaches the result.
        Double lng = new Double(0);
        Double lat = new Double(0);
        try {
            lng = ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
                    .getJSONObject("location").getDouble("lng");
            lat = ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry")
                    .getJSONObject("location").getDouble("lat");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return new LatLng(lat, lng);
    }

    /**
     * Calls the geocode endpoint with the address URL-encoded as UTF-8, so "MG Road, Pune" becomes
     * "MG+Road%2C+Pune", and reads the body one byte at a time. A network or encoding error leaves
     * the buffer empty, and unparsable text falls back to a new JSONObject, so the result is never
     * null.
     */
    public JSONObject geocodeAddress(String address) {
        JSONObject jsonObj = null;
        StringBuilder stringBuilder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        try {
            String encodedAddress = URLEncoder.encode(address,
                    "UTF-8");
            HttpGet httpGet = new HttpGet(
                    AppConfig.mapsUrl + "/maps/api/geocode/json?address="
                            + encodedAddress + "&sensor=true");
            HttpResponse response;
            InputStream stream = null;
            response = client
                    .execute(httpGet);
            HttpEntity entity = response.getEntity();
            stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The client is shut down in the finally block, whether or not the request succeeded.
            client.getConnectionManager().shutdown();
        }
        jsonObj = new JSONObject();
        try {
            jsonObj = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("consumerApp", "_______In JSONobj method________");
        Logger.info("consumerApp", "_______Json obj________" + jsonObj);
        return jsonObj;
    }

    /**
     * Shows all five rows as unselected while setting selectedReason to 1.
     */
    private void resetRadioButtons() {
        selectedReason = 1;// To set  wrong Time is close on start
        ImageView iv_wrongTime = (ImageView) findViewById(R.id.iv1);
        ImageView iv_wrongAdd = (ImageView) findViewById(R.id.iv2);
        ImageView iv_earlyTaxi = (ImageView) findViewById(R.id.iv3);
        ImageView iv_long_wait = (ImageView) findViewById(R.id.iv4);
        ImageView iv_others = (ImageView) findViewById(R.id.iv5);
        iv_wrongTime.setImageResource(R.drawable.radio_open);
        iv_wrongAdd.setImageResource(R.drawable.radio_open);
        iv_earlyTaxi.setImageResource(R.drawable.radio_open);
        iv_long_wait.setImageResource(R.drawable.radio_open);
        iv_others.setImageResource(R.drawable.radio_open);
    }

    /**
     * Selects row 1, then disables and empties the free-text field; rows 2 to 4 below do the same
     * with their own numbers.
     */
    public void onWorngTimeClick(View v) {
        selectReason(1);
        EditText et_others = (EditText) findViewById(R.id.et_otherFav);
        et_others.setEnabled(false);
        et_others.setText("");
        ValidationUtils.isNetworkAvailable(this);

    }

    public void onWrongAddClick(View v) {
        selectReason(2);
        EditText et_others = (EditText) findViewById(R.id.et_otherFav);
        et_others.setEnabled(false);
        et_others.setText("");
        ValidationUtils.isNetworkAvailable(this);
    }

    public void onEarlyTaxiClick(View v) {
        selectReason(3);
        EditText et_others = (EditText) findViewById(R.id.et_otherFav);
        et_others.setEnabled(false);
        et_others.setText("");
        ValidationUtils.isNetworkAvailable(this);

    }

    public void onTaxiTooFarClick(View v) {

        selectReason(4);
        EditText et_others = (EditText) findViewById(R.id.et_otherFav);
        et_others.setEnabled(false);
        et_others.setText("");
        ValidationUtils.isNetworkAvailable(this);

    }

    /**
     * Row 5 enables the free-text field and focuses it; its text is read only when Confirm is
     * pressed.
     */
    public void onOtherClcik(View v) {
        selectReason(5);
        EditText et_others = (EditText) findViewById(R.id.et_otherFav);
        et_others.setEnabled(true);
        et_others.requestFocus();
    }

    /**
     * First reopens the row stored in selectedReason, then closes the row for reason and stores
     * that number. For example, going from 2 to reason 4 shows iv2 open and iv4 closed, and
     * selectedReason becomes 4. A reason outside 1 to 5 reopens the old row and leaves
     * selectedReason unchanged.
     */
    public void selectReason(int reason) {

        ImageView iv_wrongTime = (ImageView) findViewById(R.id.iv1);
        ImageView iv_wrongAdd = (ImageView) findViewById(R.id.iv2);
        ImageView iv_earlyTaxi = (ImageView) findViewById(R.id.iv3);
        ImageView iv_long_wait = (ImageView) findViewById(R.id.iv4);
        ImageView iv_others = (ImageView) findViewById(R.id.iv5);
        // remove for default or last selected radio button close.
        if (selectedReason == 1) {
            iv_wrongTime.setImageResource(R.drawable.radio_open);
        } else if (selectedReason == 2) {
            iv_wrongAdd.setImageResource(R.drawable.radio_open);
        } else if (selectedReason == 3) {
            iv_earlyTaxi.setImageResource(R.drawable.radio_open);
        } else if (selectedReason == 4) {
            iv_long_wait.setImageResource(R.drawable.radio_open);
        } else if (selectedReason == 5) {
            iv_others.setImageResource(R.drawable.radio_open);
        }
        // if clicking on any other radio cancellation select radio button close and open particular radio open. 
        if (reason == 1) {
            iv_wrongTime.setImageResource(R.drawable.radio_closed);
            selectedReason = 1;
        } else if (reason == 2) {
            iv_wrongAdd.setImageResource(R.drawable.radio_closed);
            selectedReason = 2;
        } else if (reason == 3) {
            iv_earlyTaxi.setImageResource(R.drawable.radio_closed);
            selectedReason = 3;
        } else if (reason == 4) {
            iv_long_wait.setImageResource(R.drawable.radio_closed);
            selectedReason = 4;

        } else if (reason == 5) {
            iv_others.setImageResource(R.drawable.radio_closed);
            selectedReason = 5;

        }
    }

    /**
     * reset rewinds the loaded animation so it plays from its start when attached to a view.
     */
    private Animation loadShowAnimation() {
        Animation showAnim = AnimationUtils.loadAnimation(this,
                R.anim.scale_anim_visible);

        showAnim.reset();
        return showAnim;
    }

    private Animation loadHideAnimation() {
        Animation showAnim = AnimationUtils.loadAnimation(this,
                R.anim.scale_anim_gone);

        showAnim.reset();
        return showAnim;
    }

    /**
     * Opens the dialer prefilled with the number shown in numberText. ACTION_DIAL does not place
     * the call itself, so no call permission is needed.
     */
    public void onCallerClick(View view) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + numberText.getText()));
        startActivity(callIntent);
        trackDriverCalled("");
    }

    /**
     * A new task is built per tap, and the field keeps the latest one for onPause.
     */
    public void onNotifyClick(View view) {
        shareLinkTask = new ShareLinkTask(bookingId);
        shareLinkTask.execute();
    }

    /**
     * Records a Track / Driver Called event. It clears earlier analytics preferences, writes
     * category, action and screen name with commit, empties the Localytics attribute map and calls
     * trackAppEvents.
     */
    private void trackDriverCalled(String number) {
        AppUtils.clearAnalyticsPreferences(this);
        prefsEditor.putString("category", "Track");
        prefsEditor.putString("action", "Driver Called");
        prefsEditor.putString("screen_name", "Track");
        prefsEditor.commit();

        HashMap<String, String> attributes = analyticsTracker
                .getLocalyticsAttributes();
        attributes.clear();
        analyticsTracker.setLocalyticsAttributes(attributes);
        analyticsTracker.trackAppEvents(this);

    }

    /**
     * Follows the same sequence as trackDriverCalled with action Launched, and adds a label both
     * in preferences and in the Localytics attributes: App Relaunch when the app_relaunch extra
     * was true, My Bookings otherwise.
     */
    private void trackLaunch() {

        AppUtils.clearAnalyticsPreferences(this);
        prefsEditor.putString("category", "Track");
        prefsEditor.putString("action", "Launched");
        if (launchedFromRelaunch) {
            prefsEditor.putString("label", "App Relaunch");
        } else {
            prefsEditor.putString("label", "My Bookings");
        }

        prefsEditor.putString("screen_name", "Track");
        // commit writes synchronously, so the values are stored before trackAppEvents runs.
        prefsEditor.commit();

        HashMap<String, String> attributes = analyticsTracker
                .getLocalyticsAttributes();
        attributes.clear();
        if (launchedFromRelaunch) {
            attributes.put("label", "App Relaunch");
        } else {
            attributes.put("label", "My Bookings");
        }

        analyticsTracker.setLocalyticsAttributes(attributes);
        analyticsTracker.trackAppEvents(this);

    }

    /**
     * The general form of the same sequence, with category and action from the caller and no
     * label; it runs after a successful cancellation.
     */
    private void trackEvent(String category, String action) {
        AppUtils.clearAnalyticsPreferences(this);
        prefsEditor.putString("category", category);
        prefsEditor.putString("action", action);
        prefsEditor.putString("screen_name", "Track");
        prefsEditor.commit();

        HashMap<String, String> attributes = analyticsTracker
                .getLocalyticsAttributes();
        attributes.clear();

        analyticsTracker.setLocalyticsAttributes(attributes);
        analyticsTracker.trackAppEvents(this);
    }

    /**
     * Builds the contacts URL with the session query appended and queues a checksum request whose
     * replies go to EmergencyContactsListener and BookingErrorListener.
     */
    private void fetchContacts() {
        String url = ApiClient.appendSessionQuery(this, AppConfig.tertiaryUrl + "/api/consumer-app/contacts/", false);
        Logger.log(url);
        ChecksumRequest cr = new ChecksumRequest(this, url,
                null, new EmergencyContactsListener(this),
                new BookingErrorListener(this), url);
        ConsumerApp.getInstance().enqueueRequest(cr);
    }

    /**
     * The SOS icon only starts the contacts fetch; what follows is handled by the listeners given
     * to that request.
     */
    public void onSOSClick(View view) {
        fetchContacts();
    }
}
