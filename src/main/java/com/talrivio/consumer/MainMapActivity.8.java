package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.VehicleSelectionItem;
import com.talrivio.consumer.model.booking.IBookingDetails;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.DotsProgressBar;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Activity that hosts the map, the vehicle selector, fare cards and the pick-now booking flow,
 * whose progress is driven by BookingStatusTimer.
 */
@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements DialogInterface.OnCancelListener,
        TextWatcher, View.OnClickListener, Interpolator,
        RadioGroup.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback,
        SaveLocationDialog.SaveLocationListener,
        FeedbackDialog.FeedbackSubmitListener,
        OnFareChangeListener,
        VehicleSelectionView.VehicleSelectionListener,
        PropertyChangeListener {

    static final String TAG = MainMapActivity.class.getSimpleName();

    /**
     * When true, fares come from the pick-later lists (airport and outstation), and a missing fare
     * is fetched with loadPickLaterFare.
     */
    public boolean isLoading;

    public Dialog activeDialog;

    /**
     * True until the timed booking request has been sent. It also decides whether a timeout counts
     * as a cancellation.
     */
    public boolean autoRefresh = true;

    private IBookingDetails bookingDetails;

    private String emptyString = "";

    private String customerName = "";
    private String customerPhone = "";
    private String customerEmail = "";
    String appDateFormat;

    ArrayList<FavouriteItem> favouriteItems;
    EditText searchField;

    private boolean aiportFlag = false;

    ProgressDialog progressDialog;

    ArrayList<AbstractNearestDriverDetails.NearestDriver> nearestDrivers = new ArrayList<AbstractNearestDriverDetails.NearestDriver>();

    ArrayList<VehicleSelectionItem> vehicleItems = new ArrayList<>();
    private ArrayList<VehicleSelectionItem> vehicleItemsFiltered = new ArrayList<>();
    CityLookupHelper geocodeTask;
    AddressGeocodeTask addressGeocodeTask;

    TextView couponCodeText;

    CountDownTimer bookingStatusTimer, pollCountDown;
    private Timer bookingTimer;
    String bookingId;

    private String bookingType2 = "p2p";
    private String currentBookingType = "p2p";

    /**
     * 1 while a pick-now booking is pending. 2 once it is confirmed, which ends tick and finish
     * handling.
     */
    private int bookingStage = 1;

    private int MODE_NONE = 0;

    private int REQUEST_REFER_LOGIN = 11;
    int REQUEST_BOOKING = 12;
    int REQUEST_REGISTER = 13;
    private int REQUEST_SERVICE_CHECK = 16;

    HashMap<String, String> analyticsParams;
    private int headerType = -2;

    private ProgressBar progressBar;

    AnalyticsTracker analyticsTracker;
    private LocalyticsSession analyticsSession;

    String pickupLocation_type = "";

    String dropAddress;

    private boolean isAutoZoom = true;

    String pickupDate;

    TextView fareText;
    Button confirmButton;

    private boolean bookingTimedOut;
    boolean bookingConfirmed;
    private boolean isPickupOutOfArea = false;

    private TextView userNameText, headerMessageText, messageText, hintText, rateUsText, noEmailText;
    LinearLayout airportLayout;
    private RelativeLayout bottomPanel;
    private ImageView loggedInIcon;
    private DotsProgressBar dotsProgressBar;

    private Button cancelBookingButton;

    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    private ArrayList<PerKM> dailyFares = null;
    private ArrayList<PerKM> cityFares = null;
    private ArrayList<PerKM> airportFares = null;
    private ArrayList<PerKM> airportOutstationFares = null;
    private int progressValue = 0;

    PerKM perKm;

    private VehicleSelectionView vehicleSelectionView;

    private AbstractNearestDriverDetails.Vehicle selectedVehicle;

    private boolean fareRequested = false;

    // Resolves an address to coordinates in the background.
    class AddressLatLngTask extends AsyncTask<Void, Void, String> {
        LatLng latLng;
        String address;

        public AddressLatLngTask(String address) {
            this.address = address;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread. onPostExecute then copies the result on the main thread.
            latLng = parseLatLng(fetchGeocodeJson(address));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            geocodedLatitude = latLng.latitude;
            geocodedLongitude = latLng.longitude;
            super.onPostExecute(result);
        }
    }

    private void filterPickLater(ArrayList<VehicleSelectionItem> items) {
        ArrayList<VehicleSelectionItem> filteredItems = new ArrayList<>();
        for (VehicleSelectionItem item : items) {
            if (item.getVehicleType().showPickLater())
                filteredItems.add(item);
        }
        setVehicleList(filteredItems);
    }

    final void refreshVehicles() {
        setVehicleList(getVehicleItems());
    }

    private void filterAirport(ArrayList<VehicleSelectionItem> items) {
        ArrayList<VehicleSelectionItem> filteredItems = new ArrayList<>();
        for (VehicleSelectionItem item : items) {
            if (item.getVehicleType().isEnableAirport())
                filteredItems.add(item);
        }
        setVehicleList(filteredItems);
    }

    private void filterAirportPickLater(ArrayList<VehicleSelectionItem> items) {
        ArrayList<VehicleSelectionItem> filteredItems = new ArrayList<>();
        for (VehicleSelectionItem item : items) {
            if (item.getVehicleType().isEnableAirport() && item.getVehicleType().showPickLater())
                filteredItems.add(item);
        }
        setVehicleList(filteredItems);
    }

    /**
     * Replaces only the displayed list. vehicleItemsFiltered stays the source, so the filters can
     * be applied again and refreshVehicles can restore the full set.
     */
    private void setVehicleList(ArrayList<VehicleSelectionItem> setFilteredItems) {
        vehicleItems = setFilteredItems;
        refreshVehicleView();
        List<AbstractNearestDriverDetails.NearestDriver> showItems = filterDriversByVehicle(nearestDrivers, null);
        // Driver markers are redrawn against the new list so the map matches the selector.
        addDriverMarkersWithDistance(showItems, vehicleItems);
    }

    public ArrayList<VehicleSelectionItem> getVehicleItems() {
        return vehicleItemsFiltered;
    }

    public void setVehicleItems(ArrayList<VehicleSelectionItem> vehicleItems) {
        this.vehicleItemsFiltered = vehicleItems;
    }

    private Dialog getFareDialog(PerKM perKM, int position) {
        // Content is built only when no dialog exists. A non-null activeDialog is returned
        // unchanged whatever perKM and position are, so it must be cleared before another fare can
        // be shown.
        if (activeDialog == null) {
            activeDialog = new Dialog(this);
            activeDialog.setOnShowListener(new FareDialogShowListener(this));
            activeDialog.setOnDismissListener(new FareDialogDismissListener(this));

            View fareDialogView = buildFareView(perKM, position);
            // Window features must be requested before setContentView, or Android throws.
            activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activeDialog.setContentView(fareDialogView);
            activeDialog.setCanceledOnTouchOutside(true);
        }

        return activeDialog;
    }

    private View buildFareView(PerKM perKM, int position) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.fare_dialog, null);
        ImageView imgCar = (ImageView) dialogView.findViewById(R.id.img_car_type);
        TextView carTypeText = (TextView) dialogView.findViewById(R.id.txt_car_name);
        TextView baseFareTxt = (TextView) dialogView.findViewById(R.id.txt_base_fare);
        TextView addFareTxt = (TextView) dialogView.findViewById(R.id.txt_add_symbol);
        TextView tripTimeValueTxt = (TextView) dialogView.findViewById(R.id.txt_trip_value);
        TextView extraKmSingleTxt = (TextView) dialogView.findViewById(R.id.txt_fare_km_extra_value);
        TextView minimumFareUnitTxt = (TextView) dialogView.findViewById(R.id.txt_minimumfare);
        TextView extraKmAfterTxt = (TextView) dialogView.findViewById(R.id.txt_fare_km_extra);
        LinearLayout tripTimeLayout = (LinearLayout) dialogView.findViewById(R.id.ll_trip_time);
        LinearLayout minimumFareLayout = (LinearLayout) dialogView.findViewById(R.id.ll_minimumfare);
        View minimumFareView = dialogView.findViewById(R.id.view_minimumfare_separator);

        com.h.b.ab.a(this).a(vehicleSelectionView.getVehicleAdapter().getImageUrl(position))
                .a(R.drawable.placeholder_vehicle)
                .a(imgCar);

        if (getSelectedVehicle() != null)
            carTypeText.setText(getSelectedVehicle().getType());

        // ImageView.setImageAlpha exists from API 16. Older devices use setAlpha(int). 150 is out
        // of 255.
        if (Build.VERSION.SDK_INT < 16) {
            imgCar.setAlpha(150);
        } else {
            imgCar.setImageAlpha(150);
        }
        baseFareTxt.setText(getResources()
                .getString(R.string.rupee)
                + perKM.base_fare);

        tripTimeValueTxt.setText(getResources()
                .getString(R.string.rupee)
                + perKM.trip_time_pulse_rate + "/min");
        StringBuffer sb = new StringBuffer();

        double defaultTripKMs = 0;
        // Throws if base_km is null or not numeric.
        defaultTripKMs = Double.parseDouble(perKM.base_km);

        // Example: extra_km_fare "12" gives " at <currency symbol>12/km".
        StringBuffer extraAfter = sb.append(" at ")
                .append(getResources()
                        .getString(R.string.rupee))
                .append(perKM.extra_km_fare).append("/km");
        extraKmAfterTxt.setText("");
        // base_km 0 adds no "after" text, 1 gives " after first km", and 4 gives " after 4kms". A
        // fractional value such as 2.5 is truncated to 2.
        if (defaultTripKMs != 0) {
            StringBuffer extrasb = new StringBuffer();
            extrasb.append(" after ");
            if (defaultTripKMs == 1) {
                extrasb.append("first km");
            } else {
                long defaultTripKMsLong = new Double(Double.parseDouble(perKM.base_km)).longValue();
                extrasb.append(defaultTripKMsLong).append("kms");
            }
            extraKmAfterTxt.setText(extrasb);
        }

        extraKmSingleTxt.setText(extraAfter);

        // A zero per-minute rate hides both the time row and the plus sign before it.
        if (Double.parseDouble(perKM.trip_time_pulse_rate) == 0) {
            tripTimeLayout.setVisibility(View.GONE);
            addFareTxt.setVisibility(View.GONE);
        }

        if (perKM.minimum_fare_flag) {
            // Truncated toward zero: 49.9 is shown as 49.
            long minimumFare = new Double(perKM.minimum_fare).longValue();
            minimumFareUnitTxt.setText((getResources()
                    .getString(R.string.rupee)) + minimumFare + "" + "/" + "trip");
            minimumFareLayout.setVisibility(View.VISIBLE);
            minimumFareView.setVisibility(View.VISIBLE);
        } else {
            minimumFareLayout.setVisibility(View.GONE);
            minimumFareView.setVisibility(View.GONE);
        }
        return dialogView;
    }

    public PerKM getSelectedFare() {
        List<PerKM> selectedFare = null;
        // Four lists: pick-later with "at" uses airportFares, otherwise airportOutstationFares.
        // Pick-now with "at" uses dailyFares, otherwise cityFares.
        if (isLoading) {
            if (getBookingType().equals("at"))
                selectedFare = airportFares;
            else
                selectedFare = airportOutstationFares;
        } else {
            if (getBookingType().equals("at"))
                selectedFare = dailyFares;
            else
                selectedFare = cityFares;
        }
        if (selectedVehicle != null && selectedFare != null) {
            // Matches car_model ignoring case and returns the first match. Returns null when no
            // vehicle is selected, the list is not loaded, or nothing matches.
            for (PerKM perKM : selectedFare) {
                if (selectedVehicle.getType().equalsIgnoreCase(perKM.car_model)) {
                    return perKM;
                }
            }
        }
        return null;
    }

    public void selectVehicle(int position) {
        // Checks the vehicle selected before this tap, so selectedVehicle must be non-null on
        // entry.
        if (selectedVehicle.isLinkedCategory() && !preferences.getBoolean("IS_OLA_LINKED", false)) {
            showOlaLinkDialog();
        } else {

            // Keeps the previous selection so a second tap on the same vehicle can be detected.
            AbstractNearestDriverDetails.Vehicle vehicle1 = selectedVehicle;
            AppLogger.log("@@@@@@ ::vehicle::-----" + position);
            // An out-of-range position leaves the selection unchanged, which then compares as a
            // repeat tap.
            if (vehicleItems.size() > 0 && vehicleItems.size() > position)
                selectedVehicle = vehicleItems.get(position).getVehicleType();

            AbstractNearestDriverDetails.Vehicle vehicle = getSelectedVehicle();
            if (vehicle != null) {
                // Tapping the already selected vehicle shows its fare card
                if (getBookingType().equalsIgnoreCase("at")
                        && !vehicle.isEnableAirport() && selectedVehicle.getType().equalsIgnoreCase(vehicle1.getType())) {
                    AppUtils.showErrorDialog(MainMapActivity.this, "Sorry! You can\u2019t take a " + vehicle.getName() + " to/from the airport.", "RideNow");
                    return;
                }
                // With no fare loaded yet, only a fetch is started. The user has to tap again once
                // fares arrive.
                this.perKm = getSelectedFare();
                if (this.perKm == null) {
                    Toast.makeText(MainMapActivity.this, "Please wait while fare are fetched", Toast.LENGTH_SHORT).show();
                    if (isLoading)
                        loadPickLaterFare();
                    else
                        loadPickNowFare();
                } else {
                    fareRequested = true;
                    PerKM perKM = getSelectedFare();
                    // fareRequested is always true here. The card shows only on a repeat tap,
                    // while a first tap just selects the vehicle.
                    if (selectedVehicle.getType().equalsIgnoreCase(vehicle1.getType()) && fareRequested) {
                        if (perKM == null) {
                            Toast.makeText(MainMapActivity.this, "Please wait while fare are fetched", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        this.activeDialog = getFareDialog(perKM, position);

                        if (activeDialog != null && perKM != null)
                            this.activeDialog.show();

                    }
                    fareRequested = false;
                }
            }
        }
    }

    public void hideBottomPanel() {
        // Only acts while visible, so the exit animation and showPickUpButton are not repeated.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            Animation slideOut = pushDownExitAnimation();
            bottomPanel.setAnimation(slideOut);
            bottomPanel.setVisibility(View.GONE);
            showPickUpButton();
        }
    }

    private void sendBookingAnalytics() {
        // Stored analytics values are cleared first so none from an earlier event remain. commit()
        // writes synchronously before tracking starts.
        AppUtils.clearAnalyticsPreferences(this);
        prefsEditor.putString("category", getPickupModeLabel());
        prefsEditor.putString("action", "Booking Created");
        prefsEditor.putString("label", "");
        prefsEditor.putString("screen_name", "Main");
        prefsEditor.commit();

        HashMap<String, String> attrs = analyticsTracker.getLocalyticsAttributes();
        // The tracker's shared maps are cleared so attributes from earlier events are not resent.
        attrs.clear();
        attrs.put("booking type", getPickupModeLabel());
        analyticsTracker.setLocalyticsAttributes(attrs);

        String carType = "";
        if (getSelectedVehicle() != null) {
            carType = getSelectedVehicle().getModel();
        }

        HashMap<String, String> moengageMap = analyticsTracker.getMoEngageAttributes();
        moengageMap.clear();
        moengageMap.put("booking type", getPickupModeLabel());
        moengageMap.put("traveler name", customerName);
        moengageMap.put("traveler mobile", customerPhone);
        moengageMap.put("traveler email", customerEmail);
        moengageMap.put("from", emptyString);
        moengageMap.put("when", pickupDate);
        moengageMap.put("car", carType);

        moengageMap.put("fare type", "Fixed");
        moengageMap.put("coupon code", couponCodeText.getText().toString());
        moengageMap.put("confirmed", bookingConfirmed ? "Yes" : "No");
        analyticsTracker.setMoEngageAttributes(moengageMap);

        analyticsTracker.trackAppEvents(this);
    }

    /* CheckOlaUser */
    private void checkOlaUser() {
        progressDialog.show();
        analyticsParams = buildUserEmailParams();
        // Session parameters are merged in, and every value is sent as a JSON string.
        analyticsParams = encodeParams(analyticsParams);
        JSONObject paramsObject = new JSONObject(analyticsParams);
        // 1 is the POST request method
        ChecksumJsonRequest2 olaUserRequest = new ChecksumJsonRequest2(this, 1,
                AppConfig.primaryUrl + "/api/consumer-app/is_olauser", paramsObject,
                new OlaLinkingResponseListener(this), new MainMapErrorListener(this));
        TaxiForSureApp app = TaxiForSureApp.getInstance();
        app.addToRequestQueue(olaUserRequest, "user_exists_tag");
    }

    private HashMap<String, String> buildUserEmailParams() {
        HashMap<String, String> userParams = new HashMap<String, String>();
        userParams.put("email", preferences.getString("customer_email", ""));
        return userParams;
    }

    private HashMap<String, String> encodeParams(Map<String, String> parameters) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        BasicNameValuePair nameValuePair = null;

        Iterator<Map.Entry<String, String>> iterator = parameters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            nameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
            nameValuePairs.add(nameValuePair);
        }
        nameValuePairs = ApiClient.addSessionParams(this, "", nameValuePairs);
        HashMap<String, String> params = new HashMap<String, String>();

        // When names repeat, the later pair wins, so a session parameter overrides an input with
        // the same name.
        for (NameValuePair pair : nameValuePairs) {
            params.put(pair.getName(), pair.getValue());
        }

        return params;
    }

    class BookingStatusTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Polls only while a status timer exists. Fields written here are read by onTick
                // on the main thread. Any network or JSON failure is swallowed and the fields keep
                // their last values, so the next tick simply polls again.
                if (bookingStatusTimer != null) {
                    String bookingStatusURL = AppConfig.secondaryUrl + "/api/consumer-app/booking-status/?booking_id=" + bookingId;

                    ApiClient apiClient = new ApiClient(
                            MainMapActivity.this);
                    String response = apiClient.get(bookingStatusURL, true, false, "", "");

                    JSONObject jo = new JSONObject(response);

                    String status = jo.getString("status");
                    JSONObject responseData = jo.getJSONObject("response_data");

                    bookingId = responseData.getString("booking_id");
                    bookingConfirmed = responseData.getBoolean("booking_confirmed");

                    if (bookingConfirmed) {
                        int tripIdInt = responseData.getInt("trip_count");
                        // Holds the displayed trip number, not a mode: trip_count 4 is shown as
                        // "TRIP# 5".
                        MODE_NONE = tripIdInt + 1;
                    }

                    // The server's "wait" flag. While true, onTick keeps polling. Once false, the
                    // next tick reports confirmed or failed.
                    isAutoZoom = responseData.getBoolean("wait");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    public class BookingStatusTimer extends CountDownTimer {
        int progress = 0;
        long startTime;
        long tickInterval;
        int progressStep;
        int progressIncrement;
        int progressLimit;
        float fareRate;

        public BookingStatusTimer(long startTime, long interval, int progressStep, int progressIncrement, int progressLimit, float fareRate) {
            super(startTime, interval);
            this.startTime = startTime;
            this.tickInterval = interval;
            this.progressStep = progressStep;
            this.progressIncrement = progressIncrement;
            this.progressLimit = progressLimit;
            this.fareRate = fareRate;
            progress = 0;
            // Only one refresh timer is started, even when several status timers are created.
            if (bookingTimer == null) {
                startRefreshTimer();
            }

        }

        @Override
        public void onFinish() {
            // A booking that was never sent counts as cancelled by the user.
            if (autoRefresh) {
                trackBookingCanceled();
            }
            stopRefreshTimer();
            // Stops any later onTick from doing work.
            bookingTimedOut = true;
            AppUtils.clearPickupPreferences(MainMapActivity.this);
            AppUtils.clearDropPreferences(MainMapActivity.this);
            // Skipped when the booking was already confirmed (stage 2) by onTick.
            if (bookingStage == 1) {
                AppLogger.log("onFinish~~~~~" + bookingConfirmed);
                if (bookingConfirmed) {
                    // Results are not used
                    preferences.getBoolean("loggedin", false);
                    preferences.getString("SHOW_WALLET", "0").equalsIgnoreCase("1");
                    headerMessageText.setText("TRIP# " + MODE_NONE);
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("PICK_NOW_SUCCESS_MSG", "Thank you for booking with us!"));
                    couponCodeText.setText(R.string.have_coupon_code);
                    bookingStage = 2;

                    int count = preferences.getInt("BOOKING_FREQUENCY", 0);
                    count = count + 1;
                    prefsEditor.putInt("BOOKING_FREQUENCY", count);
                    prefsEditor.apply();

                    a(true);
                } else {
                    // Cleared before cancelStatusTimer() because that method calls
                    // bookingStatusTimer.onFinish(). If this timer were still stored, onFinish
                    // would re-enter itself.
                    bookingStatusTimer = null;
                    cancelStatusTimer();
                    isAutoZoom = false;
                    headerMessageText.setText(preferences.getString("BOOKING_FAILURE_MSG_TITLE", "Sorry..."));
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("NO_CABS_FOUND", "Your trip could not be confirmed"));
                    a(true);
                }
                // Runs for both the confirmed and the failed outcome.
                trackBookingConfirmed();
            }
        }

        public void cancelStatusTimer() {
            AppLogger.log("cancelBookingStatusTimer~~~~~" + progress);
            progressValue = 0;
            progressBar.setProgress(progressStep);
            stopRefreshTimer();
            // CountDownTimer.cancel() never calls onFinish, so it is called directly here to run
            // the end-of-booking handling at once. The field is nulled afterwards so it cannot run
            // twice through this path.
            if (bookingStatusTimer != null) {
                bookingStatusTimer.cancel();
                bookingStatusTimer.onFinish();
                bookingStatusTimer = null;
            }

            if (pollCountDown != null) {
                pollCountDown.cancel();
                pollCountDown = null;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks are ignored once the booking is confirmed (stage 2) or the timer has finished.
            // The branches run in phase order: count up and send the booking, then poll while
            // waiting, then report the outcome.
            if (bookingStage == 1 && !bookingTimedOut) {
                AppLogger.log("onTick()~~~~~" + " progress-" + progress);
                // Example: increment 10 and limit 50 send the booking on the 6th tick (progress
                // 60). Clearing autoRefresh makes that happen only once.
                progress = progress + progressIncrement;
                if (autoRefresh) {
                    if (progress > progressLimit) {
                        cancelBookingButton.setVisibility(View.GONE);
                        messageText.setText("Booking a Taxi");
                        BookNowTask bookingTask = new BookNowTask(MainMapActivity.this);
                        bookingTask.execute(fareRate);
                        autoRefresh = false;
                    }
                } else if (isAutoZoom && !bookingConfirmed && bookingStatusTimer != null) {
                    if (bookingId != null) {
                        new BookingStatusTask().execute();
                    }
                } else if (!bookingConfirmed && !isAutoZoom) {
                    cancelStatusTimer();
                    headerMessageText.setText(preferences.getString("BOOKING_FAILURE_MSG_TITLE", "Sorry..."));
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("NO_CABS_FOUND", "Your trip could not be confirmed"));
                    a(true);
                } else if (bookingConfirmed && !isAutoZoom) {

                    // When bookingStatusTimer is set, this call runs onFinish synchronously, so
                    // the confirmation handling there happens before the lines below.
                    cancelStatusTimer();
                    prefsEditor.putString("track_booking_id", bookingId);
                    prefsEditor.apply();
                    // Results are not used
                    preferences.getBoolean("loggedin", false);
                    preferences.getString("SHOW_WALLET", "0").equalsIgnoreCase("1");
                    headerMessageText.setText("TRIP# " + MODE_NONE);
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("PICK_NOW_SUCCESS_MSG", "Thank you for booking with us!"));
                    bookingStage = 2;
                    couponCodeText.setText(R.string.have_coupon_code);

                    int count = preferences.getInt("BOOKING_FREQUENCY", 0);
                    count = count + 1;
                    prefsEditor.putInt("BOOKING_FREQUENCY", count);
                    prefsEditor.apply();

                    a(true);
                    if (selectedVehicle.isLinkedCategory()) {
                        analyticsSession.tagEvent("micro_ride_confirm");
                    }
                }
            }
        }
    }

}
