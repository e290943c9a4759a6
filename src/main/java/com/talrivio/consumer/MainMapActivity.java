package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.feedback.FeedbackFormBuilder;
import com.talrivio.consumer.model.VehicleSelectionItem;
import com.talrivio.consumer.model.booking.BookingType;
import com.talrivio.consumer.model.booking.FareDetails;
import com.talrivio.consumer.model.booking.FareDetailsHelper;
import com.talrivio.consumer.model.booking.IBookingDetails;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.booking.TripType;
import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails;
import com.talrivio.consumer.model.maps.IMapAccessDetails;
import com.talrivio.consumer.model.maps.MapImpl;
import com.talrivio.consumer.signup.SignUpActivity;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.moengage.MoEngageTracker;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppPrefs;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.DotsProgressBar;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainMapActivity extends SlidingFragmentActivity implements DialogInterface.OnCancelListener,
        TextWatcher, View.OnClickListener, Interpolator, RadioGroup.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener, OnMapReadyCallback, SaveLocationDialog.SaveLocationListener,
        FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener,
        VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {

    // Resolves an address to coordinates and stores them as the pickup position.
    class AddressToLatLngTask extends AsyncTask<Void, Void, String> {
        LatLng latLng;
        String address;

        public AddressToLatLngTask(String address) {
            this.address = address;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread because geocodeAddress makes a blocking network call. If the
            // lookup or parsing fails, parseLatLng hands back (0, 0), and that becomes the pickup
            // position.
            latLng = parseLatLng(geocodeAddress(address));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the pickup fields are written there rather
            // than from the background thread.
            pickupLatitude = latLng.latitude;
            pickupLongitude = latLng.longitude;
            super.onPostExecute(result);
        }
    }

    static final String TAG = MainMapActivity.class.getSimpleName();
    /**
     * The smallest displacement is in metres, so an update is delivered only after the device has
     * moved at least 10 m. This applies whatever the interval settings are.
     */
    private static final LocationRequest LOCATION_REQUEST =
            LocationRequest.create()
                    .setInterval(5000L)        // 5 seconds
                    .setFastestInterval(16L)  // 16ms = 60fps
                    .setSmallestDisplacement(10);
    private ImageView headerImage;
    SlidingMenu slidingMenu;
    private FareFetchTask fareFetchTask;
    private FareDetailsTask fareDetailsTask;
    double pickupLatitude;
    double pickupLongitude;
    private ArrayList<FavouriteItem> favouriteList;
    private ArrayList<FavouriteItem> cityFavouriteList;
    private ArrayList<FavouriteItem> customerFavouriteList;
    private ArrayList<FavouriteItem> adapterFavourites;
    ArrayList<FavouriteItem> favouriteItems;
    EditText searchField;
    AddressGeocodeTask addressGeocodeTask;
    private TextView userNameText;
    private TextView rateUsText;
    private TextView hintText;
    private ImageView loggedInIcon;
    private DotsProgressBar dotsProgressBar;
    private boolean pendingFlag;
    TimePicker timePicker;
    private DatePicker datePicker;
    private Calendar pickupCalendar;
    Date selectedDate;
    int pickupHour;
    int pickupYear;
    int pickupMonth;
    int pickupDay;
    private Button bookNowButton;
    private ListView favouriteListView;
    private PlaceAutocompleteTask placeAutocompleteTask;
    private FavouriteItem selectedFavourite;
    private FavouriteTask favouriteTask;
    boolean bookingConfirmed;
    private boolean driversAvailable;
    private String bookingStatus;
    String bookingId;
    private String airportCode;
    CityLookupHelper geocodeTask;
    private TextView extraChargeText;
    private TextView fareTitleText;
    private TextView fareAmountText;
    private TextView fareNoteText;
    private ProgressBar fareProgressBar;
    private RelativeLayout fareLayout;
    private RelativeLayout farePanelLayout;
    private Button expandCollapseButton;
    private ImageView bookingCarImage;
    private boolean bookingInProgress;
    Dialog bookingDialog;
    Dialog confirmDialog;
    private Timer bookingTimer;
    Timer refreshTimer;
    private RelativeLayout bottomPanelLayout;
    private TextView bottomPanelText;
    private ImageView bottomLeftIcon;
    private ImageView bottomRightIcon;
    String selectedCategory;
    private boolean detailsExpanded;
    private Button detailsButton;
    private LinearLayout detailedView;
    int pickupMinute;
    String pickupTime;
    String pickupDate;
    private IBookingDetails bookingDetails;
    private FareDetailsHelper fareDetailsHelper;
    LinearLayout airportPanelLayout;
    private TextView fareText;
    LinearLayout otherCategoriesLayout;
    private View couponCodeLayout;
    private int fareMode;
    private int minFareCount;
    PerKM perKm;
    private RadioGroup bookingTypeGroup;
    private RadioButton inCityRadio;
    private RadioButton airportRadio;
    private LinearLayout bookingDetailsLayout;
    private TextView bookingMessageText;
    private TextView bookButtonText;
    public boolean pickLaterMode;
    private GoogleMap googleMap;
    private Marker lastDriverMarker;
    private MoEngageTracker activityTracker;
    private LatLng currentLatLng;
    private RelativeLayout detailPanel;
    private RelativeLayout containerLayout;
    private RelativeLayout mapContainerLayout;
    CountDownTimer bookingStatusTimer;
    CountDownTimer pollCountDown;
    TextView couponCodeText;
    private TextView surchargeTimesText;
    private Dialog waitingDialog;
    private LatLng destinationLatLng;
    Map<String, String> couponParams;
    String lastCity;
    private TextView minFareText;
    HashMap<String, String> analyticsParams;
    ProgressDialog progressDialog;
    private LinearLayout extraChargeLayout;
    private LinearLayout buttonLayout;
    private int panelHeight;
    private Timer surgeTimer;
    private ImageButton currentLocationButton;
    AnalyticsTracker analyticsTracker;
    private LocalyticsSession analyticsSession;
    private ImageView clearButton;
    private String cityKey;
    private boolean isSearching;
    private Typeface lightTypeface;
    private VehicleSelectionView vehicleSelectionView;
    private AbstractNearestDriverDetails.Vehicle selectedVehicle;
    View bottomView;
    boolean paramsReady;
    private AlertDialog confirmAlertDialog;
    private AlertDialog settingsAlertDialog;
    boolean cameraMoved;
    private IMapAccessDetails mapAccessDetails;
    private GoogleApiClient googleApiClient;
    String pickupAddress;
    String customerNumber;
    String carCategory;
    TextView infoText;
    Button loginButton;
    TimerTask refreshTask;
    SaveLocationDialog addFavouriteDialog;
    Button confirmButton;
    Button pickLaterButton;
    Button bookButton;
    public Dialog activeDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    private Location lastLocation;
    private LocationManager locationManager;
    private boolean locationEnabled;
    private boolean mapInitialized;
    private HashSet<Marker> driverMarkers = new HashSet<Marker>();
    private String currentAddress = "";
    private String originAddress = "";
    private String customerName = "";
    private String customerPhone = "";
    private String customerEmail = "";
    private String destinationAddress = "";
    private int previousSection = 1;
    private int currentSection = 1;
    int TRIP_NOW = 1;
    int TRIP_LATER = 2;
    private int MODE_RENTAL = 3;
    private int MODE_LOCAL = 1;
    private int MODE_NONE = 0;
    int tripMode = TRIP_NOW;
    private boolean cityChanged = false;
    private boolean isAutoZoom = true;
    private int TYPE_POPULAR = 2;
    private int TYPE_CUSTOMER_FAVOURITE = 1;
    private int TYPE_AUTOCOMPLETE = 3;
    private int TYPE_RECENT = 4;
    private int TYPE_HEADER = -2;
    private int TYPE_CURRENT_LOCATION = 5;
    private int TYPE_MAP = 6;
    private int TYPE_FAVOURITE = 6;
    private int minVehicleCount = 1;
    private String fareCategory = "";
    private String airportDirection = "";
    private boolean fareReady = false;
    private boolean isServiceAvailable = true;
    private boolean isCityAvailable = false;
    private boolean airportEnabled = true;
    private boolean airportFlag = false;
    private int REQUEST_REFER_LOGIN = 11;
    int REQUEST_BOOKING = 12;
    int REQUEST_REGISTER = 13;
    private int REQUEST_PROFILE = 14;
    int REQUEST_LOCATION = 15;
    private int REQUEST_SERVICE_CHECK = 16;
    private int REQUEST_CITY = 18;
    String pickupLocality = "";
    String dropLocality = "";
    private boolean cityFareLoaded = false;
    boolean fareParamsReady = false;
    private boolean faresLoaded = false;
    private String bookingTypeCode = "p2p";
    private String currentBookingType = "p2p";
    private int defaultFareMode = 2;
    private String couponUrl = AppConfig.secondaryUrl + "/api/apply-coupon/";
    private ArrayList<PerKM> airportKmFares = null;
    private ArrayList<PerKM> cityFares = null;
    private ArrayList<PerKM> airportFares = null;
    private ArrayList<PerKM> outstationFares = null;
    private boolean bookingShown = false;
    private int progressValue = 0;
    private int noFareCount = 0;
    private boolean vehicleHidden = false;
    int retryCount = 0;
    private boolean couponEnabled = false;
    ArrayList<AbstractNearestDriverDetails.NearestDriver> nearestDrivers = new ArrayList<AbstractNearestDriverDetails.NearestDriver>();
    ArrayList<VehicleSelectionItem> vehicleItems = new ArrayList<VehicleSelectionItem>();
    private ArrayList<VehicleSelectionItem> vehicleItemsFiltered = new ArrayList<VehicleSelectionItem>();
    private boolean mapPaused = false;
    private boolean animateMapCamera = true;
    private int defaultZoom = 15;
    private boolean userMoved = false;
    int surgeTimeoutMillis = 20000;
    private boolean cancelled = false;
    private Interpolator linearInterpolator = new LinearInterpolator();
    private boolean firstLoad = true;
    private TimePicker.OnTimeChangedListener pickupTimeListener = new PickupTimeChangeListener(this);
    private TimePicker.OnTimeChangedListener scheduledTimeListener = new ScheduledTimeChangeListener(this);
    float surgeFactor = 0.0F;
    public boolean autoRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mapAccessDetails = new MapImpl();

        analyticsTracker = AnalyticsTracker.getInstance();
        analyticsSession = new LocalyticsSession(this);
        analyticsSession.open();
        analyticsSession.upload();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        initViews();
        initSearchViews();
        ensureMapReady();
        initSlidingMenu();


        // preferences is not assigned in this method. It must already be set by one of the init
        // calls above, or this read fails.
        boolean isLoggedIn = preferences.getBoolean("loggedin", false);
        Intent i = getIntent();

        // A logged-out user who arrives with both navigation extras is sent to sign-up, and the
        // task is cleared. finish() does not return early, so the rest of onCreate still runs
        // afterwards.
        if(!isLoggedIn && i.getStringExtra("nav_provier") != null && i.getStringExtra("nav_source") != null ) {
            Intent loginIntent = new Intent(this, SignUpActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }

        customerNumber = preferences.getString("customer_number", "");

        dotsProgressBar = (DotsProgressBar) findViewById(R.id.progressBar);
        dotsProgressBar.setDotsCount(3);
        fareDetailsTask = new FareDetailsTask();
        fareFetchTask = new FareFetchTask();

        activityTracker = new MoEngageTracker(this);

        initLocationState();
        startSurgeTimer();
        setBookingPanelVisible(true);
        // The preference is stored in seconds. The default 20 becomes 20000 ms. It is assigned
        // after startSurgeTimer(), so anything that reads surgeTimeoutMillis during that call sees
        // the initial 20000.
        surgeTimeoutMillis = preferences.getInt("SURGE_TIMEOUT_SECS", 20) * 1000;
    }

    public void onBookingRequested() {

        // The proximity result decides the booking type. For the airport type it also sets the
        // direction: "from" when the pickup itself is at the airport, otherwise "to".
        String airportProximity = AppPrefs.getAirportProximity(this, pickupLatitude, pickupLongitude);
        bookingTypeCode = AppUtils.getBookingType(airportProximity);
        AppLogger.log("~~~~~~ booking_type-" + bookingTypeCode);

        if (bookingTypeCode.equalsIgnoreCase("at")) {
            // Both branches pick the fare the same way. Only airportDirection differs between
            // them.
            perKm = getSelectedFare();
            if(airportProximity.equalsIgnoreCase("at")) {
                airportDirection = "from";
            }
            else {
                airportDirection = "to";
            }
        }
        else {
            perKm = getSelectedFare();
        }

        // The trip mode chooses which fare set is loaded next.
        if(pickLaterMode) loadPickLaterFare();
        else loadPickNowFare();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        FeedbackFormBuilder feedbackFormBuilder = new FeedbackFormBuilder();

        // Any failure while building the feedback form is logged and swallowed. This keeps
        // connectGoogleApi() below always running.
        try {
            if(feedbackFormBuilder.shouldShowFeedback(preferences)) {
                FeedbackDialog feedbackForm = feedbackFormBuilder.buildTripRatingForm(
                        feedbackFormBuilder.getLastTripFeedback(preferences), preferences.getString("customer_name", null));

                // The form is shown only when it carries a request. Otherwise the missing data is
                // just logged.
                if(feedbackForm.getRequest() != null)
                    feedbackForm.show(getSupportFragmentManager(), FeedbackDialog.class.getSimpleName());
                else AppLogger.log("Feedback data is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        connectGoogleApi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityTracker.onStart();
        // A linked category stays selectable only while the linked flag is set. When it is not
        // set, the full vehicle list is restored.
        if(selectedVehicle != null && selectedVehicle.isLinkedCategory()
                && !preferences.getBoolean("IS_OLA_LINKED", false)) {
            vehicleSelectionView.replaceItems(vehicleItems);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        activityTracker.onStop();

        // cancel() is used instead of dismiss(), so any cancel listener on the dialog runs. This
        // keeps the dialog from staying up while the activity is stopped.
        if(waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.cancel();
    }

    /**
     * Blocking network call, so it must not run on the UI thread. The saved city is appended to
     * narrow the lookup, e.g. "MG Road" becomes "MG Road,<CITY>" before encoding. It never returns
     * null: on any network or parse failure it returns an empty JSONObject.
     */
    public JSONObject geocodeAddress(String address) {
        String URLaddress = "";
        StringBuilder stringBuilder = new StringBuilder();

        try {
            address = address + "," + preferences.getString("CITY", "");
            // The whole string, comma included, is URL-encoded, so spaces and separators survive
            // the query string.
            address = URLEncoder.encode(address, "UTF-8");

            URLaddress = "http://maps.google.com/maps/api/geocode/json?address="
                    + address + "&sensor=true";

            HttpGet httpGet = new HttpGet(URLaddress);

            HttpClient client = new DefaultHttpClient();
            HttpResponse response;

            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();

            InputStream stream = entity.getContent();
            int b;
            // The response is read one byte at a time, with each byte appended as a single char.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty body makes this throw. jsonObject then stays the empty object created
            // above.
            jsonObject = new JSONObject(stringBuilder.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLogger.logWithTag("consumerApp", "_______In JSONobj method________");
        AppLogger.logWithTag("consumerApp", "_______Json obj________" + jsonObject);
        return jsonObject;

    }

    /**
     * Only the first entry of "results" is used. A missing key or an empty array throws
     * JSONException, and the method returns (0, 0). Callers cannot tell that apart from a real
     * position.
     */
    public LatLng parseLatLng(JSONObject jsonObject){

        Double lon = new Double(0);
        Double lat = new Double(0);

        try {

            lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");


            lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new LatLng(lat,lon);
    }

    public Animation fadeInAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_enter);
        // reset() puts the animation back in its initial state before a caller starts it.
        animation.reset();
        return animation;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {

            case R.id.rg_inCity:
                // Uppercase "P2P" is fine here because applyBookingType compares
                // case-insensitively.
                currentBookingType = "P2P";
                inCityRadio.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
                airportRadio.setBackgroundColor(getResources().getColor(R.color.white));

                perKm = getSelectedFare();

                // Fares are fetched only when none is cached for the new selection. Otherwise the
                // cached fare is reused without a network call.
                if(perKm == null) {
                    if(tripMode == TRIP_NOW) loadPickNowFare();
                    else loadPickLaterFare();
                }
                applyBookingType(currentBookingType);
                break;

            case R.id.rg_airport:
                currentBookingType = "at";

                perKm = getSelectedFare();

                if(perKm == null) {
                    if(tripMode == TRIP_NOW) loadPickNowFare();
                    else loadPickLaterFare();
                }
                // Airport state is refreshed before the vehicle list is filtered for the airport
                // type.
                refreshAirportState();
                airportRadio.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
                inCityRadio.setBackgroundColor(getResources().getColor(R.color.white));
                applyBookingType(currentBookingType);
                break;


        }


    }

    /**
     * Picks the vehicle list for each combination of trip mode and booking type. Any other booking
     * type leaves the list unchanged.
     */
    private void applyBookingType(String bookingType) {

        if("p2p".equalsIgnoreCase(bookingType)) {
            if(tripMode == TRIP_NOW)
                refreshVehicles();
            else
                filterPickLater(getVehicleItems());
        }
        else if("at".equalsIgnoreCase(bookingType))
        {
            if(tripMode == TRIP_NOW)
                filterAirport(getVehicleItems());
            else
                filterAirportPickLater(getVehicleItems());
        }
    }

    /**
     * Pick-now results fill the per-km caches through applyPerKmFares / applyAirportPerKmFares.
     * Pick-later results go to the separate loaders.
     */
    @Override
    public void onFareChanged(FareDetails fareDetails, BookingType bookingType, TripType tripType) {

        if(tripType == TripType.PICK_NOW)
        {
            if(bookingType == BookingType.P2P)
                applyPerKmFares(fareDetails);
            else
                applyAirportPerKmFares(fareDetails);
        }
        else {
            if (bookingType == BookingType.P2P)
                loadP2pFares(fareDetails);
            else
                loadPerKmFares(fareDetails);
        }

    }

    /**
     * Fare errors are ignored. No cache or UI state changes, so the previous fares stay in place.
     */
    @Override
    public void onError(BookingType bookingType, TripType tripType) {
    }

    /**
     * cityFares must be non-null here. It is cleared before the response is checked, so an empty
     * or null fare list leaves the city cache empty.
     */
    private void applyPerKmFares(FareDetails fareDetails) {
        faresLoaded = true;
        cityFares.clear();
        ArrayList<FareDetails.Fares> fares = fareDetails.getResponse_data().getPerKmfares();

        if (fares != null && fares.size() > 0) {

            for(FareDetails.Fares item : fares) {
                PerKM fare = new PerKM();
                fare.car_model = item.getCar_model();
                fare.car_type = item.getCar_type();
                fare.extra_km_fare = item.getExtra_km_fare();
                fare.base_km = item.getBase_km();
                fare.base_fare = item.getBase_fare();
                fare.header_name = "perkm";
                fare.booking_type = "p2p";
                fare.convenience_charges = item.getConvenience_charges();
                fare.surcharge = item.getSurcharge();
                fare.trip_time_pulse_rate = item.getTrip_time_pulse_rate();
                // A blank minimum fare counts as 0. A non-numeric value throws
                // NumberFormatException.
                fare.minimum_fare = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare()) ? "0" : item.getMinimum_fare());
                // The flag is true only for a numeric value above zero: "1" gives true, while "0"
                // or "" gives false.
                fare.minimum_fare_flag = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare_flag()) ? "0" : item.getMinimum_fare_flag()) > 0;
                cityFares.add(fare);
            }

        }
        // The fare mode is reset to the default before choosing, so an earlier mode does not carry
        // over into the new fare list.
        fareMode = defaultFareMode;
        // A fare is selected only when the list holds more than minFareCount entries. Otherwise
        // perKm and the surcharge banner keep their previous state.
        if (cityFares.size() > minFareCount) {
            perKm = getSelectedFare();

            if (perKm != null) {
                // The banner shows for a positive surcharge, e.g. "50" gives "Rs.50/- peak time
                // additional surcharge". A surcharge of zero or null hides it. A non-numeric value
                // throws.
                if (perKm.surcharge != null && Float.parseFloat(perKm.surcharge) > 0) {
                    extraChargeText.setText("Rs." + perKm.surcharge + "/- peak time additional surcharge");
                    extraChargeLayout.setVisibility(View.VISIBLE);
                }
                else extraChargeLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Unlike applyPerKmFares, a null fareDetails is tolerated here. The airport cache is cleared
     * only when the response has fares, so an empty response keeps the previous airport fares and
     * fare mode.
     */
    private void applyAirportPerKmFares(FareDetails fareDetails) {
        faresLoaded = true;
        if(fareDetails != null) {
            ArrayList<FareDetails.Fares> fares = fareDetails.getResponse_data().getPerKmfares();

            if (fares != null && fares.size() > 0) {
                airportKmFares.clear();
                for(FareDetails.Fares item : fares) {
                    PerKM fare = new PerKM();
                    fare.car_model = item.getCar_model();
                    fare.car_type = item.getCar_type();
                    fare.extra_km_fare = item.getExtra_km_fare();
                    fare.base_km = item.getBase_km();
                    fare.base_fare = item.getBase_fare();
                    fare.header_name = "perkm";
                    fare.convenience_charges = item.getConvenience_charges();
                    fare.surcharge = item.getSurcharge();
                    // "at-km" marks these as airport per-km fares, distinct from the "p2p" entries
                    // in cityFares.
                    fare.booking_type = "at-km";
                    fare.trip_time_pulse_rate = item.getTrip_time_pulse_rate();
                    fare.minimum_fare = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare()) ? "0" : item.getMinimum_fare());
                    fare.minimum_fare_flag = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare_flag()) ? "0" : item.getMinimum_fare_flag()) > 0;

                    airportKmFares.add(fare);
                }

                // The reset happens only once new airport fares are in the cache.
                fareMode = defaultFareMode;

                // The same threshold rule as the city fares applies. With too few entries, perKm
                // and the banner are left untouched.
                if (airportKmFares.size() > minFareCount) {
                    perKm = getSelectedFare();

                    if (perKm != null) {
                        if (perKm.surcharge != null && Float.parseFloat(perKm.surcharge) > 0) {
                            extraChargeText.setText("Rs." + perKm.surcharge + "/- peak time additional surcharge");
                            extraChargeLayout.setVisibility(View.VISIBLE);
                        }
                        else extraChargeLayout.setVisibility(View.GONE);

                    }
                }
            }
        }
    }
}
