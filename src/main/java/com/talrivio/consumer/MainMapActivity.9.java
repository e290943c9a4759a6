package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements DialogInterface.OnCancelListener,
        TextWatcher, View.OnClickListener, Interpolator,
        RadioGroup.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback,
        SaveLocationDialog.SaveLocationListener, FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener,
        VehicleSelectionView.VehicleSelectionListener,
        PropertyChangeListener {
    AnalyticsTracker analyticsTracker;
    TextView couponCodeText;
    String pickupDate;
    String pickupTime;
    private String airportCode;
    private TextView messageText;
    String pickupAddress;
    private RelativeLayout bottomLayout;
    private ImageView loggedInIcon;
    PerKM perKm;
    SharedPreferences preferences;
    private TextView headerMessageText;
    double pickupLatitude, pickupLongitude;
    private VehicleSelectionView vehicleSelectionView;
    private Button cancelBookingButton;
    SlidingMenu slidingMenu;
    LinearLayout airportLayout, airportInfoLayout;
    Dialog bookingDialog;
    CityLookupHelper cityLookupHelper;
    boolean couponEnabled;
    private ImageView bookingIcon;
    SharedPreferences.Editor prefsEditor;
    private int SECTION_MAP = 6;
    private ProgressBar progressBar;
    private HashSet<Marker> pendingMarkers = new HashSet<Marker>();
    private RelativeLayout indicatorLayout;
    private TextView headerMsgBottomText, bottomStatusText;
    private String emptyString = "";
    private ArrayList<FavouriteItem> customerFavouriteList;
    AddressGeocodeTask addressGeocodeTask;
    Button loginButton, confirmButton, pickLaterButton, bookButton;
    CountDownTimer bookingStatusTimer;
    private int pickupMode = 1;
    private TextView userNameText;
    String bookingId;
    boolean bookingConfirmed;
    String carCategory;
    private int MODE_NONE = 0;
    TextView fareText2;

    private String currentAddress = "";
    private String customerName = "";
    private String customerPhone = "";
    private String customerEmail = "";
    private int fareMode;
    private boolean isAutoZoom = true;

    private String carTypeFilter = "";
    String locality = "";

    public boolean isLoading;
    public boolean autoRefresh = true;

    // Sets a marker's icon once its bitmap has been loaded.
    public class MarkerIconTarget implements com.h.b.ap {
        private Marker marker;

        public MarkerIconTarget(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void b(Drawable arg0) {
        }

        @Override
        public void a(Drawable arg0) {
            pendingMarkers.remove(this);
        }

        /**
         * A null bitmap leaves the marker's current icon unchanged.
         */
        @Override
        public void a(Bitmap icon, com.h.b.ab.d arg1) {
            try {
                if (icon != null) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                }
                pendingMarkers.remove(this);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When the sliding menu opens, this shows the transparent overlay, refreshes the login state
     * in the menu, and records a dashboard analytics event.
     */
    private final class DrawerOpenListener implements SlidingMenu.e {
        @Override
        public void a() {
            slidingMenu.invalidate();
            View transparentLayout = findViewById(R.id.transparent_view);
            transparentLayout.setVisibility(View.VISIBLE);
            // Without the loggedin flag the menu shows the login button and "Guest". A logged-in
            // user with no stored name is also shown as "Guest".
            if ((preferences.getBoolean("loggedin", false))) {
                loginButton.setVisibility(View.GONE);
                String name = preferences.getString("customer_name", "Guest");
                userNameText.setText(name);
                loggedInIcon.setVisibility(View.VISIBLE);

            } else {
                loggedInIcon.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
                userNameText.setText("Guest");

            }
            populateMenu();
            // Old analytics preferences are cleared first so that only this event's category,
            // action and screen remain.
            AppUtils.clearAnalyticsPreferences(MainMapActivity.this);
            prefsEditor.putString("category", "Dashboard");
            prefsEditor.putString("action", "Dashboard Clicked");
            prefsEditor.putString("screen_name", "Main");
            // commit is synchronous, so the values are written before trackAppEvents is called.
            prefsEditor.commit();
            HashMap<String, String> attributes = analyticsTracker
                    .getLocalyticsAttributes();
            // The attribute map is emptied and set back so that no attributes from an earlier
            // event go out with this one.
            attributes.clear();
            analyticsTracker.setLocalyticsAttributes(attributes);
            analyticsTracker.trackAppEvents(MainMapActivity.this);

        }
    }

    class BookForLaterTask extends AsyncTask<Void, Void, String> {
        private String couponCode;


        @Override
        protected String doInBackground(Void... params) {
            String postResponse;
            try {

               ApiClient httpClient = new ApiClient(MainMapActivity.this);

                String apiUrl = AppConfig.secondaryUrl
                        + "/api/consumer-app/book-for-later/";
                List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
                postParams.add(new BasicNameValuePair("source", "android"));
                postParams.add(new BasicNameValuePair("direction", carTypeFilter));
                postParams.add(new BasicNameValuePair("city", preferences.getString("CITY", "")));
                // An empty name is sent as "Guest". Both tests match only the empty string.
                if (customerName.length() == 0 || customerName.equals("")) {
                    postParams.add(new BasicNameValuePair("customer_name", "Guest"));
                } else {
                    postParams.add(new BasicNameValuePair("customer_name", customerName));
                }
                // An empty email is replaced with a placeholder address.
                if (customerEmail.length() == 0 || customerEmail.equals("")) {
                    postParams.add(new BasicNameValuePair("customer_email", "no.email@example.com"));
                } else {
                    postParams.add(new BasicNameValuePair("customer_email", customerEmail));
                }
                // The coupon is sent only when couponEnabled and the SHOW_COUPON preference are
                // both true.
                if (couponEnabled
                        && preferences.getBoolean("SHOW_COUPON", false)) {
                    postParams.add(new BasicNameValuePair("coupon_code",
                            couponCode));
                }

                // For a later booking, pickup_area and pickup_address both carry currentAddress,
                // and landmark is always empty.
                postParams.add(new BasicNameValuePair("pickup_area",
                        currentAddress));
                postParams.add(new BasicNameValuePair("pickup_address",
                        currentAddress));
                postParams.add(new BasicNameValuePair("landmark", emptyString));
                postParams.add(new BasicNameValuePair("pickup_time", pickupTime));
                postParams.add(new BasicNameValuePair("pickup_date", pickupDate));
                postParams.add(new BasicNameValuePair("pickup_latitude",
                        formatCoordinate(pickupLatitude)));
                postParams.add(new BasicNameValuePair("pickup_longitude",
                        formatCoordinate(pickupLongitude)));
                postParams.add(new BasicNameValuePair("car_type", perKm.car_type));
                postParams.add(new BasicNameValuePair("fare_type", String
                        .valueOf(fareMode)));

                postParams.add(new BasicNameValuePair("extra_km_fare",
                        perKm.extra_km_fare));
                postParams
                        .add(new BasicNameValuePair("base_km", perKm.base_km));
                postParams.add(new BasicNameValuePair("booking_type", perKm.booking_type));
                postParams.add(new BasicNameValuePair("base_fare",
                        perKm.base_fare));
                postParams.add(new BasicNameValuePair("min_fare", String
                        .valueOf(perKm.minimum_fare)));
                // surcharge is added only when it is present; otherwise the key is left out.
                if (perKm.surcharge != null) {
                    postParams.add(new BasicNameValuePair("surcharge", perKm.surcharge));

                }
                preferences.getBoolean("loggedin", false);

                TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // getDeviceId needs the phone-state permission. A SecurityException here is caught
                // below and the whole request returns null.
                String deviceId = teleMgr.getDeviceId();
                postParams.add(new BasicNameValuePair("device_id", deviceId));
                postResponse = httpClient.postAnonymous(apiUrl, postParams,
                        false, "", "");

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return postResponse;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The booking dialog is built before the indicator and timer start, and it is shown
            // with the cancel button hidden until a result arrives.
            bookingDialog = getBookingDialog(false);
            indicatorLayout.setVisibility(View.VISIBLE);
            startProgressTimer();
            bookingDialog.show();
            cancelBookingButton.setVisibility(View.GONE);
            messageText.setText("Booking a Taxi");
            headerMessageText.setVisibility(View.GONE);
            // The coupon text is captured on the UI thread so that doInBackground can send it
            // without reading the view.
            couponCode = couponCodeText.getText().toString();
            isAutoZoom = true;

        }

        @Override
        protected void onPostExecute(String postResponse) {
            super.onPostExecute(postResponse);
            // The progress timer is stopped before the response is inspected, so it stops on every
            // outcome.
            stopProgressTimer();
            try {

                if (postResponse == null) {
                    bookingDialog.dismiss();
                    isAutoZoom = false;
                    AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
                } else {
                    JSONObject json = new JSONObject(postResponse);
                    if (json.getString("status").equals("success")) {
                        confirmButton.setVisibility(View.VISIBLE);
                        pickLaterButton.setVisibility(View.VISIBLE);
                        isLoading = false;
                        airportInfoLayout.setVisibility(View.GONE);
                        airportLayout.setVisibility(View.GONE);
                        hideVehicleView();

                        JSONObject responseData = json
                                .getJSONObject("response_data");
                        bookingId = responseData.getString("booking_id");
                        airportCode = responseData.getString("status_message");
                        bookingConfirmed = responseData.getBoolean("booking_confirmed");
                        // From here on, isAutoZoom holds the server's "wait" flag rather than the
                        // value set in onPreExecute.
                        isAutoZoom = responseData.getBoolean("wait");
                        // MODE_NONE is overwritten here with trip_count + 1. For example, a
                        // trip_count of 4 stores 5, which is later shown as "TRIP#5".
                        MODE_NONE = responseData.getInt("trip_count") + 1;
                        prefsEditor.putString("guest_pickup_area", currentAddress);
                        prefsEditor.putString("guest_phone", customerPhone);
                        prefsEditor.putString("track_customer_number", customerPhone);

                        prefsEditor.putString("track_customer_name", customerName);
                        prefsEditor.putString("track_customer_email", customerEmail);
                        // apply writes asynchronously. The tracking values are queued before
                        // trackBookingConfirmed runs.
                        prefsEditor.apply();
                        trackBookingConfirmed();
                        if (bookingConfirmed) {
                            headerMessageText.setVisibility(View.GONE);
                            headerMsgBottomText.setVisibility(View.VISIBLE);
                            // The bottom layout is anchored above the bottom header text so the
                            // two do not overlap while it is visible.
                            RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            bottomParam.addRule(RelativeLayout.ABOVE, R.id.txt_HeaderMsg_bl);
                            bottomLayout.setLayoutParams(bottomParam);
                            headerMsgBottomText.setText("TRIP#" + MODE_NONE);
                            messageText.setVisibility(View.GONE);
                            bottomStatusText.setVisibility(View.VISIBLE);
                            bottomStatusText.setText(preferences.getString("PICK_LATER_SUCCESS_MSG", "Thank you for booking with us!"));
                            cancelBookingButton.setText("OK");
                            cancelBookingButton.setVisibility(View.VISIBLE);
                            progressBar.setProgress(100);
                            // Update frequency when booking has success
                            int oldBookingFrequency = preferences.getInt("BOOKING_FREQUENCY", 0);

                            int updatedBookingFrequency = oldBookingFrequency + 1;
                            prefsEditor.putInt("BOOKING_FREQUENCY", updatedBookingFrequency);
                            prefsEditor.apply();
                            prefsEditor.putString("track_booking_id", bookingId);
                            prefsEditor.apply();
                            couponCodeText.setText(R.string.have_coupon_code);
                        } else {
                            headerMessageText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            bottomParam.addRule(RelativeLayout.ABOVE, R.id.txt_HeaderMsg_bl);
                            bottomLayout.setLayoutParams(bottomParam);
                            headerMsgBottomText.setVisibility(View.VISIBLE);
                            headerMsgBottomText.setText(preferences.getString("PICK_LATER_FAILURE_HEADER", "Hold on..."));
                            // An unconfirmed booking resets the progress bar to 0 and shows the
                            // server's status_message as the body text.
                            progressBar.setProgress(0);
                            bottomStatusText.setVisibility(View.VISIBLE);
                            bottomStatusText.setText(airportCode);
                            cancelBookingButton.setText("OK");
                            cancelBookingButton.setVisibility(View.VISIBLE);
                        }


                    } else {
                        bookingDialog.dismiss();
                        JSONObject errorData = json
                                .getJSONObject("error_desc");
                        // If error_desc has no pickup_time array, this throws. The catch then logs
                        // it and the timeout dialog below is skipped, but the booking dialog is
                        // already dismissed.
                        errorData.getJSONArray("pickup_time");
                        isAutoZoom = false;
                        AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);

                    }


                }
            } catch (Exception ex) {
                AppLogger.logError(ex.getMessage());

            } finally {
                // Runs on every outcome: a null response, a non-success status, a JSON error, or a
                // confirmed or unconfirmed booking.
                savePickupLocation();
            }
        }


    }
    class GeocodeTask extends AsyncTask<Void, Void, String> {

        String address;
        LatLng latLng;

        public GeocodeTask(String address) {
            this.address = address;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The geocoding call runs on the worker thread. Only the parsed LatLng is kept for
            // onPostExecute.
            JSONObject responseBody = geocodeAddress(address);
            latLng = parseLatLng(responseBody);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            //Updating LatLng in onPostExecute as AsyncTask is running on different thread
            pickupLatitude = latLng.latitude;
            pickupLongitude = latLng.longitude;
            super.onPostExecute(result);

        }
    }

      class BookNowTask extends AsyncTask<Float, Void, String> {
        Context context;
        private String couponCode;
        private int etaMinutes;

        public BookNowTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The coupon text and ETA are read here on the UI thread because doInBackground runs
            // on a worker thread and must not touch views.
            couponCode = couponCodeText.getText().toString();
            etaMinutes = vehicleSelectionView.getSelectedItem().getEtaInMin();
            // The airport layout stops taking clicks while the booking request is in flight.
            airportLayout.setClickable(false);
            airportInfoLayout.setVisibility(View.GONE);
            isAutoZoom = true;
        }

        @Override
        protected String doInBackground(Float... surgeFactor) {

            String postResponse;
            try {
                // Defaults to 0 when the task is started with no argument, which keeps
                // surge_factor out of the request.
                float surgeFactorValue = (surgeFactor != null && surgeFactor.length > 0) ? surgeFactor[0] : 0;

                ApiClient httpClient = new ApiClient(MainMapActivity.this);

                String apiUrl = AppConfig.secondaryUrl+ "/api/consumer-app/book-now/";

                List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
                postParams.add(new BasicNameValuePair("city", preferences.getString("CITY", "")));
                postParams.add(new BasicNameValuePair("direction", carTypeFilter));
                postParams.add(new BasicNameValuePair("source", "android"));

                if (customerName.length() == 0 || customerName.equals("")) {
                    postParams.add(new BasicNameValuePair("customer_name", "Guest"));
                } else {
                    postParams.add(new BasicNameValuePair("customer_name",customerName));
                }
                if (customerEmail.length() == 0 || customerEmail.equals("")) {
                    postParams.add(new BasicNameValuePair("customer_email", "no.email@example.com"));
                } else {
                    postParams.add(new BasicNameValuePair("customer_email",customerEmail));
                }
                if (couponEnabled && preferences.getBoolean("SHOW_COUPON", false)) {
                    postParams.add(new BasicNameValuePair("coupon_code", couponCode));
                }
                postParams.add(new BasicNameValuePair("pickup_area",
                        currentAddress));
                // For an immediate booking, pickup_address comes from pickupAddress, and
                // currentAddress is sent as both pickup_area and landmark.
                postParams.add(new BasicNameValuePair("pickup_address", pickupAddress));
                postParams.add(new BasicNameValuePair("landmark", currentAddress));
                postParams.add(new BasicNameValuePair("pickup_latitude",formatCoordinate(pickupLatitude)));
                postParams.add(new BasicNameValuePair("pickup_longitude",formatCoordinate(pickupLongitude)));
                postParams.add(new BasicNameValuePair("eta_from_app", "" + etaMinutes));

                postParams.add(new BasicNameValuePair("car_type", perKm.car_type));
                postParams.add(new BasicNameValuePair("fare_type", String.valueOf(fareMode)));

                postParams.add(new BasicNameValuePair("extra_km_fare",perKm.extra_km_fare));
                postParams.add(new BasicNameValuePair("base_km", perKm.base_km));
                postParams.add(new BasicNameValuePair("base_fare",perKm.base_fare));
                postParams.add(new BasicNameValuePair("min_fare", String.valueOf(perKm.minimum_fare)));
                postParams.add(new BasicNameValuePair("booking_type", perKm.booking_type));
                postParams.add(new BasicNameValuePair("surcharge", perKm.surcharge));
                // surge_factor is sent only when the factor is above 1 and SURGE_ENABLED is on.
                // For example, 1.5 is sent as "1.5", while 1.0 or the default 0 is never sent.
                if (surgeFactorValue > 1 && preferences.getBoolean("SURGE_ENABLED",false)) {
                    postParams.add(new BasicNameValuePair("surge_factor",String.valueOf(surgeFactorValue)));
                }
                TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                String deviceId = teleMgr.getDeviceId();
                postParams.add(new BasicNameValuePair("device_id", deviceId));
                postResponse = httpClient.postAnonymous(apiUrl, postParams,false, "", "");

            } catch (Exception e) {
                postResponse = null;
                e.printStackTrace();
            }
            return postResponse;
        }

        @Override
        protected void onPostExecute(String postResponse) {
            super.onPostExecute(postResponse);
            try {
                if (postResponse == null) {
                    isAutoZoom = false;
                    AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
                } else {
                    JSONObject json = new JSONObject(postResponse);
                    if (!json.getString("status").equals("success")) {
                        // A non-success status leaves the UI as onPreExecute set it, with no
                        // dialog or message.
                        return;
                    }

                    JSONObject responseData = json.getJSONObject("response_data");
                    bookingId = responseData.getString("booking_id");
                    bookingConfirmed = responseData
                            .getBoolean("booking_confirmed");
                    airportCode = responseData.getString("status_message");
                    // isAutoZoom now holds the server's "wait" flag. When it is false, the failure
                    // UI is shown below; when it is true, auto refresh is turned off.
                    isAutoZoom = responseData.getBoolean("wait");
                    prefsEditor.putString("booking_id", bookingId);
                    prefsEditor.putString("booking_confirmed", bookingId);
                    prefsEditor.putString("status_message", airportCode);
                    prefsEditor.putBoolean("wait", isAutoZoom);
                    prefsEditor.putString("guest_pickup_area", currentAddress);
                    prefsEditor.putString("guest_phone", customerPhone);
                    prefsEditor.putString("track_customer_number",  customerPhone);
                    prefsEditor.putString("track_customer_name", customerName);
                    prefsEditor.putString("track_customer_email", customerEmail);
                    // commit writes synchronously on the UI thread before the result is logged and
                    // acted on.
                    prefsEditor.commit();
                    AppLogger.log("consumerApp",
                            "_________Booking Id___________" + bookingId);

                    if (!isAutoZoom) {
                        headerMessageText.setText(preferences.getString(
                                "PICK_NOW_FAILURE_HEADER",
                                "Sorry..."));
                        headerMessageText.setVisibility(View.VISIBLE);
                        String pickNowFailureMsg = preferences.getString(
                                "PICK_NOW_FAILURE_MSG",
                                "Your Trip Could not be confirmed");
                        messageText.setText(pickNowFailureMsg);
                        // Calling onFinish directly runs its body now. It does not cancel the
                        // timer, so the timer may still deliver its own onFinish later.
                        bookingStatusTimer.onFinish();
                        showBookingResult(false);
                    } else {
                        autoRefresh = false;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This finally block also runs after the early return for a non-success status, so
                // the pickup location is saved on every path, including a JSON parse failure.
                savePickupLocation();
            }
        }


    }

}
