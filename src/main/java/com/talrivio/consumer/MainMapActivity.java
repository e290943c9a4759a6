package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import android.widget.Toast;
import com.crashlytics.android.Crashlytics;
import com.evtelin.inapp.InAppTracker;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.localytics.android.LocalyticsSession;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talrivio.consumer.drawer.DrawerItem;
import com.talrivio.consumer.drawer.DrawerItemsProvider;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.BookingFeedback;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.consumer.driverscore.ReferralFeedbackFragment;
import com.talrivio.consumer.feedback.FeedbackFormBuilder;
import com.talrivio.consumer.feedback.OtpFormBuilder;
import com.talrivio.consumer.model.VehicleSelectionItem;
import com.talrivio.consumer.model.booking.BookingImpl;
import com.talrivio.consumer.model.booking.BookingType;
import com.talrivio.consumer.model.booking.FareDetails;
import com.talrivio.consumer.model.booking.FareDetailsHelper;
import com.talrivio.consumer.model.booking.IBookingDetails;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.booking.TripType;
import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails;
import com.talrivio.consumer.model.maps.IMapAccessDetails;
import com.talrivio.consumer.model.maps.MapImpl;
import com.talrivio.consumer.network.VehicleSearch;
import com.talrivio.consumer.paytm.PayTMActivity;
import com.talrivio.consumer.refferal.ReferralActivity;
import com.talrivio.consumer.signup.SignUpActivity;
import com.talrivio.consumer.sos.AddEmergencyContactActivity;
import com.talrivio.consumer.wallet.OtpDialogFragment;
import com.talrivio.consumer.widget.SlideMenuItemView;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.jsonclassnames.Point;
import com.talrivio.jsonclassnames.SurgeFactorResponse;
import com.talrivio.moengage.MoEngageTracker;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppPrefs;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.DotsProgressBar;
import com.talrivio.utils.ProgressHud;
import com.talrivio.utils.TaskExecutor;
import com.talrivio.utils.ValidationUtils;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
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
 * The activity registers itself for most of its callbacks: map readiness and camera moves, fused
 * location updates and API client connection events, radio, click and text changes, fare and
 * property changes, and dialog results. getInterpolation also makes it an Interpolator.
 */
@SuppressLint("NewApi")
public class MainMapActivity extends SlidingFragmentActivity implements DialogInterface.OnCancelListener,
        TextWatcher, View.OnClickListener, Interpolator, RadioGroup.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnCameraChangeListener, OnMapReadyCallback, SaveLocationDialog.SaveLocationListener,
        FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener,
        VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {


    static final String TAG = MainMapActivity.class.getSimpleName();
    /**
     * Shared by onConnected and onResume, which register this activity for updates with it, while
     * onPause removes them. With a smallest displacement of 10 metres, a move shorter than 10 m
     * produces no update whatever the intervals say.
     */
    private static final LocationRequest LOCATION_REQUEST =
            LocationRequest.create()
                    .setInterval(5000L)        // 5 seconds
                    .setFastestInterval(16L)  // 16ms = 60fps
                    .setSmallestDisplacement(10);
    private ImageView slideButton;
    SlidingMenu slidingMenu;
    /**
     * Distance-matrix address lookup, used when the platform Geocoder is missing or keeps failing.
     * onCreate creates an instance up front because updateLocation reads its status before it
     * tests the field for null.
     */
    private FareFetchTask fallbackGeocodeTask;
    /**
     * Geocoder-based reverse lookup of the pickup address. It is created in onCreate for the same
     * reason as fallbackGeocodeTask, and updateLocation replaces it on each camera move after
     * cancelling any running instance.
     */
    private FareDetailsTask fareDetailsTask;
    /**
     * Pickup point, set by moveCamera, updateLocation, applyFavourite and the city handlers. 0
     * stands for unknown, so loadPickNowFare sends no request while either coordinate is 0.
     */
    double pickupLatitude;
    double pickupLongitude;
    /**
     * Holds the FAVOURITES and POPULAR sections, headers plus items, built by loadFavourites or
     * FeaturedListTask.
     */
    private ArrayList<FavouriteItem> favouriteList;
    /**
     * Recent, favourite and popular items together. The list adapter returns to this list when the
     * search text is emptied.
     */
    private ArrayList<FavouriteItem> cityFavouriteList;
    /**
     * Holds the RECENT section, read from the preference whose key is the current city name.
     */
    private ArrayList<FavouriteItem> customerFavouriteList;
    /**
     * The list that currently backs the search list adapter. findNearbyFavourite also scans it to
     * name the pickup point.
     */
    private ArrayList<FavouriteItem> adapterFavourites;
    /**
     * Scratch list for search results; the search tasks rebuild it and then copy it into
     * adapterFavourites.
     */
    ArrayList<FavouriteItem> favouriteItems;
    EditText searchField;
    AddressGeocodeTask addressGeocodeTask;
    private TextView userNameText;
    private TextView rateUsText;
    private TextView speakToUsText;
    private ImageView loggedInIcon;
    private DotsProgressBar dotsProgressBar;
    /**
     * Set true by confirmPickupTime only when the chosen pickup time passes its checks.
     * trackBookingAbandoned reports it as "when selected".
     */
    private boolean pendingFlag;
    TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * Baseline time set when the time dialog opens; confirmPickupTime measures the chosen time
     * against it.
     */
    private Calendar pickupCalendar;
    Date selectedDate;
    int pickupHour;
    int pickupYear;
    int pickupMonth;
    int pickupDay;
    private Button favouriteButton;
    private ListView favouriteListView;
    private PlaceAutocompleteTask autocompleteTask;
    private FavouriteItem selectedFavourite;
    boolean bookingConfirmed;
    /**
     * Drives the detail panel. togglePanel only acts, and hideVehicleView only collapses, while
     * this is false, and updatePanelState expands while it is true. filterDriversByVehicle sets it
     * true only when there are no vehicle items at all.
     */
    private boolean driversAvailable;
    /**
     * Cleared when the booking screen started with REQUEST_BOOKING returns RESULT_OK.
     */
    String trackedBookingId;
    /**
     * Booking id from the book-now or book-for-later response, or from the launch intent.
     * BookingStatusTask polls with it and replaces it with the value the server returns.
     */
    String bookingId;
    private String statusMessage;
    CityLookupHelper geocodeTask;
    private TextView extraChargeText;
    private TextView headerMessageText;
    private TextView bottomStatusText;
    private TextView headerMsgBottomText;
    private ProgressBar progressBar;
    private RelativeLayout indicatorLayout;
    private RelativeLayout bottomLayout;
    private Button cancelBookingButton;
    private ImageView bookingCarImage;
    /**
     * Set false when a search starts and true in BookingStatusTimer.onFinish; once it is true,
     * onTick does nothing more.
     */
    private boolean bookingTimedOut;
    /**
     * Full-screen booking progress dialog. getBookingDialog builds a new one while this is null,
     * and its callers store the result here, so later bookings reuse it.
     */
    Dialog bookingDialog;
    Dialog surchargeDialog;
    /**
     * Timer that steps the booking progress bar. startProgressTimer and startRefreshTimer both put
     * their Timer here, so stopping either one cancels whichever is running.
     */
    private Timer bookingTimer;
    Timer surchargeTimer;
    private RelativeLayout bottomPanel;
    private TextView trackingTimeText;
    private ImageView bookedCarImage;
    private ImageView trackingTaxiImage;
    String selectedCategory;
    private boolean useVtsTrackTaxiEta;
    private Button expandCollapseButton;
    private LinearLayout detailedView;
    int pickupMinute;
    String pickupTime;
    String pickupDate;
    private IBookingDetails bookingDetails;
    private FareDetailsHelper fareDetailsHelper;
    LinearLayout airportInfoLayout;
    private TextView fareText;
    private LinearLayout bookingLayout;
    private View couponCodeLayout;
    /**
     * Fare type sent with bookings; every fare update resets it to defaultFareMode.
     */
    private int fareMode;
    /**
     * Index of the last vehicle tapped in the strip. The fare appliers only refresh the surcharge
     * banner while their list has more rows than this value.
     */
    private int minFareCount;
    /**
     * Fare row for the selected vehicle under the current flow and type, or null until matching
     * fares have loaded. Most booking actions reload fares and ask the user to wait while it is
     * null.
     */
    PerKM perKm;
    private RadioGroup bookingTypeGroup;
    private RadioButton inCityRadio;
    private RadioButton airportRadio;
    private LinearLayout airportLayout2;
    private TextView messageText;
    private TextView bookNowText;
    /**
     * True while the pick-later flow is active. handleAirportCityResult sets it and a successful
     * BookForLaterTask clears it. It switches getSelectedFare, the vehicle filters and several
     * visibility helpers to pick-later behaviour.
     */
    public boolean isLoading;
    /**
     * Null until onMapReady. filterDriversByVehicle and zoomToNearestDriver read it directly, so
     * they expect onMapReady to have run.
     */
    private GoogleMap googleMap;
    /**
     * Last marker added by the marker builders; each new marker replaces it.
     */
    private Marker lastDriverMarker;
    private MoEngageTracker activityTracker;
    private LatLng currentLatLng;
    private RelativeLayout detailPanel;
    private RelativeLayout bottomLayout2;
    private RelativeLayout mapContainerLayout;
    /**
     * The running pick-now BookingStatusTimer, or null. BookingStatusTask only polls while it is
     * set, and the cancel paths null it.
     */
    CountDownTimer bookingStatusTimer;
    CountDownTimer pollCountDown;
    TextView couponCodeText;
    private TextView surchargeTimesText;
    private Dialog waitingDialog;
    /**
     * Camera target of the last move that triggered a refresh. onCameraChange compares new targets
     * with it at four decimals.
     */
    private LatLng mLastLatLng;
    Map<String, String> couponParams;
    String lastCity;
    private TextView minFareText;
    HashMap<String, String> analyticsParams;
    ProgressDialog progressDialog;
    private LinearLayout extraChargeLayout;
    private LinearLayout saveLocationLayout;
    /**
     * Screen height minus the measured detail view, from computePanelHeight; collapsePanel sizes
     * the map and the panel from it.
     */
    private int panelHeight;
    /**
     * Fare refresh Timer from startSurgeTimer. onPause stops and nulls it, and onResume starts a
     * new one when it is null.
     */
    private Timer refreshTimer;
    private ImageButton currentLocationButton;
    AnalyticsTracker analyticsTracker;
    private LocalyticsSession analyticsSession;
    private ImageView clearButton;
    private String customFavouriteName;
    private boolean isSearching;
    private Typeface menuTypeface;
    private VehicleSelectionView vehicleSelectionView;
    /**
     * Vehicle chosen in the strip. getSelectedVehicle fills it with the default vehicle when it is
     * null and otherwise swaps it for the matching entry of vehicleItems.
     */
    private AbstractNearestDriverDetails.Vehicle selectedVehicle;
    View connectionErrorView;
    boolean locationDialogShown;
    private AlertDialog locationDialog;
    private AlertDialog serviceAreaDialog;
    boolean cameraMoved;
    private IMapAccessDetails mapAccessDetails;
    private GoogleApiClient googleApiClient;
    String pickupAddress;
    String customerNumber;
    String carCategory;
    TextView fareText2;
    Button loginButton;
    TimerTask surchargeTimeoutTask;
    SaveLocationDialog addFavouriteDialog;
    Button confirmButton;
    Button pickLaterButton;
    Button bookButton;
    /**
     * Fare card dialog for the selected vehicle; getFareDialog builds it only while this is null.
     */
    public Dialog activeDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    /**
     * Last location from the fused provider or from onLocationChanged. getCurrentLocation falls
     * back to it when no fresher fix is available.
     */
    private Location lastLocation;
    private LocationManager locationManager;
    /**
     * True while the in-city/airport radio group is shown, which setBookingPanelVisible allows
     * only in cities flagged as having the airport outside the city. While it is true,
     * getBookingType also takes the radio buttons into account.
     */
    private boolean isAirportMode;
    private boolean mapInitialized;
    /**
     * Markers whose vehicle icon is still loading; MarkerIconTarget removes its marker when the
     * load ends.
     */
    private HashSet<Marker> pendingMarkers = new HashSet<Marker>();
    /**
     * Picasso keeps only a weak reference to a Target, so each MarkerIconTarget is held here until
     * its load succeeds or fails.
     */
    private HashSet<MarkerIconTarget> iconTargets = new HashSet<MarkerIconTarget>();
    /**
     * Pickup address strings. currentAddress goes into the booking requests and originAddress
     * feeds the recent addresses. emptyString starts empty, is later set to the resolved address,
     * and is sent as the landmark and as the "from" attribute.
     */
    private String currentAddress = "";
    private String originAddress = "";
    private String customerName = "";
    private String customerPhone = "";
    private String customerEmail = "";
    private String destinationAddress = "";
    /**
     * At 1, applyCityResult and handleAirportCityResult save the picked place as a recent address.
     */
    private int previousSection = 1;
    private int currentSection = 1;
    /**
     * Values of bookingType. MODE_CITY is pick now, MODE_AIRPORT is pick later, and
     * getPickupModeLabel labels MODE_RENTAL "Package".
     */
    int MODE_CITY = 1;
    int MODE_AIRPORT = 2;
    private int MODE_RENTAL = 3;
    private int tripNumber = 0;
    int bookingType = MODE_CITY;
    private boolean cityChanged = false;
    private boolean waitingForConfirmation = true;
    /**
     * The section constants tag FavouriteItem.fav_type and map to analytics labels in
     * getSectionLabel: customerFavType 1 is a favourite, SECTION_POPULAR 2, SECTION_AUTOCOMPLETE
     * 3, recentType 4, SECTION_CURRENT_LOCATION 5 and SECTION_MAP 6, while headerType -2 marks
     * section headers.
     */
    private int SECTION_POPULAR = 2;
    private int customerFavType = 1;
    private int SECTION_AUTOCOMPLETE = 3;
    private int recentType = 4;
    private int headerType = -2;
    private int SECTION_CURRENT_LOCATION = 5;
    private int SECTION_MAP = 6;
    /**
     * Section the current pickup came from, reported as the pickup location label; it starts as
     * the map section.
     */
    private int favouriteType = 6;
    /**
     * Set from the minCarCount of onLocationSaved. saveFavouriteLocation reads 1 as HOME, 2 as
     * OFFICE, 3 as HANGOUT and 4 as the custom name.
     */
    private int minVehicleCount = 1;
    /**
     * Holds the current search text. afterTextChanged sets it, and the search tasks and back
     * handling clear it.
     */
    private String airportName = "";
    /**
     * "from" or "to", set by onBookingRequested and sent as the direction of both booking
     * requests.
     */
    private String airportDirection = "";
    /**
     * True while the search panel is open. setViewVisibility, setVehicleViewVisible and
     * setActionButtonsVisible keep the booking views hidden while it is set, and
     * showServiceAreaDialog picks its message from it.
     */
    private boolean isPickupOutOfArea = false;
    /**
     * False after a search pick moves the camera, so the next camera change applies
     * selectedFavourite instead of reverse-geocoding the point; onCameraChange then sets it back
     * to true.
     */
    private boolean addressResolved = true;
    /**
     * False while the pickup address is being looked up; startBooking refuses to book until it is
     * true.
     */
    private boolean addressFetched = false;
    /**
     * Chooses the marker builder in handleNearestDrivers: true uses addDriverMarkers, false uses
     * addDriverMarkersWithDistance, which also zooms to the nearest driver.
     */
    private boolean fareReady = true;
    /**
     * False from fetchNearestDrivers until handleNearestDrivers finishes; startBooking and
     * bookPickLater wait for it to be true.
     */
    private boolean aiportFlag = false;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private int REQUEST_REFER_LOGIN = 11;
    int REQUEST_BOOKING = 12;
    int REQUEST_REGISTER = 13;
    private int REQUEST_PROFILE = 14;
    int REQUEST_LOCATION = 15;
    private int REQUEST_SERVICE_CHECK = 16;
    private int REQUEST_SELECT_CITY = 18;
    /**
     * Filled by GeocodeAddressTask for the favourite being saved.
     */
    String locality = "";
    String currentAddress2 = "";
    private boolean carSelected = false;
    boolean fareParamsReady = false;
    private boolean faresLoaded = false;
    /**
     * Pickup-derived booking type: "at" near an airport or for an airport address, "p2p"
     * otherwise. getBookingType combines it with the radio buttons.
     */
    private String bookingType2 = "p2p";
    /**
     * Booking type from the radio group; getBookingType rewrites it from the checked button on
     * every call.
     */
    private String currentBookingType = "p2p";
    private int defaultFareMode = 2;
    /**
     * Endpoint for the coupon validation requests built by applyCoupon.
     */
    private String couponUrl = AppConfig.secondaryUrl + "/api/apply-coupon/";
    /**
     * The four fare caches, chosen by getSelectedFare: dailyFares for pick-now airport, cityFares
     * for pick-now in-city, airportFares for pick-later airport and airportOutstationFares for
     * pick-later in-city. initViews replaces these nulls with empty lists, and resetForCityChange
     * clears them.
     */
    private ArrayList<PerKM> dailyFares = null;
    private ArrayList<PerKM> cityFares = null;
    private ArrayList<PerKM> airportFares = null;
    private ArrayList<PerKM> airportOutstationFares = null;
    /**
     * False when a booking starts; startSearchTimer only builds and shows the booking dialog while
     * it is false.
     */
    private boolean bookingPending = false;
    private int progressValue = 0;
    private int noFareCount = 0;
    /**
     * Flipped by togglePanel between the expanded and collapsed panel.
     */
    private boolean vehicleHidden = false;
    int retryCount = 0;
    boolean couponEnabled;
    /**
     * Drivers from the last successful nearest-cabs response.
     */
    ArrayList<AbstractNearestDriverDetails.NearestDriver> nearestDrivers = new ArrayList<AbstractNearestDriverDetails.NearestDriver>();
    /**
     * Vehicles shown in the strip, often a filtered copy made by setVehicleList. propertyChange
     * clears it and refills it from each response.
     */
    ArrayList<VehicleSelectionItem> vehicleItems = new ArrayList<VehicleSelectionItem>();
    /**
     * The full vehicle list from the last response, stored by setVehicleItems. getVehicleItems
     * returns it so each filter starts from all vehicles.
     */
    private ArrayList<VehicleSelectionItem> vehicleItemsFiltered = new ArrayList<VehicleSelectionItem>();
    private boolean mapReady = false;
    /**
     * When false, the next camera move skips the nearest-driver fetch and sets this back to true;
     * onPositionSelected clears it.
     */
    private boolean isCityReset = true;
    private int zoomLevel = 15;
    private boolean isReferrer = false;
    /**
     * Milliseconds. onCreate replaces the default with SURGE_TIMEOUT_SECS times 1000, so a stored
     * 20 gives 20000.
     */
    int surgeTimeoutMillis = 20000;
    private boolean cancelled = false;
    private Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * True until setViewVisibility first shows a view; while it is true, the first nearest-driver
     * response slides the vehicle panel in.
     */
    private boolean firstLoad = true;
    /**
     * snapMinutesToQuarter puts startTimeListener on the picker while it changes the minute, and
     * endTimeListener afterwards.
     */
    private TimePicker.OnTimeChangedListener startTimeListener = new EmptyTimeChangeListener(this);
    private TimePicker.OnTimeChangedListener endTimeListener = new TimeChangeForwardListener(this);
    float surgeFactor = 0.0F;
    /**
     * True when a pick-now search starts. While it stays true the timer counts through the cancel
     * window, and it turns false once BookNowTask is sent.
     */
    public boolean autoRefresh = true;
    private String emptyString = "";
    /**
     * True between onResume and onPause; dialogs are only dismissed while it is true.
     */
    private boolean dialogDismissable = false;
    /**
     * Geocoder failures in a row. FareDetailsTask retries while the count is at most 5 and resets
     * it on success or fallback.
     */
    int geocoderRetries = 0;
    private FeaturedListTask fareTask;
    String selectedCity;
    /**
     * 1 while a pick-now search is running and 2 once the booking is confirmed; onTick and
     * onFinish only act in stage 1.
     */
    private int bookingStage = 1;
    private boolean fareRequested = false;
    private boolean panelWasOpen;
    private String currentCity;
    private ImageView bookingIcon;
    LinearLayout airportLayout;
    private String city;
    /**
     * The search runs only when the text is longer than this, so it needs at least two characters.
     */
    private int minSearchLength = 1;
    private int trackRefreshTime = 0;
    boolean timeChanged;
    String surgeUrl;


    /**
     * Order matters: initViews opens preferences, which initSearchViews, initSlidingMenu and the
     * login check all read. The sliding menu is built again in every onResume.
     */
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


        boolean isLoggedIn = preferences.getBoolean("loggedin", false);
        Intent i = getIntent();

        // A deep link carrying both nav extras from a logged-out user goes to sign-up in a fresh
        // task. finish() does not return, so the rest of onCreate still runs.
        if(!isLoggedIn && i.getStringExtra("nav_provier") != null && i.getStringExtra("nav_source") != null ) {
            Intent loginIntent = new Intent(this, SignUpActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }

        customerNumber = preferences.getString("customer_number", "");

        dotsProgressBar = (DotsProgressBar) findViewById(R.id.progressBar);
        dotsProgressBar.setDotsCount(3);
        // Both address tasks exist from the start because updateLocation reads their status before
        // it replaces them.
        fareDetailsTask = new FareDetailsTask();
        fallbackGeocodeTask = new FareFetchTask();

        activityTracker = new MoEngageTracker(this);

        animateMapContainer();
        // The fare refresh timer starts here; onResume starts another only after onPause has
        // nulled it.
        startSurgeTimer();
        setBookingPanelVisible(true);
        // For example, a stored 30 gives 30000 ms.
        surgeTimeoutMillis = preferences.getInt("SURGE_TIMEOUT_SECS", 20) * 1000;
    }

    /**
     * Recomputes bookingType2 from the pickup's airport proximity, sets the airport direction and
     * loads fares for the active flow. onResume calls it first.
     */
    public void onBookingRequested() {

        String airportProximity = AppPrefs.getAirportProximity(this, pickupLatitude, pickupLongitude);
        bookingType2 = AppUtils.getBookingType(airportProximity);
        AppLogger.log("~~~~~~ booking_type-" + bookingType2);

        // Proximity "at" gives direction "from"; any other proximity that AppUtils still maps to
        // "at" gives "to".
        if (bookingType2.equalsIgnoreCase("at")) {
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

        // isLoading means pick later, so the pick-later fare URL with the chosen time and date is
        // used.
        if(isLoading) loadPickLaterFare();
        else loadPickNowFare();
    }

    /**
     * Shows the last trip's rating form once the activity is set up, then connects the location
     * client.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        FeedbackFormBuilder feedbackFormBuilder = new FeedbackFormBuilder();

        try {
            if(feedbackFormBuilder.shouldShowFeedback(preferences)) {
                FeedbackDialog feedbackForm = feedbackFormBuilder.buildTripRatingForm(
                        feedbackFormBuilder.getLastTripFeedback(preferences), preferences.getString("customer_name", null));

                // The form is shown only when it carries a request; any parse or build failure is
                // logged and skipped.
                if(feedbackForm.getRequest() != null)
                    feedbackForm.show(getSupportFragmentManager(), FeedbackDialog.class.getSimpleName());
                else AppLogger.log("Feedback data is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onConnected registers for location updates once this connection completes.
        connectGoogleApi();
    }

    /**
     * When the selected vehicle belongs to the linked category and the account is still not
     * linked, the strip is reloaded with vehicleItems as the screen returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        activityTracker.onStart();
        if(selectedVehicle != null && selectedVehicle.isLinkedCategory()
                && !preferences.getBoolean("IS_OLA_LINKED", false)) {
            vehicleSelectionView.replaceItems(vehicleItems);
        }
    }


    /**
     * Cancels the coupon dialog so it is not left showing once the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        activityTracker.onStop();

        if(waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.cancel();
    }

    /**
     * Forward-geocodes a free-text address with the saved city appended, and returns the parsed
     * response, or an empty JSONObject on any failure. It does network I/O on the calling thread;
     * GeocodeTask calls it from doInBackground.
     */
    public JSONObject geocodeAddress(String address) {
        String URLaddress = "";
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // For example, "Station Road" with CITY "Alpha" becomes "Station Road,Alpha" before
            // URL encoding.
            address = address + "," + preferences.getString("CITY", "");
            address = URLEncoder.encode(address, "UTF-8");

            URLaddress = AppConfig.mapsUrl + "/maps/api/geocode/json?address="
                    + address + "&sensor=true";

            HttpGet httpGet = new HttpGet(URLaddress);

            HttpClient client = new DefaultHttpClient();
            HttpResponse response;

            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();

            InputStream stream = entity.getContent();
            int b;
            // Each byte read is appended as one char.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty when the request or the parse failed, so parseLatLng then returns 0,0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLogger.logWithTag("consumerApp", "_______In JSONobj method________");
        AppLogger.logWithTag("consumerApp", "_______Json obj________" + jsonObject);
        return jsonObject;

    }

    /**
     * Reads lat and lng of the first result. A missing or empty results array leaves both at 0,
     * which GeocodeTask treats as not found.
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

    /**
     * Loads the fade-in animation and resets it before it is used.
     */
    public Animation fadeInAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_enter);
        animation.reset();
        return animation;
    }

    /**
     * Both cases refresh perKm for the new type, load fares when no row matches, and refilter the
     * vehicle strip through applyBookingType.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {

            case R.id.rg_inCity:
                // Upper case here. applyBookingType compares without regard to case, and
                // getBookingType rewrites the field in lower case.
                currentBookingType = "P2P";
                inCityRadio.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
                airportRadio.setBackgroundColor(getResources().getColor(R.color.white));

                perKm = getSelectedFare();

                if(perKm == null) {
                    if(bookingType == MODE_CITY) loadPickNowFare();
                    else loadPickLaterFare();
                }
                applyBookingType(currentBookingType);
                break;

            case R.id.rg_airport:
                currentBookingType = "at";

                perKm = getSelectedFare();

                if(perKm == null) {
                    if(bookingType == MODE_CITY) loadPickNowFare();
                    else loadPickLaterFare();
                }
                // May switch the radio back to in-city when the selected vehicle can't go to the
                // airport, which runs this listener again.
                refreshAirportState();
                airportRadio.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
                inCityRadio.setBackgroundColor(getResources().getColor(R.color.white));
                applyBookingType(currentBookingType);
                break;


        }


    }

    /**
     * Picks the vehicle filter from the type and the flow. p2p pick-now shows every vehicle, p2p
     * pick-later only pick-later vehicles, airport pick-now only airport vehicles, and airport
     * pick-later only vehicles that allow both. Any other string changes nothing.
     */
    private void applyBookingType(String bookingType) {

        if("p2p".equalsIgnoreCase(bookingType)) {
            if(this.bookingType == MODE_CITY)
                refreshVehicles();
            else
                filterPickLater(getVehicleItems());
        }
        else if("at".equalsIgnoreCase(bookingType))
        {
            if(this.bookingType == MODE_CITY)
                filterAirport(getVehicleItems());
            else
                filterAirportPickLater(getVehicleItems());
        }
    }

    /**
     * Routes fares into the cache getSelectedFare reads for the same case: pick-now p2p into
     * cityFares, pick-now airport into dailyFares, pick-later p2p into airportOutstationFares and
     * pick-later airport into airportFares.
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
                setP2pFares(fareDetails);
            else
                setAtKmFares(fareDetails);
        }

    }

    /**
     * Failures leave the caches as they were, so perKm stays null and the next action asks for
     * fares again.
     */
    @Override
    public void onError(BookingType bookingType, TripType tripType) {
    }

    /**
     * Rebuilds cityFares. The list is cleared before the response is checked, so an empty response
     * leaves no pick-now in-city rows.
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
                // Blank values count as 0, and the flag is true only for values above 0, so "1"
                // turns it on while "0" or blank leaves it off.
                fare.minimum_fare = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare()) ? "0" : item.getMinimum_fare());
                fare.minimum_fare_flag = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare_flag()) ? "0" : item.getMinimum_fare_flag()) > 0;
                cityFares.add(fare);
            }

        }
        // The surcharge banner only updates when the list has more rows than minFareCount and a
        // row matches the selected vehicle.
        fareMode = defaultFareMode;
        if (cityFares.size() > minFareCount) {
            perKm = getSelectedFare();

            if (perKm != null) {
                if (perKm.surcharge != null && Float.parseFloat(perKm.surcharge) > 0) {
                    // A surcharge of "25" shows "Rs.25/- peak time additional surcharge"; 0 or
                    // less hides the banner.
                    extraChargeText.setText("Rs." + perKm.surcharge + "/- peak time additional surcharge");
                    extraChargeLayout.setVisibility(View.VISIBLE);
                }
                else extraChargeLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Rebuilds dailyFares for pick-now airport trips. Unlike the in-city version, it clears the
     * list only when the response has rows, so an empty response keeps the old ones.
     */
    private void applyAirportPerKmFares(FareDetails fareDetails) {
        faresLoaded = true;
        if(fareDetails != null) {
            ArrayList<FareDetails.Fares> fares = fareDetails.getResponse_data().getPerKmfares();

            if (fares != null && fares.size() > 0) {
                dailyFares.clear();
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
                    fare.booking_type = "at-km";
                    fare.trip_time_pulse_rate = item.getTrip_time_pulse_rate();
                    fare.minimum_fare = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare()) ? "0" : item.getMinimum_fare());
                    fare.minimum_fare_flag = Double.valueOf(TextUtils.isEmpty(item.getMinimum_fare_flag()) ? "0" : item.getMinimum_fare_flag()) > 0;

                    dailyFares.add(fare);
                }

                fareMode = defaultFareMode;

                if (dailyFares.size() > minFareCount) {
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

	/**
	 * Picasso target that swaps a driver marker's default icon for the downloaded vehicle icon and
	 * then releases the marker and itself from the two sets.
	 */
	public class MarkerIconTarget implements Target {

		private Marker marker;

		public MarkerIconTarget(Marker marker) {
			this.marker = marker;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			// If setIcon throws, the exception is logged and the marker and target stay in their
			// sets.
			try {
				if (bitmap != null) {
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
				MainMapActivity.this.pendingMarkers.remove(marker);
				MainMapActivity.this.iconTargets.remove(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The marker keeps the default car icon it was created with.
		 */
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			MainMapActivity.this.pendingMarkers.remove(marker);
			MainMapActivity.this.iconTargets.remove(this);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

	}

	// Rebuilds the per-km fare list and shows the peak time surcharge, if any.
	private void setAtKmFares(FareDetails details) {
		faresLoaded = true;
		ArrayList<FareDetails.Fares> perKmfares = details.getResponse_data().getPerKmfares();
		// Cleared before the check, so an empty response leaves no pick-later airport rows.
		airportFares.clear();
		if (perKmfares != null && perKmfares.size() > 0) {
			for (FareDetails.Fares fares : perKmfares) {
				PerKM km = new PerKM();
				km.car_model = fares.getCar_model();
				km.car_type = fares.getCar_type();
				km.extra_km_fare = fares.getExtra_km_fare();
				km.base_km = fares.getBase_km();
				km.base_fare = fares.getBase_fare();
				km.header_name = "perkm";
				km.convenience_charges = fares.getConvenience_charges();
				km.surcharge = fares.getSurcharge();
				km.booking_type = "at-km";
				km.trip_time_pulse_rate = fares.getTrip_time_pulse_rate();
				km.minimum_fare = Double.valueOf(TextUtils.isEmpty(fares.getMinimum_fare()) ? "0"
						: fares.getMinimum_fare());
				km.minimum_fare_flag = Double.valueOf(TextUtils.isEmpty(fares.getMinimum_fare_flag()) ? "0"
						: fares.getMinimum_fare_flag()) > 0.0;
				airportFares.add(km);
			}
			// Same surcharge rule as the pick-now lists: the list must be longer than minFareCount
			// and a row must match the vehicle.
			fareMode = defaultFareMode;
			if (airportFares.size() > minFareCount) {
				perKm = getSelectedFare();
				if (perKm != null) {
					if (perKm.surcharge != null && Float.parseFloat(perKm.surcharge) > 0.0F) {
						extraChargeText.setText("Rs." + perKm.surcharge + "/- peak time additional surcharge");
						extraChargeLayout.setVisibility(View.VISIBLE);
					} else {
						extraChargeLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	// Rebuilds the point-to-point fare list and shows the peak time surcharge, if any.
	private void setP2pFares(FareDetails details) {
		// faresLoaded is set even for a null response.
		faresLoaded = true;
		if (details != null) {
			ArrayList<FareDetails.Fares> perKmfares = details.getResponse_data().getPerKmfares();
			// Cleared only when a response is present.
			airportOutstationFares.clear();
			if (perKmfares != null && perKmfares.size() > 0) {
				for (FareDetails.Fares fares : perKmfares) {
					PerKM km = new PerKM();
					km.car_model = fares.getCar_model();
					km.car_type = fares.getCar_type();
					km.extra_km_fare = fares.getExtra_km_fare();
					km.base_km = fares.getBase_km();
					km.base_fare = fares.getBase_fare();
					km.header_name = "perkm";
					km.booking_type = "p2p";
					km.convenience_charges = fares.getConvenience_charges();
					km.surcharge = fares.getSurcharge();
					km.trip_time_pulse_rate = fares.getTrip_time_pulse_rate();
					km.minimum_fare = Double.valueOf(TextUtils.isEmpty(fares.getMinimum_fare()) ? "0"
							: fares.getMinimum_fare());
					km.minimum_fare_flag = Double.valueOf(TextUtils.isEmpty(fares.getMinimum_fare_flag()) ? "0"
							: fares.getMinimum_fare_flag()) > 0.0;
					airportOutstationFares.add(km);
				}
				fareMode = defaultFareMode;
				if (airportOutstationFares.size() > minFareCount) {
					perKm = getSelectedFare();
					if (perKm != null) {
						if (perKm.surcharge != null && Float.parseFloat(perKm.surcharge) > 0.0F) {
							extraChargeText.setText("Rs." + perKm.surcharge + "/- peak time additional surcharge");
							extraChargeLayout.setVisibility(View.VISIBLE);
						} else {
							extraChargeLayout.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Creates the preferences, helpers and fare caches and wires the booking views. It runs first
	 * in onCreate because the rest of the setup reads preferences.
	 */
	private void initViews() {
		preferences = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
		bookingDetails = new BookingImpl();
		fareDetailsHelper = new FareDetailsHelper();
		fareText2 = (TextView) findViewById(R.id.search_text);
		fareText2.setOnClickListener(new MainMapViewClickListener(this));
		clearButton = (ImageView) findViewById(R.id.google_logo);
		slideButton = (ImageView) findViewById(R.id.slide_button);
		slideButton.setOnClickListener(new MainMapModeResetClickListener(this));
		slideButton.setVisibility(View.INVISIBLE);
		favouriteButton = (Button) findViewById(R.id.save_button);
		favouriteButton.setSelected(false);
		currentLocationButton = (ImageButton) findViewById(R.id.btnCurrentLocation);
		confirmButton = (Button) findViewById(R.id.btn_pick_now);
		pickLaterButton = (Button) findViewById(R.id.btn_pick_later);
		bookButton = (Button) findViewById(R.id.btnConfirm);
		extraChargeText = (TextView) findViewById(R.id.tv_extracharge);
		// Labels come from preferences when present; otherwise the layout text stays.
		setTextFromPreferences(confirmButton, "PICK_NOW_TEXT");
		setTextFromPreferences(pickLaterButton, "PICK_LATER_TEXT");
		pickLaterButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The booking buttons and the vehicle panel start hidden, and the first nearest-driver
		// response reveals them.
		setActionButtonsVisible(false);
		findViewById(R.id.view_vehicle_with_buttons).setVisibility(View.INVISIBLE);
		initVehicleSelectionView();
		connectionErrorView = findViewById(R.id.tv_no_cabs);
		connectionErrorView.setVisibility(View.GONE);
		detailPanel = (RelativeLayout) findViewById(R.id.rl_map);
		mapContainerLayout = (RelativeLayout) findViewById(R.id.rl_map_con);
		bottomLayout2 = (RelativeLayout) findViewById(R.id.rl_pickuplocation);
		airportInfoLayout = (LinearLayout) findViewById(R.id.ll_PickUpTime);
		fareText = (TextView) findViewById(R.id.tv_pickupTime);
		bookingLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		airportLayout = (LinearLayout) findViewById(R.id.ll_airport);
		bookingIcon = (ImageView) findViewById(R.id.iv_pin);
		extraChargeLayout = (LinearLayout) findViewById(R.id.ll_extracharge);
		couponCodeLayout = findViewById(R.id.ll_couponCode);
		couponCodeText = (TextView) findViewById(R.id.tv_coupon_code);
		airportLayout2 = (LinearLayout) findViewById(R.id.ll_dropLocType);
		bookingTypeGroup = (RadioGroup) findViewById(R.id.rg_dropType);
		bookingTypeGroup.setOnCheckedChangeListener(this);
		inCityRadio = (RadioButton) findViewById(R.id.rg_inCity);
		airportRadio = (RadioButton) findViewById(R.id.rg_airport);
		expandCollapseButton = (Button) findViewById(R.id.btn_expandcollapse);
		expandCollapseButton.setOnClickListener(this);
		expandCollapseButton.setVisibility(View.INVISIBLE);
		detailedView = (LinearLayout) findViewById(R.id.ll_detailedView);
		detailedView.setVisibility(View.INVISIBLE);
		saveLocationLayout = (LinearLayout) findViewById(R.id.ll_save_location);
		saveLocationLayout.setVisibility(View.INVISIBLE);
		fareMode = defaultFareMode;
		// The fare appliers call clear on these lists, so they must exist before any fare callback
		// arrives.
		dailyFares = new ArrayList<>();
		cityFares = new ArrayList<>();
		airportFares = new ArrayList<>();
		airportOutstationFares = new ArrayList<>();
		// Checking this button after the listener is set runs onCheckedChanged for the in-city
		// case during setup.
		inCityRadio.setChecked(true);
		inCityRadio.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
		detailedView.setVisibility(View.INVISIBLE);
		initTrackingViews();
		analyticsParams = new HashMap<>();
		// Non-cancellable spinner shown while the linked-account check runs.
		progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
		progressDialog.setCancelable(false);
	}

	/**
	 * Binds the tracking panel, which starts hidden, and reads its refresh settings.
	 */
	private void initTrackingViews() {
		bookedCarImage = (ImageView) findViewById(R.id.img_BookedCar);
		trackingTaxiImage = (ImageView) findViewById(R.id.img_TrackingTaxi);
		trackingTimeText = (TextView) findViewById(R.id.txt_TrackingTime);
		bottomPanel = (RelativeLayout) findViewById(R.id.rl_TrackingLayout);
		bottomPanel.setVisibility(View.GONE);
		trackRefreshTime = preferences.getInt("TRACK_PAGE_REFRESH_TIME", 20);
		// "1" turns the flag on; a non-numeric value makes parseInt throw.
		useVtsTrackTaxiEta = Integer.parseInt(preferences.getString("USE_VTS_TRACK_TAXI_ETA", "0")) == 1;
		if (getIntent() != null) {
			// Null when the screen was not opened for a booking.
			bookingId = getIntent().getStringExtra("booking_id");
			if (bookingId != null) {}
		}
	}

	/**
	 * Hooks the vehicle strip to this activity, whose onVehicleSelected and onPositionSelected
	 * receive the picks.
	 */
	private void initVehicleSelectionView() {
		vehicleSelectionView = (VehicleSelectionView) findViewById(R.id.vehicle_selection);
		vehicleSelectionView.setContext((Context) this);
		vehicleSelectionView.setListener((VehicleSelectionView.VehicleSelectionListener) this);
	}

	// Replaces the view's text with the one stored under the given preference key, if there is one.
	private void setTextFromPreferences(View view, String key) {
		// A missing key leaves the text untouched; a key stored with a null value sets null text.
		if (preferences.contains(key)) {
			String string = preferences.getString(key, null);
			if (view instanceof Button) {
				((Button) view).setText(string);
			} else {
				// Any view that is not a TextView throws, so callers must pass text views.
				if (!(view instanceof TextView)) {
					throw new IllegalArgumentException("this method only supports button and textview");
				}
				((TextView) view).setText(string);
			}
		}
	}

	// Reports which kind of search result was picked.
	private void trackSearchClick(FavouriteItem item) {
		// Also records the pick's section in favouriteType, which later labels the pickup source.
		// fav_type -1 comes from onBackPressed and reports an abandoned search.
		String label = "";
		if (item.fav_type == customerFavType) {
			favouriteType = customerFavType;
			label = "Favourite";
		} else if (item.fav_type == SECTION_POPULAR) {
			favouriteType = SECTION_POPULAR;
			label = "Popular";
		} else if (item.fav_type == SECTION_AUTOCOMPLETE) {
			favouriteType = SECTION_AUTOCOMPLETE;
			label = "Auto-complete";
		} else if (item.fav_type == recentType) {
			favouriteType = recentType;
			label = "Recent";
		} else if (item.fav_type == -1) {
			label = "Abandoned Search";
		}
		// The event fields are written and committed before trackAppEvents runs; the other track
		// methods follow the same order.
		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", "Search");
		prefsEditor.putString("action", "Search Clicked");
		prefsEditor.putString("label", label);
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		HashMap<String, String> map = analyticsTracker.getLocalyticsAttributes();
		map.clear();
		map.put("result", label);
		analyticsTracker.setLocalyticsAttributes(map);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * Sets up the search list and field, and creates the favourite lists that loadFavourites
	 * fills.
	 */
	private void initSearchViews() {
		favouriteListView = (ListView) findViewById(R.id.lv_search_location);
		favouriteListView.setOnItemClickListener(new FavouriteItemClickListener());
		city = preferences.getString("CITY", "");
		searchField = (EditText) findViewById(R.id.et_search);
		searchField.addTextChangedListener(this);
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
		cityFavouriteList = new ArrayList<>();
		favouriteList = new ArrayList<>();
		adapterFavourites = new ArrayList<>();
		customerFavouriteList = new ArrayList<>();
		favouriteItems = new ArrayList<>();
	}

	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
	}

	/**
	 * Forward-geocodes the item's address with AddressGeocodeTask. The field keeps the task so
	 * onPause and onBackPressed can cancel it.
	 */
	public void fetchFavouriteFares(FavouriteItem item) {
		addressGeocodeTask = new AddressGeocodeTask(item);
		TaskExecutor.executeOnThreadPool(addressGeocodeTask, (Void[]) null);
	}

	/**
	 * Starts a place autocomplete for each text of two or more characters and resets the list for
	 * shorter text. One character shows an empty list, and clearing the field shows the saved
	 * places again and hides the clear button.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		AppLogger.debug("consumerApp", "Content: " + editable);
		// a search still running for the previous text is dropped
		if (autocompleteTask != null && autocompleteTask.getStatus().name().equals(AsyncTask.Status.RUNNING.name())) {
			autocompleteTask.cancel(true);
			AppLogger.log("async cancelled");
		}
		// The current text goes into airportName, and PlaceAutocompleteTask takes it as its query.
		airportName = editable.toString();
		if (editable.length() > minSearchLength) {
			if (AppConfig.DEBUG) {
				AppLogger.log("Content: " + editable);
			}
			autocompleteTask = new PlaceAutocompleteTask(airportName);
			TaskExecutor.executeOnThreadPool(autocompleteTask, (Void[]) null);
		} else if (editable.length() <= 1) {
			AppLogger.info("consumerApp", "_________Caught now________");
			dotsProgressBar.setVisibility(View.GONE);
			favouriteListView.setAdapter(null);
			adapterFavourites.clear();
			FavouriteAdapter emptyAdapter = new FavouriteAdapter(this, adapterFavourites);
			favouriteListView.setAdapter(emptyAdapter);
			// Only a fully empty field brings back cityFavouriteList.
			if (editable.length() == 0) {
				FavouriteAdapter favouritesAdapter = new FavouriteAdapter(this, cityFavouriteList);
				favouriteListView.setAdapter(favouritesAdapter);
				clearButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

	/**
	 * Runs in onCreate and again in every onResume, so the menu header and items are rebuilt each
	 * time. On the first run menuTypeface is still null, so the default typeface is used.
	 */
	private void initSlidingMenu() {
		// menu layout behind the content, then the sliding menu itself
		setBehindContentView(R.layout.sliding_menu);
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(0);
		slidingMenu.setFadeDegree(0.5F);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.5F);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setTouchmodeMarginThreshold(100);
		Animation animation = pushLeftEnterAnimation();
		slidingMenu.setAnimation(animation);
		slidingMenu.setOnOpenedListener(new DrawerOpenListener());
		slidingMenu.setOnCloseListener(new MenuOpenedListener(this));
		rateUsText = (TextView) findViewById(R.id.tv_rateus);
		speakToUsText = (TextView) findViewById(R.id.tv_speak);
		rateUsText.setText(preferences.getString("RATE_US", "Rate Us"));
		rateUsText.setTypeface(menuTypeface);
		// The feedback entry takes its label from preferences only when a feature flag in
		// preferences is "true".
		if ("true".equalsIgnoreCase(preferences.getString("SHOW_KONOTOR", "false"))) {
			speakToUsText.setText(preferences.getString("SPEAK_TO_US", "Speak to Us"));
		} else {
			speakToUsText.setText("Feedback");
		}
		speakToUsText.setTypeface(menuTypeface);
		loggedInIcon = (ImageView) findViewById(R.id.iv_profile_arrow);
		loginButton = (Button) findViewById(R.id.signIn_Up);
		userNameText = (TextView) findViewById(R.id.tv_user);
		// Logged-in users see their name and the profile arrow; others see Guest and the sign-in
		// button.
		if (preferences.getBoolean("loggedin", false)) {
			loginButton.setVisibility(View.GONE);
			String string = preferences.getString("customer_name", "Guest");
			userNameText.setText(string);
			loggedInIcon.setVisibility(View.VISIBLE);
		} else {
			loggedInIcon.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			userNameText.setText("Guest");
		}
		userNameText.setTypeface(menuTypeface);
		loginButton.setOnClickListener(new SignUpClickListener(this));
		populateMenu();
	}

	/**
	 * Rebuilds the menu from scratch on each call and gives each drawer item the action for its
	 * type; item types with no action get a null listener.
	 */
	private void populateMenu() {
		final LinearLayout menu = (LinearLayout) findViewById(R.id.view_menu);
		menu.removeAllViews();

		final DrawerItemsProvider drawerItemsProvider = new DrawerItemsProvider(preferences, new PrefsCache());
		for (DrawerItem item : drawerItemsProvider.getItems()) {
			final SlideMenuItemView slideMenuItemView = new SlideMenuItemView(this);
			DrawerItem.ClickListener listener = null;
			switch (item.getType()) {
			case MY_TRIPS:
				listener = new ReloadCallbackListener(this);
				break;
			case PAYMENTS:
				listener = new OpenPayTmMenuAction(this);
				break;
			case REFERRAL:
				listener = new OpenReferralMenuAction(this);
				break;
			case ABOUT_US:
				listener = new OpenAboutUsMenuAction(this);
				break;
			case FARE_CHART:
				listener = new MainMapFirstStepListener(this);
				break;
			case EMERGENCY_CONTACT:
				listener = new MainMapSecondStepListener(this);
				break;
			case LINK_OLA_ACCOUNT:
				listener = new MainMapThirdStepListener(this);
				break;
			default:
				break;
			}
			item.setOwner(listener);
			slideMenuItemView.setItem(item);
			menu.addView(slideMenuItemView);
		}
	}

	/**
	 * Logs a dashboard event: writes its fields into preferences, commits, clears the attribute
	 * map and calls trackAppEvents.
	 */
	void trackDashboardEvent(String category, String action) {
		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", category);
		prefsEditor.putString("action", action);
		prefsEditor.putString("screen_name", "Dashboard");
		prefsEditor.commit();
		HashMap<String, String> map = analyticsTracker.getLocalyticsAttributes();
		map.clear();
		analyticsTracker.setLocalyticsAttributes(map);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * Shows an OK/Cancel prompt. The OK listener receives the request code, such as
	 * REQUEST_REFER_LOGIN, so that the screen it opens can return to the matching branch of
	 * onActivityResult.
	 */
	private void showConfirmDialog(String message, int action) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setMessageText((CharSequence) message).setPositiveButton("OK", new MainMapSignInDialogListener(this, action));
		builder.setNegativeButton("Cancel", new MainMapDismissDialogListener(this));
		// API levels below 11 get a yellow title and later ones a grey title; the divider is
		// yellow in both.
		if (Build.VERSION.SDK_INT < 11) {
			builder.setTitleColor("#EFC807");
			builder.setDividerColor("#EFC807");
		} else {
			builder.setTitleColor("#494848");
			builder.setDividerColor("#EFC807");
		}
		builder.show();
	}

	/**
	 * Closes the menu and opens the payments screen.
	 */
	final void openPayTm() {
		slidingMenu.toggle();
		startActivity(new Intent(this, PayTMActivity.class));
	}

	final void openReferral() {
		slidingMenu.toggle();
		startActivity(new Intent(this, ReferralActivity.class));
		trackDashboardEvent("Dashboard", "Referral Clicked");
	}

	final void openMyTrips() {
		slidingMenu.toggle();
		startActivity(new Intent(this, MyTripsActivity.class));
		trackDashboardEvent("Dashboard", "My Bookings Clicked");
	}

	/**
	 * Unlike the other menu actions, this one and openAboutUs do not toggle the menu.
	 */
	final void openPriceChart() {
		startActivity(new Intent(this, PriceChartActivity.class));
		trackDashboardEvent("Dashboard", "Price Chart Clicked");
	}

	final void openAboutUs() {
		startActivity(new Intent(this, AboutUsActivity.class));
		trackDashboardEvent("Dashboard", "About Us Clicked");
	}

	/**
	 * Geocodes a city name in the background and, when a point is found, makes it the pickup and
	 * moves the camera there. onActivityResult uses it when the city centre lookup fails.
	 */
	class GeocodeTask extends AsyncTask<Void, Void, String> {
		LatLng latLng;
		String address;

		public GeocodeTask(String address) {
			this.address = address;
		}

		@Override
		protected String doInBackground(Void... params) {
			latLng = MainMapActivity.this.parseLatLng(MainMapActivity.this.geocodeAddress(address));
			return null;
		}

		@Override
		protected void onPostExecute(String bookingResult) {
			// parseLatLng gives 0,0 on any failure, and this check treats that as not found.
			if (latLng.latitude != 0 || latLng.longitude != 0) {
				pickupLatitude = latLng.latitude;
				pickupLongitude = latLng.longitude;
				savePickupLocation();
				moveCamera(pickupLatitude, pickupLongitude, false);
			} else {
				AppUtils.showToast(MainMapActivity.this, "Address not found", "");
			}
			super.onPostExecute(bookingResult);
		}
	}

	final void openEmergencyContact() {
		slidingMenu.toggle();
		Intent intent = new Intent(this, AddEmergencyContactActivity.class);
		startActivity(intent);
		trackEvent("Dashboard", "Emergency Contact Clicked");
	}

	/**
	 * Closes the menu, starts the linked-account check and tags the menu event.
	 */
	final void linkPartnerAccount() {
		slidingMenu.toggle();
		checkOlaUser();
		analyticsSession.tagEvent("OLA_Link_account_SideDrawer");
	}

	/**
	 * Logged-in users share right away when a referral code is stored, or fetch the profile first,
	 * and that task then shares. Logged-out users get a login prompt that comes back through
	 * REQUEST_REFER_LOGIN.
	 */
	public void refer_win(View view) {

		boolean isLoggedIn = preferences.getBoolean("loggedin", false);

		if (isLoggedIn) {

			if (preferences.getString("new_referral_code", "").length() == 0) {
				TaskExecutor.executeOnThreadPool(new ProfileDetailsTask(),
						(Void[]) null);
			} else {
				shareReferral();
			}
		} else {

			showConfirmDialog(preferences.getString("REFER_US_LOGIN_PROMPT_MSG",
					"Please login to refer & win!"), REQUEST_REFER_LOGIN);
		}

		HashMap<String, String> map = analyticsTracker.getMoEngageAttributes();
		map.clear();
		map.put("medium", "");
		analyticsTracker.setMoEngageAttributes(map);

		trackEvent("Sharing", "Refer Us Clicked");
	}

	/**
	 * Builds the share text from a stored template by replacing the placeholders tfsHr with hours,
	 * tfsRc with the code and tfsUrl with the link, then opens a share chooser.
	 */
	private void shareReferral() {

		String referralCode = preferences.getString("new_referral_code", "");
		String referralUrl = preferences.getString("referral_url", "");

		String referMessage = preferences
				.getString(
						"REFER_MESSAGE",
						"@ExampleCabs added tfsHr hours to my life. How about you? Book NOW using tfsRc. Get app @tfsUrl");

		String referMessageIfNoBookings = preferences.getString(
				"REFER_MESSAGE_FALLBACK",
				"Add time to your life. Book NOW using tfsRc. Get app @tfsUrl");

		String time = preferences.getString("travelled_hours", "");
		// travelled_hours holds minutes: "150" gives 2 hours and the full template, while "45"
		// gives 0 and the fallback template without hours.
		int hrs = (time.length() == 0 ? 0 : Integer.parseInt(time) / 60);

		if (hrs == 0) {
			referMessage = referMessageIfNoBookings.replace("tfsRc",
					referralCode).replace("tfsUrl", referralUrl);
		} else {
			referMessage = referMessage.replace("tfsHr", String.valueOf(hrs))
					.replace("tfsRc", referralCode)
					.replace("tfsUrl", referralUrl);
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, referMessage);
		startActivity(Intent.createChooser(intent, "Choose to refer & win"));
	}

	/**
	 * Opens an email draft with device, app version, phone, booking and city details, unless the
	 * user is logged in and a feature flag in preferences is "true". The click is tracked in every
	 * case.
	 */
	public void app_feedback(View view) {


		boolean isloggedin = preferences.getBoolean("loggedin", false);
		String konotorFlag = preferences.getString("SHOW_KONOTOR", "false");

		if (!isloggedin || !"true".equalsIgnoreCase(konotorFlag)) {

			// Any failure while building or starting the intent is swallowed.
			try {

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[]{"app-feedback@examplecabs.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, "");
				String pNo = preferences
						.getString("track_customer_number", "");
				String bookingId = preferences.getString("track_booking_id", "");
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Feedback for ExampleCabs Android App");
				emailIntent.putExtra(
						Intent.EXTRA_TEXT,
						"\n\n----------------------------------\n Device type: Android \n Device OS: "
								+ Build.VERSION.RELEASE + "\n App Version: " + versionName
								+ "\n Mobile Number: " + pNo
								+ "\n Booking ID: " + bookingId + "\n City: "
								+ preferences.getString("CITY", ""));
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent,
						"Choose an Email client :"));
			} catch (Exception e) {

			}
		}
		trackEvent("Feedback", "Feedback Clicked");
	}

	/**
	 * Only logged-in users reach the profile screen; the click is tracked either way.
	 */
	public void user_profile(View view) {
		boolean isLoggedIn = preferences.getBoolean("loggedin", false);
		if (isLoggedIn) {
			Intent intent = new Intent(this, ProfileActivity.class);
			startActivityForResult(intent, REQUEST_PROFILE);
		}
		trackEvent("Dashboard", "Profile Clicked");
	}

	/**
	 * Tries the store app link first and falls back to the web page when no app handles it.
	 */
	public void rateThisApp(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.talrivio.consumer"));
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.talrivio.consumer"));
			startActivity(intent);
		}
		trackEvent("rate", "Rate Clicked");
	}

	/**
	 * Recomputes the booking type and fares, restarts the fare timer and re-registers the
	 * listeners that onPause removes. It then refreshes login state, analytics, favourites and
	 * location updates.
	 */
	@Override
	protected void onResume() {
		super.onResume();


		onBookingRequested();

		// Reloads fares when no row matches the selected vehicle.
		perKm = getSelectedFare();
		if (perKm == null) {
			if (isLoading) {
				loadPickLaterFare();
			} else {
				loadPickNowFare();
			}
		}

		// onPause nulls the timer, so each resume starts one fresh timer.
		if (refreshTimer == null)
			startSurgeTimer();

		// Registered here and removed in onPause, so fare and driver callbacks only arrive while
		// the screen is resumed.
		mapAccessDetails.addChangeListener(this);
		bookingDetails.addChangeListener(this);
		fareDetailsHelper.addOnFareChangeListener(this);
		// Dialogs may be dismissed from now until onPause.
		dialogDismissable = true;

		AppUtils.setAdjustPan(this);

		try {
			TextView userNameText = (TextView) findViewById(R.id.tv_user);
			boolean isLoggedIn = preferences.getBoolean("loggedin", false);
			if (isLoggedIn) {
				loginButton.setVisibility(View.GONE);
				String userName = preferences.getString("customer_name",
						"Guest");
				userNameText.setText(userName);
				loggedInIcon.setVisibility(View.VISIBLE);
			} else {
				loggedInIcon.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
				userNameText.setText("Guest");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		analyticsSession.open();
		analyticsSession.upload();
		AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
		InAppTracker.trackInAppViewName(this, this.getLocalClassName(), null, null, null);

		isSearching = false;

		loadFavourites();

		menuTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		activityTracker.onResume();

		// Only a connected client can register here; otherwise onConnected registers once the
		// connection completes.
		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.requestLocationUpdates(
					googleApiClient, LOCATION_REQUEST, this);
		}


		// Runs last so the typeface loaded above is applied to the menu texts.
		initSlidingMenu();
	}

	/**
	 * Stops the fare timer and callbacks, cancels running address and favourites tasks and removes
	 * location updates. dialogDismissable turns false, so tasks that finish later leave dialogs
	 * alone.
	 */
	@Override
	protected void onPause() {

		stopSurgeTimer();
		dialogDismissable = false;
		analyticsSession.close();
		analyticsSession.upload();

		bookingDetails.removeChangeListener(this);
		fareDetailsHelper.removeOnFareChangeListener(this);

		super.onPause();
		mapAccessDetails.removeChangeListener(this);

		if (addressGeocodeTask != null
				&& addressGeocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
			addressGeocodeTask.cancel(true);
		}



		if (fareTask != null
				&& fareTask.getStatus() == AsyncTask.Status.RUNNING) {
			fareTask.cancel(true);
		}

		if (googleApiClient != null && googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}

		activityTracker.onPause();
	}

	/**
	 * Asks the map fragment for the map; onMapReady receives it.
	 */
	private void ensureMapReady() {
		if (googleMap == null) {

			((CustomMapFragment) getFragmentManager().findFragmentById(
					R.id.mapview)).getMapAsync(this);
		}
	}

	public void onClickMoveToCurrentLocation(View view) {
		moveToCurrentLocation();
	}

	/**
	 * Builds the client once and connects on every call; onPostCreate and onMapReady both call it.
	 */
	private void connectGoogleApi() {

		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}

		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	/**
	 * Centres the map on the device with the locate-me zoom level, updating the city first. With
	 * no fix at all it shows the location dialog.
	 */
	private void moveToCurrentLocation() {
		Location location = getCurrentLocation();

		if (location != null) {
			AppLogger.e(TAG, "setting current location: " + location.toString());

			saveCityFromResult(AppUtils.getCityForPoint(this, new Point(location
					.getLatitude(), location.getLongitude())));
			// Marks the pickup as coming from the current location and sets fareReady false, so
			// markers are redrawn with a zoom to the nearest driver. addressResolved true lets the
			// camera move look the point's address up.
			favouriteType = SECTION_CURRENT_LOCATION;
			fareReady = false;
			addressResolved = true;
			moveCamera(location.getLatitude(), location.getLongitude(), true);
		} else {
			showLocationDialog();
		}

	}

	/**
	 * A fresh fix first, else the last one stored in lastLocation.
	 */
	private Location getCurrentLocation() {
		Location location = getBestLocation();
		return location == null ? lastLocation : location;
	}

	/**
	 * Chooses a starting point from the location settings. A usable provider gives the best fix,
	 * otherwise the saved location is used, and the location dialog appears only when no city is
	 * saved either.
	 */
	final void detectLocation() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// NETWORK ONLY
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Location location = getBestLocation();
				if (location != null) {
					saveCityFromResult(AppUtils.getCityForPoint(this, new Point(
							location.getLatitude(), location.getLongitude())));
					moveCamera(location.getLatitude(), location.getLongitude(), false);
				} else {
					useSavedLocation();
				}
			} else {
				String city = preferences.getString("CITY", "");
				if (city.equals("")) {
					showLocationDialog();
				} else {
					useSavedLocation();
				}
			}
		} else {
			// From KitKat the location mode setting replaces the provider check; any of the three
			// enabled modes lets the best fix be used.
			int locationMode = Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.LOCATION_MODE,
					Settings.Secure.LOCATION_MODE_OFF);
			if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY
					|| locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING
					|| locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

				Location location = getBestLocation();
				if (location != null) {
					saveCityFromResult(AppUtils.getCityForPoint(this, new Point(
							location.getLatitude(), location.getLongitude())));
					moveCamera(location.getLatitude(), location.getLongitude(), false);
				} else {
					useSavedLocation();
				}
			} else if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
				useSavedLocation();
			} else {
				String city = preferences.getString("CITY", "");
				if (city.equals("")) {
					showLocationDialog();
				} else {
					useSavedLocation();
				}
			}
		}
	}

	/**
	 * Without a saved city the camera goes to fixed fallback coordinates; otherwise it goes to the
	 * saved current location, which is 0,0 if none was ever stored.
	 */
	private void useSavedLocation() {
		float lat = preferences.getFloat("currentLatitude", 0);
		float lng = preferences.getFloat("currentLongitude", 0);

		String city = preferences.getString("CITY", "");
		if (city.equals("")) {
			moveCamera(12.976079, 77.581501, false);
		} else {
			saveCityFromResult(AppUtils.getCityForPoint(this, new Point(lat, lng)));
			moveCamera(lat, lng, false);
		}
	}

	/**
	 * The picked city comes back in onActivityResult under REQUEST_SELECT_CITY.
	 */
	final void selectCity() {
		Intent myIntent = new Intent(MainMapActivity.this, SelectCityActivity.class);
		startActivityForResult(myIntent, REQUEST_SELECT_CITY);
	}

	/**
	 * GPS wins over the network provider when both have a fix; null when neither has one.
	 */
	private Location getLastKnownLocation() {

		Location location = null;

		if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null
				&& locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else if (locationManager
				.getProvider(LocationManager.NETWORK_PROVIDER) != null
				&& locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return location;
	}

	/**
	 * The fused fix when the client is connected and has one, else the providers' last known fix.
	 */
	private Location getBestLocation() {
		if (googleApiClient != null && googleApiClient.isConnected()) {
			return getFusedLocation() != null ? getFusedLocation()
					: getLastKnownLocation();
		} else {
			return getLastKnownLocation();
		}
	}

	/**
	 * Shows the location dialog unless one is already showing, so repeated calls don't stack
	 * dialogs.
	 */
	private void showLocationDialog() {

		if (locationDialog == null ||
				(locationDialog != null && !locationDialog.isShowing())) {

			locationDialogShown = false;

			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);

			builder.setOnCancelListener(new MainMapCityCancelListener(this));
			builder.setMessageText("Unable to access your location. Turn it ON from Location services.")
					.setPositiveButton("OK", new MainMapLocationSettingsListener(this));
			builder.setNegativeButton("Cancel", new MainMapCityDialogPositiveListener(this));

			if (Build.VERSION.SDK_INT < 11) {
				builder.setTitleColor("#EFC807");
				builder.setDividerColor("#EFC807");
			} else {
				builder.setTitleColor("#494848");
				builder.setDividerColor("#EFC807");
			}

			locationDialog = builder.show();
		}
	}

	/**
	 * Moves the pickup point and camera to the given point, with the locate-me zoom or the map
	 * zoom from preferences (default 14), and stores the point as the pickup and as the current
	 * location.
	 */
	private void moveCamera(double latitude, double longitude,
			boolean isLocateMeClicked) {

		AppLogger.debug("debug", "");

		// A non-zero fix closes the location dialog, but only while the screen is resumed.
		if (locationDialog != null && locationDialog.isShowing() && (latitude != 0 && longitude != 0) && dialogDismissable) {
			locationDialog.dismiss();
		}

		try {

			if (isLocateMeClicked) {
				zoomLevel = Integer.parseInt(preferences.getString(
						"CURRENT_LOCATION_ZOOM_LEVEL", "14"));
			} else {
				zoomLevel = Integer.parseInt(preferences.getString(
						"MAP_SCREEN_ZOOM_LEVEL", "14"));
			}
			pickupLatitude = latitude;
			pickupLongitude = longitude;
			currentLatLng = new LatLng(latitude, longitude);
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(currentLatLng,
							zoomLevel, 0, 0));
			// Before the map is ready, only the fields and the current location are saved.
			if (googleMap != null) {
				googleMap.animateCamera(cameraUpdate);
				savePickupLocation();
			}
			saveCurrentLocation(latitude, longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also caches the result in lastLocation, which getCurrentLocation falls back to.
	 */
	private Location getFusedLocation() {

		lastLocation = LocationServices.FusedLocationApi
				.getLastLocation(googleApiClient);

		return lastLocation;
	}

	private void setLocation(Location location) {
		lastLocation = location;
	}

	/**
	 * Every accepted update recentres the camera. Only fixes with both coordinates above 0 count,
	 * so a latitude of -33 sends the screen back to detectLocation.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			if ((location.getLatitude() > 0) && (location.getLongitude() > 0)) {
				setLocation(location);
				analyticsTracker.setLastLocation(location);
				moveCamera(location.getLatitude(), location.getLongitude(), false);
			} else {
				detectLocation();
			}
		} else {
			detectLocation();
		}
	}

	// cubic ease-out
	@Override
	public float getInterpolation(float input) {
		// f(t) = (t-1)^3 + 1, so 0 maps to 0, 0.5 maps to 0.875 and 1 maps to 1.
		float shifted = input - 1.0f;
		return shifted * (shifted * shifted) + 1.0f;
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Without the fused client, falls back to the provider and saved-location logic.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		detectLocation();
	}

	/**
	 * Starts updates as soon as the client connects; onPause and onResume remove and add them
	 * again.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				googleApiClient, LOCATION_REQUEST, this);
	}

	/**
	 * Shows a non-cancellable notice that the point is outside the service area, unless one is
	 * already showing. With the search panel open (isPickupOutOfArea true) the general message is
	 * used, otherwise the pickup message, and the preference keys double as default text.
	 */
	private void showServiceAreaDialog() {

		if (serviceAreaDialog == null ||
				(serviceAreaDialog != null && !serviceAreaDialog.isShowing())) {

			CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);

			builder.setTitleText("ExampleCabs");

			if (!isPickupOutOfArea) {
				builder.setMessageText(preferences.getString("PICKUP_NO_SERVICE_AREA_MSG", "PICKUP_NO_SERVICE_AREA_MSG"));
			} else {
				builder.setMessageText(preferences.getString("NO_SERVICE_AREA_MSG", "NO_SERVICE_AREA_MSG"));
			}

			builder.setCancelable(false).setPositiveButton("OK", new MainMapDismissListener(this));

			if (Build.VERSION.SDK_INT < 11) {
				builder.setTitleColor("#EFC807");
				builder.setDividerColor("#EFC807");
			} else {
				builder.setTitleColor("#494848");
				builder.setDividerColor("#EFC807");
			}

			serviceAreaDialog = builder.show();
		}
	}

	/**
	 * Switches city only when the new name differs, ignoring case, from the saved one. It resets
	 * fares and buttons, saves the city and drops the cached favourites, which belong to the old
	 * city.
	 */
	private void changeCity(String cityName) {
		if (!cityName.equalsIgnoreCase(preferences.getString("CITY", ""))) {

			resetForCityChange();

			// Read before and after saving the city to see whether the airport-outside flag
			// changes.
			boolean wasAirportOutside = AppPrefs.isAirportOutsideCity(this);
			prefsEditor.putString("CITY", cityName);
			
			
			prefsEditor.putString("city_favourite", "");
			prefsEditor.putString("customer_favourite", "");
			if (Build.VERSION.SDK_INT >= 9) {
				prefsEditor.commit();
			} else {
				prefsEditor.commit();
			}

			boolean isAirportOutside = AppPrefs.isAirportOutsideCity(this);

			// The vehicle panel collapses when the flag is the same for both cities.
			if ((wasAirportOutside && isAirportOutside)
					|| (!wasAirportOutside && !isAirportOutside)) {
				hideVehicleView();
			}


		}
	}

	/**
	 * Disables all booking buttons and drops every cached fare, so getSelectedFare returns null
	 * until fares for the new city arrive.
	 */
	private void resetForCityChange() {
		detailedView.setVisibility(View.INVISIBLE);
		isCityReset = true;
		cityChanged = true;
		setPickLaterEnabled(false);
		bookButton.setEnabled(false);
		setConfirmEnabled(false);

		perKm = null;

		fareDetailsHelper.flushCache();

		cityFares.clear();
		dailyFares.clear();
		airportOutstationFares.clear();
		airportFares.clear();

	}

	/**
	 * Handles results from the screens this one starts. REQUEST_BOOKING is checked on its own
	 * after the else-if chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REFER_LOGIN) {
			if (resultCode == RESULT_OK) {

				if (preferences.getString("new_referral_code", "").length() == 0) {
					TaskExecutor.executeOnThreadPool(new ProfileDetailsTask(),
							(Void[]) null);
				} else {
					shareReferral();
				}
				// Closes the menu the referral was started from.
				slidingMenu.toggle();
			}
		} else if (requestCode == REQUEST_SERVICE_CHECK) {
			if (resultCode == RESULT_OK) {
				showAddFavouriteDialog();
			}
		} else if (requestCode == REQUEST_REGISTER) {
			if (resultCode == RESULT_OK) {

				boolean isLoggedIn = preferences.getBoolean("loggedin", false);
				if (isLoggedIn) {
					loginButton.setVisibility(View.GONE);
					String userName = preferences.getString("customer_name",
							"Guest");
					userNameText.setText(userName);
					loggedInIcon.setVisibility(View.VISIBLE);
				} else {
					loggedInIcon.setVisibility(View.GONE);
					loginButton.setVisibility(View.VISIBLE);
					userNameText.setText("Guest");
				}

				slidingMenu.toggle();

				// Only a fresh registration, marked by returning_from "register", may show the OTP
				// form.
				if (data != null
						&& data.hasExtra("returning_from")
						&& data.getStringExtra("returning_from").equals("register")) {
					
					OtpFormBuilder otpFormBuilder = new OtpFormBuilder();
					if (otpFormBuilder.shouldShowOtp(preferences)) {
						otpFormBuilder.buildOtpForm(preferences.getString("customer_name", "there"), preferences.getString("customer_number", null))
								.show(getSupportFragmentManager(), OtpDialogFragment.class.getSimpleName());
					}
				}
			}
		} else if (requestCode == REQUEST_PROFILE) {
			if (resultCode == RESULT_OK) {
				boolean isLoggedIn = preferences.getBoolean("loggedin", false);
				if (isLoggedIn) {
					loginButton.setVisibility(View.GONE);
					String userName = preferences.getString("customer_name",
							"Guest");
					userNameText.setText(userName);
					loggedInIcon.setVisibility(View.VISIBLE);
				} else {
					loggedInIcon.setVisibility(View.GONE);
					loginButton.setVisibility(View.VISIBLE);
					userNameText.setText("Guest");
				}

				// Refreshes nearest drivers once the profile has changed.
				fetchNearestDrivers(false);

			}
		} else if (requestCode == REQUEST_LOCATION) {

			// The user came back from location settings, so the client reconnects and the current
			// location is tried again.
			if (googleApiClient != null) {
				googleApiClient.connect();
			}

			moveToCurrentLocation();
		} else if (requestCode == REQUEST_SELECT_CITY) {

			boolean isCitySelected = data.getBooleanExtra("isSelectedCity", false);

			if (isCitySelected) {

				selectedCity = preferences.getString("CITY", "");

				try {

					// CENTER is a JSON object mapping each city to "lat,lng"; a value of
					// "10.5,20.25" gives latitude 10.5 and longitude 20.25.
					String cities = preferences.getString("CENTER", "");
					JSONObject jsonObj = new JSONObject(cities);
					String cityCenter = jsonObj.getString(selectedCity);
					String[] nameArray = cityCenter.split(",");

					double lat = Double.valueOf(nameArray[0]);
					double lng = Double.valueOf(nameArray[1]);

					pickupLatitude = lat;
					pickupLongitude = lng;

					savePickupLocation();
					moveCamera(pickupLatitude, pickupLongitude, false);

				} catch (Exception exp) {
					// A missing or malformed centre falls back to geocoding the city name.
					TaskExecutor.executeOnThreadPool(new GeocodeTask(selectedCity), (Void[]) null);
				}
			}

		}

		if (requestCode == REQUEST_BOOKING) {
			if (resultCode == RESULT_OK) {

				trackedBookingId = null;
				
				hideBottomPanel();


			}

		}

	}

	/**
	 * Maps a section constant to its analytics label; unknown values give an empty label.
	 */
	private String getSectionLabel(int section) {
		String label = "";
		if (section == customerFavType) {
			label = "Favourite";
		} else if (section == SECTION_POPULAR) {
			label = "Popular";
		} else if (section == SECTION_AUTOCOMPLETE) {
			label = "Auto-complete";
		} else if (section == recentType) {
			label = "Recent";
		} else if (section == SECTION_CURRENT_LOCATION) {
			label = "Current Location";
		} else if (section == SECTION_MAP) {
			label = "Map";
		}
		return label;

	}

	/**
	 * With airport chosen and a vehicle that can't go to the airport, hides the airport choice and
	 * switches back to in-city.
	 */
	private void refreshAirportState() {
		if ("at".equals(getBookingType()) && getSelectedVehicle() != null
				&& !getSelectedVehicle().isEnableAirport()) {
			setBookingPanelVisible(false);
			setAirportToggle(false);
		}
	}

	// Checks the airport or the in-city radio button.
	private void setAirportToggle(boolean airport) {
		bookingTypeGroup.check(airport ? R.id.rg_airport : R.id.rg_inCity);
	}

	/**
	 * Does nothing during pick later; the text is only set when showing.
	 */
	void showViewWithText(View view, boolean visible, String text) {
		if (!isLoading) {
			if (visible) {
				((TextView) view).setText(text);
			}
			slideViewVertically(visible, view);
		}
	}

	/**
	 * Slides the view in from its height plus 50 px below, or out by the same distance, over 200
	 * ms; a view 100 px tall moves between 150 and 0. Each direction runs only when the visibility
	 * actually changes, and hiding sets the visibility in the end callback.
	 */
	private void slideViewVertically(final boolean visible, final View view) {
		findViewById(R.id.relativeLayout1).bringToFront();
		ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY",
				new float[]{visible ? view.getHeight() + 50 : 0,
						visible ? 0 : view.getHeight() + 50});
		if (visible) {
			if (!view.isShown()) {
				setViewVisibility(view, visible);
				animation.setDuration(200);
				animation.setInterpolator(linearInterpolator);
				animation.start();
			}
		} else if (view.isShown()) {
			animation.setDuration(200);
			animation.setInterpolator(linearInterpolator);
			animation.addListener(new MainMapViewCallback(this, view));
			animation.start();
		}
	}

	/**
	 * Slides the view up from 1.25 times its height, in integer maths so 200 gives 250, over 400
	 * ms.
	 */
	private void slideInView(final View view) {
		ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getHeight()
				+ view.getHeight() / 4, 0});
		setViewVisibility(view, true);
		animation.setDuration(400);
		animation.setInterpolator(linearInterpolator);
		animation.addListener(new MainMapOverlayCallback(this));
		animation.start();
	}

	/**
	 * While the search panel is open every view is forced GONE. Showing a view ends the first-load
	 * and city-change phases and loads pick-now fares unless pick later is active.
	 */
	void setViewVisibility(View view, boolean visible) {
		if (isPickupOutOfArea) {
			view.setVisibility(View.GONE);
		} else {
			if (visible) {
				view.setVisibility(View.VISIBLE);
				firstLoad = false;
				cityChanged = false;
				if (!isLoading) {
					loadPickNowFare();
				}
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Measures the panel height first, then collapses only when driversAvailable is false and the
	 * user has not hidden the vehicles.
	 */
	final void hideVehicleView() {
		computePanelHeight(detailedView);
		if (!driversAvailable && !vehicleHidden) {
			collapsePanel();
		}
	}

	/**
	 * Slides the detail view up only when it is not already visible.
	 */
	final void showVehicleView() {
		if (detailedView.getVisibility() != View.VISIBLE) {
			Animation animation = pushUpEnterAnimation();
			detailedView.setAnimation(animation);
			detailedView.setVisibility(View.VISIBLE);
		}
	}

	private void showPinAnimated() {
		Animation animation = fadeInAnimation();
		bookingIcon.setAnimation(animation);
		bookingIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * The pick-up toggle only comes back while the tracking panel is hidden.
	 */
	private void showPickUpButton() {
		if (bottomPanel.getVisibility() != View.VISIBLE) {
			Animation animation = pushUpEnterAnimation();
			expandCollapseButton.setAnimation(animation);
			expandCollapseButton.setVisibility(View.VISIBLE);
		}
	}

	private void hidePickUpButton() {
		if (expandCollapseButton.getVisibility() == View.VISIBLE) {
			Animation animation = pushDownExitAnimation();
			expandCollapseButton.setAnimation(animation);
			expandCollapseButton.setVisibility(View.GONE);
		}
	}

	private void showBookingLayout() {
		Animation animation = pushRightEnterAnimation();
		bookingLayout.setVisibility(View.VISIBLE);
		bookingLayout.setAnimation(animation);
	}

	/**
	 * A hidden view is just shown. A visible one is reset to the full list with no selection, the
	 * airport choice follows isAirportMode, the panel collapses and the markers are redrawn for
	 * the default vehicle.
	 */
	private void toggleVehicleView(final View view) {
		if (view.getVisibility() != View.VISIBLE) {
			setViewVisibility(view, true);
		} else {
			AppLogger.log("animating");
			vehicleSelectionView.setSelectedVehicle(null);
			vehicleSelectionView.setItems(vehicleItems);

			setViewVisibility(view, true);
			refreshVehicleView();
			if (isAirportMode) {
				setBookingPanelVisible(true);
			} else {
				setBookingPanelVisible(false);
			}
			hideVehicleView();

			addDriverMarkersWithDistance(
					filterDriversByVehicle(nearestDrivers, null), vehicleItems);
		}
	}

	/**
	 * Opening hides the booking views before isPickupOutOfArea turns true, and closing clears the
	 * flag before showing them again, because setActionButtonsVisible does nothing while the flag
	 * is set.
	 */
	private void setSearchMode(boolean visible) {
		if (visible) {
			detailPanel.setVisibility(View.GONE);
			couponCodeLayout.setVisibility(View.GONE);
			bottomLayout2.setVisibility(View.GONE);
			hidePickUpButton();
			RelativeLayout view = (RelativeLayout) findViewById(R.id.stub_search_location);
			Animation animation = pushUpEnterAnimation();
			view.setVisibility(View.VISIBLE);
			view.setAnimation(animation);
			hideKeyboard();
			loadFavourites();
			setActionButtonsVisible(false);
			setVehicleViewVisible(false);

			isPickupOutOfArea = true;

			detailedView.setVisibility(View.INVISIBLE);
		} else {
			isPickupOutOfArea = false;
			detailPanel.setVisibility(View.VISIBLE);
			couponCodeLayout.setVisibility(View.VISIBLE);
			bottomLayout2.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.stub_search_location))
					.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);

			AppLogger.log("showSearchView :: citychange " + cityChanged);
			// After a city change, the drivers for the new city are fetched when the search
			// closes.
			if (cityChanged) {
				isCityReset = true;
				fetchNearestDrivers(visible);
			}
			setActionButtonsVisible(true);
			setVehicleViewVisible(true);

			// Pick later keeps the time fields visible.
			if (isLoading == true) {
				airportLayout.setVisibility(View.VISIBLE);
				airportInfoLayout.setVisibility(View.VISIBLE);
			} else {
				airportLayout.setVisibility(View.GONE);
				airportInfoLayout.setVisibility(View.GONE);
			}
			showVehicleView();

			showPickUpButton();
		}
	}

	/**
	 * Only on the first load: shows the booking buttons and slides the vehicle panel in.
	 */
	private void showVehicleViewOnLoad() {
		AppLogger.log("showVehicleViewOnScreenLoad :: starting ");
		if (firstLoad) {
			AppLogger.log("showVehicleViewOnScreenLoad");
			setActionButtonsVisible(true);
			vehicleSelectionView.setItems(vehicleItems);
			slideInView(findViewById(R.id.view_vehicle_with_buttons));
		}
	}

	/**
	 * True when the pickup's airport proximity is "at".
	 */
	public boolean isAirportLocation() {
		if (AppPrefs.getAirportProximity(this, pickupLatitude, pickupLongitude)
				.equalsIgnoreCase("at"))
			return true;
		else
			return false;
	}

	/**
	 * A null pick keeps the current vehicle.
	 */
	@Override
	public void onVehicleSelected(AbstractNearestDriverDetails.Vehicle vehicle) {
		AppLogger.log("" + vehicle);
		if (vehicle != null) {
			selectedVehicle = vehicle;
		}
	}

	/**
	 * Keeps the map and hides the built-in controls, since the screen has its own locate button,
	 * then locates the user and connects the location client. If vehicles loaded before the map
	 * did, they are shown now.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		AppLogger.log("called : " + cityChanged + " : first load: " + firstLoad);
		mapReady = true;
		this.googleMap = googleMap;
		this.googleMap.setOnCameraChangeListener(this);
		this.googleMap.setMyLocationEnabled(true);
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		this.googleMap.getUiSettings().setZoomControlsEnabled(false);
		this.googleMap.getUiSettings().setMapToolbarEnabled(false);

		detectLocation();

		connectGoogleApi();
		if (!vehicleItems.isEmpty()) {
			if (cityChanged || firstLoad) {
				if (firstLoad) {
					showVehicleViewOnLoad();
				} else {
					toggleVehicleView(vehicleSelectionView);
				}
			}
			moveToCurrentLocation();
		}
	}

	/**
	 * Pairs each vehicle type with the ETA of the first driver of that type, or -1. Types A and B
	 * with only an A driver at ETA 4 give A 4 and B -1.
	 */
	public List<VehicleSelectionItem> buildVehicleItems(
			List<AbstractNearestDriverDetails.Vehicle> vehicles,
			List<AbstractNearestDriverDetails.NearestDriver> drivers) {

		List<VehicleSelectionItem> vehicleSelectionItems = new ArrayList<VehicleSelectionItem>();
		for (AbstractNearestDriverDetails.Vehicle vehicle : vehicles) {
			AbstractNearestDriverDetails.NearestDriver driver = findNearestDriver(
					drivers, vehicle.getType());
			vehicleSelectionItems.add(new VehicleSelectionItem(vehicle,
					driver != null ? driver.getEta() : -1, null));
		}
		AppLogger.log("return count::" + vehicleSelectionItems.size());
		return vehicleSelectionItems;
	}

	/**
	 * First match in list order, ignoring case; null when there is none.
	 */
	private AbstractNearestDriverDetails.NearestDriver findNearestDriver(
			List<AbstractNearestDriverDetails.NearestDriver> drivers,
			String type) {
		for (AbstractNearestDriverDetails.NearestDriver driver : drivers) {
			if (driver.getVehicleType().equalsIgnoreCase(type)) {
				return driver;
			}
		}
		return null;
	}

	/**
	 * On each "nearest_cabs" change it replaces the drivers and vehicles, keeps the full list in
	 * vehicleItemsFiltered and filters vehicleItems for the active flow before
	 * handleNearestDrivers. A failed or missing response shows the connection lost message.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		if (propertyChangeEvent.getPropertyName().equals("nearest_cabs")) {
			final AbstractNearestDriverDetails nearestDriversResponse = mapAccessDetails
					.getNearestDriversResponse();
			if (nearestDriversResponse != null) {
				if (nearestDriversResponse.getStatus().equals("success")) {

					if (nearestDrivers.size() > 0)
						nearestDrivers.clear();

					if (vehicleItems.size() > 0)
						vehicleItems.clear();
					AbstractNearestDriverDetails.ResponseData responseData = nearestDriversResponse
							.getResponse_data();

					nearestDrivers.clear();
					nearestDrivers.addAll(responseData.getNearestDrivers());

					vehicleItems.addAll(buildVehicleItems(
							responseData.getCarTypes(), nearestDrivers));

					// Must come before the filters, which replace vehicleItems with a new list.
					setVehicleItems(vehicleItems);

					// Pick-now in-city keeps every vehicle.
					if (isLoading && getBookingType().equalsIgnoreCase("at")) {
						filterAirportPickLater(vehicleItems);
					} else if (isLoading) {
						filterPickLater(vehicleItems);
					} else if (getBookingType().equalsIgnoreCase("at")) {
						filterAirport(vehicleItems);
					}
					handleNearestDrivers(nearestDrivers,
							nearestDriversResponse.getMessage());
				} else {
					showViewWithText(
							connectionErrorView,
							true,
							preferences.getString("SERVER_CONNECTION_LOST",
									"Internet Connection Lost"));
				}
			} else {
				showViewWithText(
						connectionErrorView,
						true,
						preferences.getString("SERVER_CONNECTION_LOST",
								"Internet Connection Lost"));
			}
		}
	}

	/**
	 * Logs a vehicle change with both vehicles, their ETAs as buckets and the city.
	 */
	private void trackCarTypeChange(String currentType, int currentEta,
			String type, int eta, String city) {

		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", "Car Type");
		prefsEditor.putString("action", "Car Type Changed");
		prefsEditor.putString("label", currentType);
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		HashMap<String, String> attributes = analyticsTracker
				.getLocalyticsAttributes();
		attributes.clear();
		attributes.put("Car Type ETA", formatEta(currentEta));
		attributes.put("Car Type", currentType);
		attributes.put("Changed Car Type", type);
		attributes.put("Changed Car Type ETA", formatEta(eta));
		attributes.put("City", city);
		AppLogger.log("Localytics event for map screen *** "
				+ attributes.toString());
		analyticsTracker.setLocalyticsAttributes(attributes);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * Tags a no-cab event for the city.
	 */
	private void trackNoCabsFound(String city) {

		HashMap<String, String> eventAttributes = new HashMap<String, String>();
		eventAttributes.put("CITY", city);
		eventAttributes.put("mode", "Mobile");
		AppLogger.log("::::: No Cabs :::::::");
		analyticsSession.tagEvent("No Cab Found", eventAttributes);

	}

	/**
	 * Buckets an ETA in minutes, and the first matching range wins: 3 is "Less Than 5", 5 and 10
	 * are "5 to 10", 12 is "10 to 15", 16 is "More Than 15" and negative values such as -1 are "No
	 * Cab".
	 */
	private String formatEta(int eta) {
		return eta >= 0 && eta < 5 ? "Less Than 5" : eta >= 5 && eta <= 10 ? "5 to 10" : eta >= 10 && eta <= 15 ? "10 to 15" : eta > 15 ? "More Than 15" : "No Cab";
	}

	/**
	 * Resolves the type sent with fares and used for filtering. With the airport choice shown,
	 * either the pickup or the radio choosing airport gives "at"; otherwise the radio is ignored
	 * and only the pickup counts. For example, bookingType2 "p2p" with the airport radio gives
	 * "at" in airport mode and "p2p" outside it.
	 */
	private String getBookingType() {
		if (inCityRadio.isChecked()) {
			currentBookingType = "p2p";
		} else {
			currentBookingType = "at";
		}
		return isAirportMode
				? !bookingType2.equalsIgnoreCase("at") && !currentBookingType.equalsIgnoreCase("at") ? "p2p" : "at"
				: bookingType2.equalsIgnoreCase("at") ? "at" : "p2p";
	}

	/**
	 * With no fare yet, it asks for pick-later fares and tells the user to wait; otherwise it
	 * books with a surge factor of 1.
	 */
	public void confirm_Booking(View view) {
		perKm = getSelectedFare();
		if (perKm == null) {
			loadPickLaterFare();
			Toast.makeText(this, "Please wait while fare are fetched",
					Toast.LENGTH_SHORT).show();
		} else {
			startBooking(1.0f);
		}
	}

	/**
	 * Shows the signup reward message once. One specific partner referrer code selects the partner
	 * message, rfAmnt becomes REFERRAL_AMOUNT, a marker token is removed, and is_referrer is
	 * cleared so the dialog won't show again.
	 */
	public void showReferralInfoDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.refferal_dialog);
		LinearLayout butt = (LinearLayout) dialog.findViewById(R.id.ll_But);
		butt.setWeightSum(2);
		TextView msg = (TextView) dialog.findViewById(R.id.ref_msg);
		String partnerCode = preferences.getString("referrer_code", "");
		String referralMsg = preferences.getString(
				"REFERRAL_CODE_REGISTRATION_MSG",
				"Congratulations! Your signup reward has been added to TFS credits.");
		String message = "TFSPAYTM".equalsIgnoreCase(partnerCode) ? preferences
				.getString(
						"PARTNER_REFERRAL_CODE_REGISTRATION_MSG",
						"Congratulations, \u20b9rfAmnt has been added to your TFS credits. Link your PayTM wallet to enjoy cashless rides.")
				: referralMsg;
		message = message.replace("rfAmnt", preferences.getString(
				"REFERRAL_AMOUNT", "")).replace("$TFSXXXXX$", "");
		msg.setText(message);
		Button dialogDismissbutton = (Button) dialog
				.findViewById(R.id.dismissBut);
		dialogDismissbutton
				.setOnClickListener(new DialogDismissListener(this, dialog));
		prefsEditor.putBoolean("is_referrer", false);
		prefsEditor.apply();
		prefsEditor.commit();
		dialog.show();
	}

	public void pickUpTimeLayout(View v) {
		expandPanel();
		showPickupTimeDialog();
	}

	/**
	 * Builds the date and time dialog with a starting time that depends on the flow: now for pick
	 * now, 0.75 hours ahead as rounded by AppUtils for MODE_AIRPORT, and PACKAGE_LEAD_TIME hours
	 * ahead (default 3.5) for MODE_RENTAL. DONE runs ConfirmBookingClickListener, and the dialog
	 * can't be cancelled.
	 */
	public void showPickupTimeDialog() {

		AlertDialog.Builder alertDialogPicker = new AlertDialog.Builder(this);
		alertDialogPicker.setTitle("Choose pickup time");
		View view = getLayoutInflater().inflate(R.layout.time_date, null);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		boolean is24HourFormat = DateFormat.is24HourFormat(this);
		if (is24HourFormat)
			timePicker.setIs24HourView(true);
		else
			timePicker.setIs24HourView(false);
		// This calendar is also the baseline that confirmPickupTime compares against.
		pickupCalendar = Calendar.getInstance();

		float leadTime = preferences.getFloat("PACKAGE_LEAD_TIME", 3.5f);
		if (bookingType == MODE_AIRPORT) {
			Date roundedTime = AppUtils.getRoundedTimeAfterHours(0.75f);
			pickupCalendar.setTime(roundedTime);
		} else if (bookingType == MODE_RENTAL) {
			Date roundedTime = AppUtils.getRoundedTimeAfterHours(leadTime);
			pickupCalendar.setTime(roundedTime);
		}

		pickupHour = pickupCalendar.get(Calendar.HOUR_OF_DAY);
		pickupMinute = pickupCalendar.get(Calendar.MINUTE);
		pickupYear = pickupCalendar.get(Calendar.YEAR);
		pickupMonth = pickupCalendar.get(Calendar.MONTH);
		pickupDay = pickupCalendar.get(Calendar.DAY_OF_MONTH);

		timePicker.setCurrentHour(pickupHour);
		timePicker.setCurrentMinute(pickupMinute);

		datePicker.init(pickupYear, pickupMonth, pickupDay,
				new DateChangedListener(this));

		timePicker.setOnTimeChangedListener(new MapTimeChangeListener(this));
		alertDialogPicker.setView(view);
		alertDialogPicker.setCancelable(false);

		alertDialogPicker.setPositiveButton("DONE", new ConfirmBookingClickListener(this));
		alertDialogPicker.show();
	}

	/**
	 * Analytics label for the flow; empty for unknown values.
	 */
	final String getPickupModeLabel() {
		return bookingType == MODE_CITY ? "Pick Now"
				: bookingType == MODE_AIRPORT ? "Pick Later"
						: bookingType == MODE_RENTAL ? "Package" : "";
	}

	/**
	 * Checks the picked date and time against the baseline and, when it lies between 0 and 60 days
	 * ahead, shows it and stores pickupTime and pickupDate. Returns pendingFlag, which is true
	 * only in that case.
	 */
	public boolean confirmPickupTime() {
		pendingFlag = false;
		pickupHour = timePicker.getCurrentHour();
		pickupMinute = timePicker.getCurrentMinute();
		pickupDay = datePicker.getDayOfMonth();
		// DatePicker months start at 0, so 1 is added here and taken back off for Calendar.set.
		pickupMonth = datePicker.getMonth() + 1;
		pickupYear = datePicker.getYear();

		Calendar futureDateCal = Calendar.getInstance();
		futureDateCal.set(pickupYear, pickupMonth - 1, pickupDay, pickupHour,
				pickupMinute);

		double timeDiff = futureDateCal.getTimeInMillis()
				- pickupCalendar.getTimeInMillis();
		// Days as a fraction: 12 hours ahead gives 0.5, and any time before the baseline is
		// negative and rejected.
		double dayDiff = timeDiff / (1000 * 60 * 60 * 24);
		if (dayDiff >= 0) {
			if (dayDiff < 60) {
				String hr = String.valueOf(pickupHour);
				if (hr.length() < 2)
					hr = "0" + hr;
				String min = String.valueOf(pickupMinute);
				if (min.length() < 2)
					min = "0" + min;
				String pickUpTimeStr = pickupDay + "/" + pickupMonth + "/"
						+ pickupYear + "   " + hr + ":" + min;
				String pickUpDate = padTwoDigits(pickupDay) + "/"
						+ padTwoDigits(pickupMonth) + "/" + pickupYear;
				if (AppConfig.debugLogging)
					AppLogger.d("consumerApp", "Pick up date : " + pickUpDate);
				Calendar cal1 = Calendar.getInstance();
				Date today = cal1.getTime();
				cal1.add(Calendar.DAY_OF_YEAR, 1);
				Date tomorrow = cal1.getTime();
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				String todayAsString = dateFormat.format(today);
				String tomorrowAsString = dateFormat.format(tomorrow);
				// Only the last setText of each branch stays: "Today 09:30 AM", "Tomorrow 09:30
				// AM", or a weekday, day and month form for later days.
				if (todayAsString.equals(pickUpDate)) {
					String str = "Today, " + padTwoDigits(pickupHour) + ":"
							+ padTwoDigits(pickupMinute);
					fareText.setText(str);
					String sub_string = new SimpleDateFormat("hh:mm a")
							.format(futureDateCal.getTime());
					fareText.setText("Today " + sub_string);
				} else if (tomorrowAsString.equals(pickUpDate)) {
					String str = "Tomorrow, " + padTwoDigits(pickupHour) + ":"
							+ padTwoDigits(pickupMinute);
					fareText.setText(str);
					String sub_string = new SimpleDateFormat("hh:mm a")
							.format(futureDateCal.getTime());
					fareText.setText("Tomorrow " + sub_string);
				} else {
					String str = pickUpDate + ", " + padTwoDigits(pickupHour)
							+ ":" + padTwoDigits(pickupMinute);
					fareText.setText(str);
					String sub_string = new SimpleDateFormat(
							"E, d MMM hh:mm a").format(futureDateCal.getTime());
					fareText.setText(sub_string);
				}
				// 24-hour and zero padded, so hour 9 and minute 5 give "09:05"; pickupDate is
				// dd/MM/yyyy.
				pickupTime = padTwoDigits(pickupHour) + ":"
						+ padTwoDigits(pickupMinute);
				pickupDate = pickUpDate;
				pendingFlag = true;
			} else {
				Toast.makeText(this,
						"Pick up Time Should be Always Less than  60 Days",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Choose appropriate pickup Time",
					Toast.LENGTH_SHORT).show();
		}
		return pendingFlag;
	}

	/**
	 * 7 gives "07" and 12 gives "12".
	 */
	private static String padTwoDigits(int value) {
		return value >= 10 ? String.valueOf(value)
				: "0" + String.valueOf(value);
	}

	// Snaps the minute to a quarter hour; a step of one minute moves on to the next quarter.
	// The listener is swapped while the picker is updated.
	void snapMinutesToQuarter(TimePicker view, int hour, int minute) {
		int targetMinute = 0;
		pickupMinute = minute;
		view.setOnTimeChangedListener(startTimeListener);
		if (minute >= 45 && minute <= 59) {
			targetMinute = 45;
		} else if (minute >= 30) {
			targetMinute = 30;
		} else if (minute >= 15) {
			targetMinute = 15;
		} else if (minute >= 0) {
			targetMinute = 0;
		} else {
			targetMinute = 45;
		}
		// Examples: 44 snaps down to 30, while 31 becomes 45, 1 becomes 15, and 46 becomes 0 with
		// the hour unchanged.
		if ((minute - targetMinute) == 1) {
			if (minute >= 45 && minute <= 59) {
				targetMinute = 0;
			} else if (minute >= 30) {
				targetMinute = 45;
			} else if (minute >= 15) {
				targetMinute = 30;
			} else if (minute > 0) {
				targetMinute = 15;
			} else {
				targetMinute = 15;
			}
		}
		pickupMinute = targetMinute;
		view.setCurrentMinute(targetMinute);
		view.setOnTimeChangedListener(endTimeListener);
	}

	/**
	 * Requests pick-now fares only when the pickup point is known and a city is saved; the answer
	 * comes back through onFareChanged.
	 */
	final void loadPickNowFare() {
		carSelected = false;
		String city = preferences.getString("CITY", "");
		if (pickupLatitude != 0 && pickupLongitude != 0) {
			if (!city.isEmpty())
				fareDetailsHelper.getPickNowFare(this, buildFaresUrl(), true);
		}
	}

	/**
	 * Requests pick-later fares for the chosen time without checks; a null pickupTime or
	 * pickupDate appears as "null" in the URL.
	 */
	final void loadPickLaterFare() {
		carSelected = false;
		fareDetailsHelper.getPickLaterFare(this, requestFares());
	}

	/**
	 * Fare URL for now: the rounded current time, today's date and six-decimal coordinates, plus
	 * session parameters from ApiClient.
	 */
	private String buildFaresUrl() {
		String city = preferences.getString("CITY", "");
		String date = AppUtils.formatDate(System.currentTimeMillis());
		String url = ApiClient.appendSessionQuery(this, AppConfig.secondaryUrl
				+ "/api/consumer-app/fares-new/v3/" + "?trip_type=pn"
				+ "&booking_type=" + getBookingType() + "&pickup_time="
				+ AppUtils.getRoundedCurrentTime() + "&pickup_date=" + date
				+ "&pickup_latitude=" + formatCoordinate(pickupLatitude)
				+ "&pickup_longitude=" + formatCoordinate(pickupLongitude)
				+ "&city=" + city + "&source=app", true);
		AppLogger.log(url);
		return url;
	}

    /**
     * Keeps the vehicles offered for pick later.
     */
    private void filterPickLater(ArrayList<VehicleSelectionItem> items) {
        ArrayList<VehicleSelectionItem> filteredItems = new ArrayList<>();
        for (VehicleSelectionItem item : items) {
            if (item.getVehicleType().showPickLater())
                filteredItems.add(item);
        }
        setVehicleList(filteredItems);
    }

    /**
     * Shows the full list from the last response.
     */
    final void refreshVehicles() {
        setVehicleList(getVehicleItems());
    }

    /**
     * Keeps the airport-capable vehicles.
     */
    private void filterAirport(ArrayList<VehicleSelectionItem> items) {
        ArrayList<VehicleSelectionItem> filteredItems = new ArrayList<>();
        for (VehicleSelectionItem item : items) {
            if (item.getVehicleType().isEnableAirport())
                filteredItems.add(item);
        }
        setVehicleList(filteredItems);
    }

    /**
     * Keeps vehicles that allow both airport trips and pick later.
     */
    private void filterAirportPickLater(ArrayList<VehicleSelectionItem> items) {
        ArrayList<VehicleSelectionItem> filteredItems = new ArrayList<>();
        for (VehicleSelectionItem item : items) {
            if (item.getVehicleType().isEnableAirport() && item.getVehicleType().showPickLater())
                filteredItems.add(item);
        }
        setVehicleList(filteredItems);
    }

    /**
     * vehicleItems becomes the given list, and then the strip and the markers are redrawn for it.
     */
    private void setVehicleList(ArrayList<VehicleSelectionItem> setFilteredItems) {
        vehicleItems = setFilteredItems;
        refreshVehicleView();
        List<AbstractNearestDriverDetails.NearestDriver> showItems = filterDriversByVehicle(nearestDrivers, null);
        addDriverMarkersWithDistance(showItems, vehicleItems);
    }

    /**
     * The unfiltered list from the last response.
     */
    public ArrayList<VehicleSelectionItem> getVehicleItems() {
        return vehicleItemsFiltered;
    }

    public void setVehicleItems(ArrayList<VehicleSelectionItem> vehicleItems) {
        this.vehicleItemsFiltered = vehicleItems;
    }

    /**
     * Builds the fare card only while activeDialog is null; later calls return the same dialog
     * with the content built then.
     */
    private Dialog getFareDialog(PerKM perKM, int position) {
        if (activeDialog == null) {
            activeDialog = new Dialog(this);
            activeDialog.setOnShowListener(new FareDialogShowListener(this));
            activeDialog.setOnDismissListener(new FareDialogDismissListener(this));

            View fareDialogView = buildFareView(perKM, position);
            activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activeDialog.setContentView(fareDialogView);
            activeDialog.setCanceledOnTouchOutside(true);
        }

        return activeDialog;
    }

    /**
     * Fills the fare card with the base fare, the per-minute rate and the per-km rate. base_km 0
     * adds no "after" text, 1 adds " after first km" and 4.0 adds " after 4kms". A per-minute rate
     * of 0 hides the time row and the plus sign, and a set minimum-fare flag shows the minimum,
     * truncated to whole rupees, per trip.
     */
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

        Picasso.with(this).load(vehicleSelectionView.getAdapter().getVehicleIconUrl(position))
                .placeholder(R.drawable.placeholder_vehicle)
                .into(imgCar);

        if (getSelectedVehicle() != null)
            carTypeText.setText(getSelectedVehicle().getType());

        // Alpha 150 of 255, through the call each API level offers.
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
        // base_km must parse as a number, or this throws.
        defaultTripKMs = Double.parseDouble(perKM.base_km);

        StringBuffer extraAfter = sb.append(" at ")
                .append(getResources()
                        .getString(R.string.rupee))
                .append(perKM.extra_km_fare).append("/km");
        extraKmAfterTxt.setText("");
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

        if (Double.parseDouble(perKM.trip_time_pulse_rate) == 0) {
            tripTimeLayout.setVisibility(View.GONE);
            addFareTxt.setVisibility(View.GONE);
        }

        if (perKM.minimum_fare_flag) {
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

    /**
     * Picks the cache for the flow and type, then the row whose car_model equals the selected
     * vehicle's type, ignoring case. Null when no vehicle is selected or no row matches.
     */
    public PerKM getSelectedFare() {
        List<PerKM> selectedFare = null;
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
            for (PerKM perKM : selectedFare) {
                if (selectedVehicle.getType().equalsIgnoreCase(perKM.car_model)) {
                    return perKM;
                }
            }
        }
        return null;
    }

    /**
     * A linked-category vehicle without a linked account starts the linking check. Otherwise the
     * tapped vehicle becomes selected, and tapping the already selected vehicle again opens its
     * fare card, or an error when it can't go to the airport.
     */
    public void selectVehicle(int position) {
        if (selectedVehicle.isLinkedCategory() && !preferences.getBoolean("IS_OLA_LINKED", false)) {
            linkOlaAccount();
        } else {

            AbstractNearestDriverDetails.Vehicle vehicle1 = selectedVehicle;
            AppLogger.log("@@@@@@ ::vehicle::-----" + position);
            // An out-of-range position keeps the previous vehicle.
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

    /**
     * Hides the tracking panel and brings back the pick-up toggle.
     */
    public void hideBottomPanel() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            Animation slideOut = pushDownExitAnimation();
            bottomPanel.setAnimation(slideOut);
            bottomPanel.setVisibility(View.GONE);
            showPickUpButton();
        }
    }

    /**
     * Logs booking creation with the flow label, guest details, pickup text, time, car model,
     * coupon text and confirmation state.
     */
    private void sendBookingAnalytics() {
        AppUtils.clearAnalyticsPreferences(this);
        prefsEditor.putString("category", getPickupModeLabel());
        prefsEditor.putString("action", "Booking Created");
        prefsEditor.putString("label", "");
        prefsEditor.putString("screen_name", "Main");
        prefsEditor.commit();

        HashMap<String, String> attrs = analyticsTracker.getLocalyticsAttributes();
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
        // Shows the spinner and posts the saved email, with session parameters, to the
        // linked-account check, tagged in the request queue.
        progressDialog.show();
        analyticsParams = buildUserEmailParams();
        analyticsParams = encodeParams(analyticsParams);
        JSONObject paramsObject = new JSONObject(analyticsParams);
        // 1 is the POST request method
        ChecksumJsonRequest2 olaUserRequest = new ChecksumJsonRequest2(this, 1,
                AppConfig.primaryUrl + "/api/consumer-app/is_olauser", paramsObject,
                new OlaLinkingResponseListener(this), new MainMapErrorListener(this));
        ConsumerApp app = ConsumerApp.getInstance();
        app.addToRequestQueue(olaUserRequest, "user_exists_tag");
    }

    private HashMap<String, String> buildUserEmailParams() {
        HashMap<String, String> userParams = new HashMap<String, String>();
        userParams.put("email", preferences.getString("customer_email", ""));
        return userParams;
    }

    /**
     * Copies the map into name-value pairs, lets ApiClient.addSessionParams add its session
     * fields, and copies the result back; when a name repeats, the later pair wins.
     */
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

        for (NameValuePair pair : nameValuePairs) {
            params.put(pair.getName(), pair.getValue());
        }

        return params;
    }

    /**
     * Polls the booking status once per run. It only works while bookingStatusTimer is set, and it
     * writes bookingId, bookingConfirmed, tripNumber and waitingForConfirmation from the
     * background thread for the next onTick to read.
     */
    class BookingStatusTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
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
                        // trip_count 4 is shown as "TRIP# 5".
                        tripNumber = responseData.getInt("trip_count") + 1;
                    }

                    waitingForConfirmation = responseData.getBoolean("wait");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Drives a pick-now search. progressStep is the timeout in seconds, progressIncrement the
     * refresh interval, progressLimit the cancel window, both in seconds, and fareRate the surge
     * factor passed to BookNowTask.
     */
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
            // Starts the progress animation unless one is already running.
            if (bookingTimer == null) {
                startRefreshTimer();
            }

        }

        /**
         * Runs at timeout, or directly from cancelStatusTimer and BookNowTask. If the booking was
         * never sent it logs a cancellation. In stage 1 it shows success with the trip number and
         * counts the booking, or shows failure, and then logs the outcome.
         */
        @Override
        public void onFinish() {
            if (autoRefresh) {
                trackBookingCanceled();
            }
            stopRefreshTimer();
            bookingTimedOut = true;
            AppUtils.clearPickupPreferences(MainMapActivity.this);
            AppUtils.clearDropPreferences(MainMapActivity.this);
            if (bookingStage == 1) {
                AppLogger.log("onFinish~~~~~" + bookingConfirmed);
                if (bookingConfirmed) {
                    // Results are not used
                    preferences.getBoolean("loggedin", false);
                    preferences.getString("SHOW_WALLET", "0").equalsIgnoreCase("1");
                    headerMessageText.setText("TRIP# " + tripNumber);
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("PICK_NOW_SUCCESS_MSG", "Thank you for booking with us!"));
                    couponCodeText.setText(R.string.have_coupon_code);
                    couponEnabled = false;
                    bookingStage = 2;

                    // BOOKING_FREQUENCY counts confirmed bookings, so 3 becomes 4.
                    int count = preferences.getInt("BOOKING_FREQUENCY", 0);
                    count = count + 1;
                    prefsEditor.putInt("BOOKING_FREQUENCY", count);
                    prefsEditor.apply();

                    showBookingResult(true);
                } else {
                    // Nulled first so cancelStatusTimer does not call onFinish again.
                    bookingStatusTimer = null;
                    cancelStatusTimer();
                    waitingForConfirmation = false;
                    headerMessageText.setText(preferences.getString("BOOKING_FAILURE_MSG_TITLE", "Sorry..."));
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("NO_CABS_FOUND", "Your trip could not be confirmed"));
                    showBookingResult(true);
                }
                trackBookingConfirmed();
            }
        }

        /**
         * Stops the progress animation, cancels and finishes the booking timer when one is set,
         * and cancels pollCountDown.
         */
        public void cancelStatusTimer() {
            AppLogger.log("cancelBookingStatusTimer~~~~~" + progress);
            progressValue = 0;
            progressBar.setProgress(progressStep);
            stopRefreshTimer();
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

        /**
         * Each tick adds the refresh interval to progress. While autoRefresh is on, the booking is
         * sent once progress passes the cancel window: with 5 s ticks and a 5 s window, 5 is not
         * past it and 10 sends it. Later ticks poll the status, then show failure or confirmation
         * once the server stops asking to wait.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (bookingStage == 1 && !bookingTimedOut) {
                AppLogger.log("onTick()~~~~~" + " progress-" + progress);
                progress = progress + progressIncrement;
                if (autoRefresh) {
                    if (progress > progressLimit) {
                        // The cancel button goes away when the request is sent.
                        cancelBookingButton.setVisibility(View.GONE);
                        messageText.setText("Booking a Taxi");
                        BookNowTask bookingTask = new BookNowTask(MainMapActivity.this);
                        bookingTask.execute(fareRate);
                        autoRefresh = false;
                    }
                } else if (waitingForConfirmation && !bookingConfirmed && bookingStatusTimer != null) {
                    if (bookingId != null) {
                        new BookingStatusTask().execute();
                    }
                } else if (!bookingConfirmed && !waitingForConfirmation) {
                    cancelStatusTimer();
                    headerMessageText.setText(preferences.getString("BOOKING_FAILURE_MSG_TITLE", "Sorry..."));
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("NO_CABS_FOUND", "Your trip could not be confirmed"));
                    showBookingResult(true);
                } else if (bookingConfirmed && !waitingForConfirmation) {

                    // When bookingStatusTimer is set, this call runs onFinish synchronously, so
                    // the confirmation handling there, and the booking count, happen before the lines below.
                    cancelStatusTimer();
                    // Keeps the id for tracking and for the guest booking history.
                    prefsEditor.putString("track_booking_id", bookingId);
                    prefsEditor.apply();
                    new com.talrivio.consumer.driverscore.AppPreferences().addGuestBooking(bookingId);
                    // Results are not used
                    preferences.getBoolean("loggedin", false);
                    preferences.getString("SHOW_WALLET", "0").equalsIgnoreCase("1");
                    headerMessageText.setText("TRIP# " + tripNumber);
                    headerMessageText.setVisibility(View.VISIBLE);
                    messageText.setText(preferences.getString("PICK_NOW_SUCCESS_MSG", "Thank you for booking with us!"));
                    bookingStage = 2;
                    couponCodeText.setText(R.string.have_coupon_code);
                    couponEnabled = false;

                    showBookingResult(true);
                    if (selectedVehicle.isLinkedCategory()) {
                        analyticsSession.tagEvent("micro_ride_confirm");
                    }
                }
            }
        }
    }

    /**
     * Starts pick later for the selected vehicle. Airport pickups need an airport-capable vehicle,
     * and the driver fetch must be done; then the flow switches to MODE_AIRPORT and
     * handleAirportCityResult opens the time dialog.
     */
    public void bookPickLater() {
        AbstractNearestDriverDetails.Vehicle vehicle = getSelectedVehicle();
        if (vehicle != null) {
            if (isAirportLocation() && !vehicle.isEnableAirport()) {
                AppUtils.showErrorDialog(this, "Sorry! You can\u2019t take a "
                                + vehicle.getName() + " to the airport.",
                        "TaxiForSure");
            } else {
                if (!aiportFlag) {
                    Toast.makeText(MainMapActivity.this,
                            "Please wait while we fetch Nearest Driver",
                            Toast.LENGTH_SHORT).show();
                } else {
                    couponCodeText.setText(R.string.have_coupon_code);
                    couponEnabled = false;
                    bookingType = MODE_AIRPORT;
                    perKm = getSelectedFare();
                    // Only positive coordinates are resolved to a city.
                    if (pickupLatitude > 0 && pickupLongitude > 0) {
                        String c = AppUtils.getCityForPoint(this, new Point(pickupLatitude, pickupLongitude));
                        handleAirportCityResult(c);
                    }
                    AppUtils.clearAnalyticsPreferences(this);
                    prefsEditor.putString("category", "Pick Later");
                    prefsEditor.putString("action", "Booking Started");
                    prefsEditor.putString("label", getSectionLabel(favouriteType));
                    prefsEditor.putString("screen_name", "Main");
                    prefsEditor.commit();

                    HashMap<String, String> localyticsAttr = analyticsTracker.getLocalyticsAttributes();
                    localyticsAttr.clear();
                    localyticsAttr.put("booking type", "Pick Later");
                    localyticsAttr.put("pickup location", getSectionLabel(favouriteType));
                    analyticsTracker.setLocalyticsAttributes(localyticsAttr);
                    analyticsTracker.trackAppEvents(this);
                    activityTracker.trackPickLater();
                }
            }

        }

    }

    /**
     * The airport choice exists only where the airport lies outside the city, and isAirportMode
     * follows its visibility.
     */
    private void setBookingPanelVisible(boolean visible) {
        if (AppPrefs.isAirportOutsideCity(this)) {
            if (visible) {
                airportLayout2.setVisibility(View.VISIBLE);
                isAirportMode = true;
            } else {
                airportLayout2.setVisibility(View.GONE);

                isAirportMode = false;
            }
        } else {
            airportLayout2.setVisibility(View.GONE);
            isAirportMode = false;
        }
    }

    /**
     * Stored as floats, which keep about seven significant digits of each coordinate.
     */
    private void savePickupLocation() {

        prefsEditor.putFloat("pickupLatitude", (float) pickupLatitude);
        prefsEditor.putFloat("pickupLongitude", (float) pickupLongitude);
        prefsEditor.commit();
    }

    private void saveCurrentLocation(double latitude, double longitude) {
        prefsEditor.putFloat("currentLatitude", (float) latitude);
        prefsEditor.putFloat("currentLongitude", (float) longitude);
        prefsEditor.commit();
    }

    /**
     * Shows the locate button unless the camera sits on the device location at four decimals. The
     * first call, and every later move past that rounding, fetches nearest drivers unless the
     * one-shot skip is set, then either looks up the new centre's address or applies the place
     * picked in search.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Location location = getCurrentLocation();
        if (location != null) {
            AppLogger.debug(TAG, "onCameraChange: Current Location: " + location.getLatitude() + ", " + location.getLongitude());
        }
        AppLogger.debug(TAG, "onCameraChange: Camera Position: " + cameraPosition.target.latitude + ", " + cameraPosition.target.longitude);

        if (location != null) {
            if (roundCoordinate(cameraPosition.target.latitude) == roundCoordinate(location.getLatitude()) && roundCoordinate(cameraPosition.target.longitude) == roundCoordinate(location.getLongitude())) {
                currentLocationButton.setVisibility(View.GONE);
            } else {
                currentLocationButton.setVisibility(View.VISIBLE);
            }

        } else {
            currentLocationButton.setVisibility(View.VISIBLE);
        }

        if (mLastLatLng == null) {
            mLastLatLng = cameraPosition.target;
            AppLogger.error(TAG, "mLastLatLng is NULL. Assigning new target." + cameraPosition.target.toString());
            AppLogger.log("Animation " + isCityReset);
            if (isCityReset) {
                fetchNearestDrivers(false);
            } else {
                isCityReset = true;
            }

            AppLogger.error(TAG, "onCameraChange: mMapCameraChange: " + addressResolved);
            // A search pick leaves addressResolved false, so its own title and address are used
            // instead of a lookup.
            if (addressResolved) {
                updateLocation(cameraPosition.target);
                fareReady = true;
            } else {
                if (selectedFavourite != null) {
                    if (selectedFavourite.favIconType != null) {
                        favouriteButton.setSelected(true);
                    }
                    applyFavourite();
                } else {
                    favouriteButton.setSelected(false);
                }
                addressResolved = true;

            }

        } else {
            if (mLastLatLng != null
                    && (roundCoordinate(mLastLatLng.latitude) != roundCoordinate(cameraPosition.target.latitude)
                    || roundCoordinate(mLastLatLng.longitude) != roundCoordinate(cameraPosition.target.longitude))) {
                AppLogger.error(TAG, "Found new cam position: " + cameraPosition.target.toString() + "  ========= Old position:" + mLastLatLng.toString());
                AppLogger.error(TAG, "onCameraChange: mMapCameraChange: " + addressResolved);
                mLastLatLng = cameraPosition.target;
                if (isCityReset) {
                    fetchNearestDrivers(false);
                } else {
                    isCityReset = true;
                }

                if (addressResolved) {
                    // Uses the map's current target, which may have moved on since this event.
                    updateLocation(googleMap.getCameraPosition().target);
                    fareReady = true;
                } else {
                    if (selectedFavourite != null) {
                        if (selectedFavourite.favIconType != null) {
                            favouriteButton.setSelected(true);
                        }
                        applyFavourite();
                    } else {
                        favouriteButton.setSelected(false);
                    }
                    addressResolved = true;

                }
            } else if (mLastLatLng != null) {
                AppLogger.debug(TAG, "onCameraChange: Same location found. Last cam pos: " + mLastLatLng.toString() + " ======= New cam position: " + cameraPosition.target.toString());
            }
        }
    }

    // Rounds to four decimal places so tiny camera movements count as the same spot.
    private double roundCoordinate(double coordinate) {
        // 12.345678 becomes 12.3457, so points that round to the same fourth decimal count as
        // equal.
        double scale = Math.pow(10, 4);
        return Math.round(coordinate * scale) / scale;
    }

    /**
     * Applies selectedFavourite as the pickup. A title containing "Airport" forces the airport
     * type, otherwise the radio decides; the airport choice and panel are adjusted, fares are
     * reloaded when no row matches, and the address and coordinates are copied.
     */
    private void applyFavourite() {
        fareText2.setText(selectedFavourite.title);
        if (selectedFavourite.title.contains("Airport")) {
            bookingType2 = "at";
            perKm = getSelectedFare();

            if (isAirportMode && AppPrefs.isAirportOutsideCity(this)) {
                setBookingPanelVisible(false);
                hideVehicleView();
            }

        } else {
            if (bookingTypeGroup.getCheckedRadioButtonId() == R.id.rg_airport) {
                bookingType2 = "at";
                perKm = getSelectedFare();

                if (!isAirportMode && AppPrefs.isAirportOutsideCity(this)) {
                    setBookingPanelVisible(true);
                    hideVehicleView();
                }

            } else {
                bookingType2 = "p2p";
                perKm = getSelectedFare();

                if (!isAirportMode && AppPrefs.isAirportOutsideCity(this)) {
                    setBookingPanelVisible(true);
                    hideVehicleView();
                }

            }
        }
        applyBookingType(bookingType2);
        if (perKm == null) {
            if (isLoading) {
                loadPickLaterFare();
            } else {
                loadPickNowFare();
            }
        }

        originAddress = selectedFavourite.address;
        currentAddress = selectedFavourite.address;
        emptyString = selectedFavourite.address;
        pickupLatitude = selectedFavourite.latitude;
        pickupLongitude = selectedFavourite.longitude;
    }


    /**
     * Requests drivers around the pickup for the saved city and screen density. aiportFlag stays
     * false until handleNearestDrivers runs, and the response is read in propertyChange on a
     * "nearest_cabs" event.
     */
    void fetchNearestDrivers(boolean showVehicleViewOnScreenLoad) {
        aiportFlag = false;
        DisplayMetrics displayMetrics = ConsumerApp.getInstance().getResources().getDisplayMetrics();

        String city = preferences.getString("CITY", "");
        String url = AppConfig.tertiaryUrl + "/getNearestDriversForApp/?longitude=" + pickupLongitude + "&latitude=" + pickupLatitude + "&city=" + city + "&density=" + displayMetrics.densityDpi + "&source=android";

        url = ApiClient.appendSessionQuery(this, url, true);

        AppLogger.error(TAG, "GET NEARESET DRIVER -------->>> " + url);
        mapAccessDetails.nearestDrivers(url, this);

    }

    /**
     * Handles a driver response in one of three phases. The first load with the map ready reveals
     * the booking UI, a city change rebuilds the vehicle view, and later responses refresh the
     * strip and markers. It then reports a city with no cabs and lets bookings go ahead.
     */
    private void handleNearestDrivers(
            List<AbstractNearestDriverDetails.NearestDriver> nearestDrivers, String message) {

        // A new referrer gets the reward dialog on the first load.
        isReferrer = preferences.getBoolean("is_referrer", false);
        AppLogger.log("isMapReady :: " + mapReady + "firstLoad :: " + firstLoad + "cityChange :: " + cityChanged);

        if (firstLoad && mapReady) {
            showVehicleViewOnLoad();
            showPinAnimated();
            showPickUpButton();
            showBookingLayout();
            hideVehicleView();
            moveToCurrentLocation();
            if (isReferrer) {
                showReferralInfoDialog();
            }
        } else if (cityChanged && mapReady) {
            toggleVehicleView(vehicleSelectionView);
        } else if (!cityChanged && !firstLoad) {
            setActionButtonsVisible(true);
            vehicleSelectionView.setItems(vehicleItems);
            refreshVehicleView();
            if (fareReady) {
                addDriverMarkers(filterDriversByVehicle(nearestDrivers, message), vehicleItems);
            } else {
                addDriverMarkersWithDistance(filterDriversByVehicle(nearestDrivers, null), vehicleItems);
            }

        }

        if (nearestDrivers.isEmpty() && !preferences.getString("CITY", "").isEmpty()) {
            trackNoCabsFound(preferences.getString("CITY", ""));
        }

        aiportFlag = true;

    }

    /**
     * Returns the drivers of the selected vehicle type and sets the booking buttons. Outside a
     * serviceable city all are disabled; with no matching driver pick now is off and pick later
     * follows the vehicle; otherwise each follows the vehicle's flags. With no vehicles at all
     * every button is off and the message is shown.
     */
    List<AbstractNearestDriverDetails.NearestDriver> filterDriversByVehicle(
            List<AbstractNearestDriverDetails.NearestDriver> nearestDrivers, final String message) {
        List<AbstractNearestDriverDetails.NearestDriver> resultDrivers = new ArrayList<AbstractNearestDriverDetails.NearestDriver>();
        if (vehicleItems != null && vehicleItems.size() > 0) {
            final AbstractNearestDriverDetails.Vehicle vehicle = getSelectedVehicle();
            for (final AbstractNearestDriverDetails.NearestDriver driver : nearestDrivers) {
                if (vehicle != null) {
                    if (driver.getVehicleType().equalsIgnoreCase(
                            vehicle.getType())) {
                        resultDrivers.add(driver);
                    }
                }
            }

            // Needs the map to be ready.
            LatLng currentCameraPosition = googleMap.getCameraPosition().target;
            if (!AppUtils.getServiceableCity(this, new Point(currentCameraPosition.latitude, currentCameraPosition.longitude)).isInCity()) {
                setPickLaterEnabled(false);
                bookButton.setEnabled(false);
                setConfirmEnabled(false);
                driversAvailable = false;
                updatePanelState();
                showViewWithText(connectionErrorView, false, null);
            } else if (resultDrivers.size() == 0) {
                showViewWithText(connectionErrorView, false, null);
                driversAvailable = false;
                updatePanelState();
                setConfirmEnabled(false);
                setPickLaterEnabled(vehicle.showPickLater());
                bookButton.setEnabled(vehicle.showPickLater());

            } else {

                showViewWithText(connectionErrorView, false, null);
                driversAvailable = false;
                updatePanelState();
                setPickLaterEnabled(vehicle.showPickLater());
                bookButton.setEnabled(vehicle.showPickLater());
                setConfirmEnabled(vehicle.showPickNow());
                refreshAirportState();

            }

        } else {
            setPickLaterEnabled(false);
            bookButton.setEnabled(false);
            setConfirmEnabled(false);
            driversAvailable = true;
            updatePanelState();
            showViewWithText(connectionErrorView, true, message);
        }
        return resultDrivers;
    }

    /**
     * Shows the strip if it is hidden, then marks the selected vehicle and sets the items.
     */
    private void refreshVehicleView() {
        if (!vehicleSelectionView.isShown()) {
            setVehicleViewVisible(true);
        }
        vehicleSelectionView.setSelectedVehicle(getSelectedVehicle());
        vehicleSelectionView.setItems(vehicleItems);

    }

    /**
     * On the first load, showing the strip also fetches drivers.
     */
    private void setVehicleViewVisible(boolean showVehicleView) {
        AppLogger.log(" showVehicleView :: " + showVehicleView);
        if (isPickupOutOfArea) {
            vehicleSelectionView.setVisibility(View.GONE);
        } else {
            if (showVehicleView) {
                AppLogger.log(" showVehicleView :: " + firstLoad);
                if (firstLoad) {
                    AppLogger.log(" showVehicleView :: showVehicleViewOnScreenLoad");
                    fetchNearestDrivers(showVehicleView);
                }
                vehicleSelectionView.setVisibility(View.VISIBLE);
            } else {
                vehicleSelectionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignored while searching or during pick later.
     */
    private void setActionButtonsVisible(boolean show) {
        if (isPickupOutOfArea) {
            return;
        }
        if (isLoading) {
            return;
        }
        if (show) {
            pickLaterButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            pickLaterButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a missing selection with the default vehicle and otherwise swaps it for the matching
     * current entry, so its flags follow the latest response.
     */
    final AbstractNearestDriverDetails.Vehicle getSelectedVehicle() {
        if (selectedVehicle == null) {
            selectedVehicle = getDefaultVehicle();
        } else {
            selectedVehicle = resolveSelectedVehicle();
        }
        return selectedVehicle;
    }

    // Swaps the selected vehicle for the matching entry of the current vehicle list, if any.
    private AbstractNearestDriverDetails.Vehicle resolveSelectedVehicle() {
        AbstractNearestDriverDetails.Vehicle result = selectedVehicle;
        for (final VehicleSelectionItem item : vehicleItems) {
            if (selectedVehicle.getType().equalsIgnoreCase(
                    item.getVehicleType().getType())) {
                result = item.getVehicleType();
                break;
            }
        }
        return result;
    }

    /**
     * The first vehicle flagged as default, else the first in the list. An empty list returns null
     * and logs a non-fatal report.
     */
    private AbstractNearestDriverDetails.Vehicle getDefaultVehicle() {
        AbstractNearestDriverDetails.Vehicle result = null;
        for (final VehicleSelectionItem item : vehicleItems) {
            if (item.getVehicleType().isDefault()) {
                result = item.getVehicleType();
                break;
            }
        }
        if (result == null) {
            if (vehicleItems.size() > 0) {
                result = vehicleItems.get(0).getVehicleType();
            } else {
                try {
                    throw new NullPointerException(
                            "Selected vehicle type is null");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
        return result;
    }

    /**
     * Clears the map and adds one marker per driver whose type is in the given items. Each marker
     * shows the default car icon until Picasso loads the type's icon; drivers of other types are
     * skipped.
     */
    void addDriverMarkers(final List<AbstractNearestDriverDetails.NearestDriver> drivers,
                                  List<VehicleSelectionItem> items) {
        try {
            googleMap.clear();
        } catch (Exception e) {
            Crashlytics.log(e.getLocalizedMessage());
        }
        for (final AbstractNearestDriverDetails.NearestDriver driver : drivers) {
            final LatLng latLng = new LatLng(driver.getLatitude(),
                    driver.getLongitude());

            VehicleSearch vehicleSearch = new VehicleSearch();
            VehicleSelectionItem v = vehicleSearch.findVehicleByType(driver.getVehicleType(), items);
            if (v != null) {
                final AbstractNearestDriverDetails.Vehicle vehicle = v.getVehicleType();
                lastDriverMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map)));
                MarkerIconTarget target = new MarkerIconTarget(lastDriverMarker);
                pendingMarkers.add(lastDriverMarker);
                iconTargets.add(target);
                Picasso.with(this).load(vehicle.getMapIconUrl()).into(target);

            }
        }
    }

    /**
     * Like addDriverMarkers, but also tracks the smallest driver distance and zooms after each
     * marker to fit it; marks fareReady true.
     */
    private void addDriverMarkersWithDistance(final List<AbstractNearestDriverDetails.NearestDriver> drivers,
                                              List<VehicleSelectionItem> items) {
        double mndistance = 0.0;
        fareReady = true;

        try {
            googleMap.clear();
        } catch (Exception e) {
            Crashlytics.log(e.getLocalizedMessage());
        }
        for (final AbstractNearestDriverDetails.NearestDriver driver : drivers) {
            // 0 means no distance seen yet, so the first driver sets it and later ones can only
            // lower it.
            if (mndistance == 0.0) {
                mndistance = driver.getDistance();
            } else if (mndistance > driver.getDistance()) {
                mndistance = driver.getDistance();
            }
            final LatLng latLng = new LatLng(driver.getLatitude(), driver.getLongitude());

            VehicleSearch vehicleSearch = new VehicleSearch();
            VehicleSelectionItem v = vehicleSearch.findVehicleByType(driver.getVehicleType(), items);
            if (v != null) {
                final AbstractNearestDriverDetails.Vehicle vehicle = v.getVehicleType();
                lastDriverMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map)));
                MarkerIconTarget target = new MarkerIconTarget(lastDriverMarker);
                pendingMarkers.add(lastDriverMarker);
                iconTargets.add(target);
                Picasso.with(this).load(vehicle.getMapIconUrl()).into(target);
                zoomToNearestDriver(mndistance);
            }
        }
    }

    /**
     * Zooms around the pickup so the nearest driver's distance spans the screen width, capped at
     * two below the maximum zoom: with a maximum of 21, a computed 20 becomes 19. A distance of 0
     * leaves the camera alone.
     */
    private void zoomToNearestDriver(double distance) {
        if (distance != 0.0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double screenWidth = metrics.widthPixels / metrics.scaledDensity;
            currentLatLng = new LatLng(pickupLatitude, pickupLongitude);
            float maxZoom = googleMap.getMaxZoomLevel();
            float zoom = (float) zoomLevelForDistance(distance, screenWidth, currentLatLng.latitude);
            zoomLevel = (int) (maxZoom - 2 < zoom ? maxZoom - 2 : zoom);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, zoomLevel, 0f, 0f));
            if (googleMap != null) {
                googleMap.animateCamera(cameraUpdate, new MainMapCameraAnimationCallback(this));
            }
        }
    }

    // Map zoom level at which the given distance spans the screen width at this latitude.
    public static double zoomLevelForDistance(double miles, double screenWidth, double lat) {
        // At latitude 0, width 360 and distance 1 this is log2(56355.5) - 1.5, about 14.3;
        // doubling the distance lowers it by 1.
        return Math.log(Math.cos(Math.PI * lat / 180.0) * (4.0075004E07 * screenWidth) / (1000.0 * miles * 256.0)) / Math.log(2.0) - 1.5;
    }

    // Nearest saved favourite within the configured radius, or null.
    private FavouriteItem findNearbyFavourite() {
        // Distances are in metres. With FAVORITE_RADIUS at its default of 500, a closest favourite
        // at 320 m is returned and one at 600 m is not.
        float distance = 999999;
        FavouriteItem nearby = null;
        for (FavouriteItem item : adapterFavourites) {
            Location currentLocation = new Location("");

            currentLocation.setLatitude(pickupLatitude);
            currentLocation.setLongitude(pickupLongitude);

            Location favouriteLocation = new Location("");

            favouriteLocation.setLatitude(item.latitude);
            favouriteLocation.setLongitude(item.longitude);

            float d = currentLocation.distanceTo(favouriteLocation);
            if (d < distance) {
                nearby = item;
                distance = d;
            }
        }
        int radius = Integer.parseInt(preferences.getString("FAVORITE_RADIUS", "500"));
        return distance < radius ? nearby : null;
    }

    /**
     * Makes the point the pickup and starts a new address lookup, cancelling a running one first:
     * the Geocoder task when the platform has a Geocoder, otherwise the distance-matrix task. A
     * point at exactly 0,0 is skipped.
     */
    @SuppressLint("NewApi")
    void updateLocation(LatLng location) {
        try {
            pickupLatitude = location.latitude;
            pickupLongitude = location.longitude;
            if (pickupLatitude != 0 || pickupLongitude != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                        && Geocoder.isPresent()) {
                    AsyncTask.Status status = fareDetailsTask.getStatus();
                    if (fareDetailsTask != null
                            && status.equals(AsyncTask.Status.RUNNING)) {
                        fareDetailsTask.cancel(true);
                    }
                    fareDetailsTask = new FareDetailsTask();
                    TaskExecutor.executeOnThreadPool(fareDetailsTask,
                            (Void[]) null);
                } else {
                    AsyncTask.Status status = fallbackGeocodeTask.getStatus();
                    if (fallbackGeocodeTask != null
                            && status.equals(AsyncTask.Status.RUNNING)) {
                        fallbackGeocodeTask.cancel(true);
                    }
                    fallbackGeocodeTask = new FareFetchTask();

                    TaskExecutor.executeOnThreadPool(fallbackGeocodeTask,
                            (Void[]) null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void search_location(View v) {
        showLocationSearch();
    }

    /**
     * The dialog reports back through onLocationSaved.
     */
    private void showAddFavouriteDialog() {
        addFavouriteDialog = new SaveLocationDialog();
        addFavouriteDialog.setTitle("Add to Favourites");
        addFavouriteDialog.setPositiveText("ADD");
        addFavouriteDialog.setNegativeText("CANCEL");
        addFavouriteDialog.show(getSupportFragmentManager(),
                SaveLocationDialog.class.getSimpleName());
    }

    /**
     * Logged-out users get a login prompt that returns through REQUEST_SERVICE_CHECK and then
     * opens the favourite dialog.
     */
    public void save_favourite(View v) {
        if (preferences.getBoolean("loggedin", false)) {
            showAddFavouriteDialog();
        } else {
            showConfirmDialog("Please login to save location as favourite.",
                    REQUEST_SERVICE_CHECK);
        }
        String fav = "Favourites clicked";
        trackEvent("Favourites", fav);
    }

    /**
     * Looks up the address parts of the point; GeocodeAddressTask then saves the favourite.
     */
    public void reverseGeocodeLocation(double latitude, double longitude) {
        try {
            AsyncTask geocodeTask = new GeocodeAddressTask(latitude, longitude);
            TaskExecutor.executeOnThreadPool(geocodeTask, (Void[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the pickup point as a favourite named by minVehicleCount; a blank custom name only
     * shows a prompt.
     */
    private void saveFavouriteLocation(double latitude, double longitude) {
        String favouriteTitle = "";
        String favouriteType = "";

        if (minVehicleCount == 1) {
            favouriteTitle = "HOME";
            favouriteType = "home";
        } else if (minVehicleCount == 2) {
            favouriteTitle = "OFFICE";
            favouriteType = "office";
        } else if (minVehicleCount == 3) {
            favouriteTitle = "HANGOUT";
            favouriteType = "hangout";
        } else if (minVehicleCount == 4) {
            favouriteTitle = customFavouriteName;
            favouriteType = "others";
        }

        if (favouriteTitle.trim().length() > 0) {
            AsyncTask favouriteTask = new SaveFavouriteTask(favouriteTitle, favouriteType, latitude, longitude);
            TaskExecutor.executeOnThreadPool(favouriteTask, (Void[]) null);
        } else {
            Toast.makeText(MainMapActivity.this, "Please enter name of favourite", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Emptying the caches makes the next loadFavourites fetch the lists again.
     */
    private void clearFavouriteCache() {
        prefsEditor.putString("city_favourite", "");
        prefsEditor.putString("customer_favourite", "");
        prefsEditor.apply();
    }

    final void showLocationSearch() {
        isSearching = true;
        setSearchMode(true);
    }

	/**
	 * Rebuilds the search lists from cache: recents under the current city's key, customer
	 * favourites from customer_favourite and popular places from city_favourite. With no popular
	 * cache, or one stored for another city, it starts FeaturedListTask to fetch them; the adapter
	 * is set here only when a popular cache exists.
	 */
	private void loadFavourites() {
		
		favouriteList.clear();
		cityFavouriteList.clear();
		customerFavouriteList.clear();
		adapterFavourites.clear();
		favouriteItems.clear();
		new FavouriteItem();

		//sets the city to currentCity variable
		currentCity = preferences.getString("CITY", "");
		String favPref1 = preferences.getString(currentCity, "");

		if(favPref1.length()>0) {

			try {
				JSONArray jsonArray=new JSONArray(favPref1);

				if(jsonArray.length()>0) {
					FavouriteItem recentFavouriteItem = new FavouriteItem();
					recentFavouriteItem.title = "RECENT";
					recentFavouriteItem.address = "RECENT";
					recentFavouriteItem.list_item_type = headerType;
					recentFavouriteItem.fav_type = headerType;
					customerFavouriteList.add(recentFavouriteItem);
				}

				// Recent entries keep the list_item_type they were saved with.
				for(int i=0;i<jsonArray.length();i++) {
					JSONObject jsonObj=jsonArray.getJSONObject(i);
					FavouriteItem item = new FavouriteItem();
					item.latitude = jsonObj.getDouble("latitude");
					item.longitude = jsonObj.getDouble("longitude");
					item.address = jsonObj.getString("postaladdress");
					item.title = item.address;
					item.locality = jsonObj.getString("locality");
					item.landmark = jsonObj.getString("landmark");
					item.fav_type = recentType;
					item.list_item_type = jsonObj.getInt("list_item_type");
					customerFavouriteList.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String favPref=preferences.getString("customer_favourite","");

		if(favPref.length()>0)
		{
			try {
				JSONArray jArray=new JSONArray(favPref);  //converts the JSONString array back to JSONArray

				if(jArray.length()>0)
				{
					FavouriteItem item2 = new FavouriteItem();
					item2.title = "FAVOURITES";
					item2.address = "FAVOURITES";
					item2.list_item_type = headerType;
					item2.fav_type = headerType;
					favouriteList.add(item2);
				}

				for(int i =0;i<jArray.length();i++)
				{
					JSONObject jsonObject=jArray.getJSONObject(i); //extracts the JSONObject at index i
					// An entry with any of these fields missing or null is skipped.
					if(!jsonObject.isNull("city"))
					{
						if (!jsonObject.isNull("title")) {
							if (!jsonObject.isNull("type")) {
								if (!jsonObject.isNull("locality")) {
									if (!jsonObject.isNull("longitude")) {
										if (!jsonObject.isNull("landmark")) {
											if (!jsonObject.isNull("address")) {
												if (!jsonObject.isNull("latitude")) {
													if (!jsonObject.isNull("longitude")) {

														FavouriteItem item = new FavouriteItem();
														item.city = jsonObject.getString("city");
														item.title = jsonObject.getString("title");
														item.favIconType = jsonObject.getString("type");
														item.locality = jsonObject.getString("locality");
														item.landmark = jsonObject.getString("landmark");
														item.address = jsonObject.getString("address");
														item.latitude = jsonObject.getDouble("latitude");
														item.longitude = jsonObject.getDouble("longitude");
														item.favorite_id = jsonObject.getInt("favorite_id");
														item.fav_type = customerFavType;
														item.list_item_type = 2;
														favouriteList.add(item);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String favPref2 = preferences.getString("city_favourite", "");

		int length = 0;
		if(favPref2.length()>0) {

			try {
				JSONArray jsonArray=new JSONArray(favPref2);
				length = jsonArray.length();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Nothing cached means nothing to show yet, so the list is fetched.
		if(length ==0) {
			fareTask=new FeaturedListTask();
			TaskExecutor.executeOnThreadPool(fareTask, (Void[])null);
		}else {

			try {
			JSONArray jsonArray=new JSONArray(favPref2);
				int length2=jsonArray.length();

				FavouriteItem item1City = new FavouriteItem();

				if(length2 >0) {
					item1City.title = "POPULAR";
					item1City.address = "POPULAR";
					item1City.list_item_type = headerType;
					item1City.fav_type = headerType;
				}

				// Each popular entry is an array of city, name, latitude, longitude and icon type;
				// the name fills title, locality, landmark and address.
				for(int x=0;x<jsonArray.length();x++) {
					JSONArray jsonArray1=jsonArray.getJSONArray(x);
					FavouriteItem cityItem=new FavouriteItem();
					cityItem.city=jsonArray1.getString(0);

					AppLogger.log(" Current city :: " + currentCity + " favCity :: " + cityItem.city);

					if(x==0)
					{
						//the first entry tells the city of the stored list; if it differs, fetch the list again
						if(!cityItem.city.equalsIgnoreCase(currentCity))
						{
							fareTask=new FeaturedListTask();
							// Started with execute() rather than TaskExecutor.executeOnThreadPool
							// as above.
							fareTask.execute();
							break;
						}else {
							favouriteList.add(item1City);
					}
					}
					cityItem.title=jsonArray1.getString(1);
					cityItem.locality=jsonArray1.getString(1);
					cityItem.landmark=jsonArray1.getString(1);
					cityItem.address=jsonArray1.getString(1);
					cityItem.latitude=jsonArray1.getDouble(2);
					cityItem.longitude=jsonArray1.getDouble(3);
					cityItem.favIconType=jsonArray1.getString(4);
					cityItem.fav_type=SECTION_POPULAR;
					cityItem.list_item_type=2;
					favouriteList.add(cityItem);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

				adapterFavourites.addAll(customerFavouriteList);
				adapterFavourites.addAll(favouriteList);
			cityFavouriteList.addAll(customerFavouriteList);
			cityFavouriteList.addAll(favouriteList);
			if(adapterFavourites.size()>0) {
				FavouriteAdapter adapterPlaces = new FavouriteAdapter(MainMapActivity.this, adapterFavourites);
			favouriteListView.setAdapter(adapterPlaces);
		}
	}
	}
	 /**
	  * Each animation helper loads a fresh animation and resets it.
	  */
	 private Animation pushDownExitAnimation()
	 {
		Animation exitAnimation=AnimationUtils.loadAnimation(this,R.anim.push_down_exit);
		exitAnimation.reset();
		return exitAnimation;
	 }
	 private Animation pushUpEnterAnimation()
	 {
		Animation enterAnimation=AnimationUtils.loadAnimation(this,R.anim.push_up_enter);
		enterAnimation.reset();
		return enterAnimation;
	 }
	private Animation fadeOutExitAnimation()
	{
		Animation fadeoutAnimation=AnimationUtils.loadAnimation(this,R.anim.fade_out_exit);
		fadeoutAnimation.reset();
		return fadeoutAnimation;
	 }
	private Animation pushRightEnterAnimation()
	{
		Animation pushRightEnterAnimation=AnimationUtils.loadAnimation(this,R.anim.push_right_enter);
		pushRightEnterAnimation.reset();
		return pushRightEnterAnimation;
	 }
	private Animation pushLeftEnterAnimation()
	{
		Animation pushLeftEnterAnimation=AnimationUtils.loadAnimation(this,R.anim.push_left_enter);
		pushLeftEnterAnimation.reset();
		return pushLeftEnterAnimation;
	 }

	/**
	 * Closes the search panel with a fade-out and shows the detail panel.
	 */
	public void hideview(View view)
	{
		RelativeLayout autoSearchLayout=(RelativeLayout)findViewById(R.id.stub_search_location);
		Animation exitAnimation=fadeOutExitAnimation();
		autoSearchLayout.setAnimation(exitAnimation);
		autoSearchLayout.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);

		detailPanel.setVisibility(View.VISIBLE);
		detailPanel.setAnimation(exitAnimation);
	}
	/**
	 * Back closes the search panel and reports it as an abandoned search, asks before abandoning a
	 * pick-later booking, or else cancels the address lookup, clears the search and leaves.
	 */
	@Override
	public void onBackPressed() {
		if (isPickupOutOfArea) {
			setSearchMode(false);
			FavouriteItem fcItem=new FavouriteItem();
			fcItem.fav_type=-1;
			trackSearchClick(fcItem);
			trackFavouritePickup(fcItem);
		}
		else if (isLoading)
		{
			showCancelConfirmation();
		}
		else
		{
			if(addressGeocodeTask!=null && addressGeocodeTask.getStatus() == AsyncTask.Status.RUNNING)
				addressGeocodeTask.cancel(true);
			searchField.setText("");
			airportName="";
			super.onBackPressed();
		}
	}
	/**
	 * Clears the cached favourites so the next launch fetches them again.
	 */
	@Override protected void onDestroy() 
	{
		if (googleApiClient != null)
			googleApiClient.disconnect();
		super.onDestroy();
		prefsEditor.putString("city_favourite", "");
		prefsEditor.putString("customer_favourite","");
		prefsEditor.commit();
	}
	@Override
	public void onCancel(DialogInterface dialog) {
				
	}
	
	
	/**
	 * Logs a search event with the searched address.
	 */
	private void trackCategoryEvent(String cat, String act, String label) {
	
		AppUtils.clearAnalyticsPreferences(MainMapActivity.this);
		prefsEditor.putString("category", cat);
		prefsEditor.putString("action", act);
		prefsEditor.putString("screen_name", "Dashboard");
		prefsEditor.commit();
		
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		localyticsAttributes.put("Search Address", label);
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(MainMapActivity.this);
		
	}

	/**
	 * Parses a "city,available" result from AppUtils.getCityForPoint: "Alpha,true" switches to
	 * Alpha when it differs and saves it, while "Alpha,false" changes nothing. A result without a
	 * comma throws and is logged.
	 */
	private void saveCityFromResult(String data) {

		try {
			String[] place = data.split(",");
			// Boolean.valueOf is true only for "true", in any case.
			boolean isServiceAvailable=Boolean.valueOf(place[1]);
			String cityName=place[0];

			String city=preferences.getString("CITY", "");
			AppLogger.log("city : "+cityName+"From preference saving: "+city);

			if(isServiceAvailable)
			{
				//change the city when the saved city differs from the resolved one
				if(!city.equalsIgnoreCase(cityName)) {
					changeCity(cityName);
				}

				prefsEditor.putString("CITY",cityName);
				prefsEditor.commit();

				String city2=preferences.getString("CITY", "");
				AppLogger.log("city : "+city2+"From preference saving: "+city2);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as saveCityFromResult, and it also saves the item as a recent address.
	 */
	private void applyCityResult(String data, FavouriteItem item) {
		
		try
		{
			String[] place = data.split(",");
			boolean isServiceAvailable=Boolean.valueOf(place[1]);
			String cityName=place[0];

			String city=preferences.getString("CITY", "");

			if(isServiceAvailable)
			{
				//change the city when the saved city differs from the resolved one
				if(!city.equalsIgnoreCase(cityName)) {
					changeCity(cityName);
				}
				if(previousSection==1) 
				{
					AppUtils.saveRecentAddress(MainMapActivity.this,cityName,item.latitude, item.longitude, item.address);
				}

				prefsEditor.putString("CITY",cityName);
				prefsEditor.commit();

				String city2=preferences.getString("CITY", "");
				AppLogger.log("city : "+city2+"From preference saving: "+city2);

			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Like applyCityResult for the pickup point. In MODE_AIRPORT it also enters the pick-later
	 * flow: it hides the booking buttons, sets isLoading, shows the time fields, filters the
	 * vehicles and opens the time dialog. An empty result returns at once.
	 */
	private void handleAirportCityResult(String data) {
		
		try {
			if(data.length()==0) return;
			String[] place = data.split(",");
			boolean isServiceAvailable=Boolean.valueOf(place[1]);
			String cityName=place[0];

			String city=preferences.getString("CITY", "");
			
			if(isServiceAvailable)
			{
				//change the city when the saved city differs from the resolved one
				if(!city.equalsIgnoreCase(cityName)) {
					changeCity(cityName);
				}
				if(previousSection==1) {
					AppUtils.saveRecentAddress(MainMapActivity.this,cityName,pickupLatitude, pickupLongitude,originAddress);
				}
				if(bookingType==MODE_AIRPORT)
				{					
					confirmButton.setVisibility(View.GONE);
					pickLaterButton.setVisibility(View.GONE);
					isLoading=true;
					airportInfoLayout.setVisibility(View.VISIBLE);
					airportLayout.setVisibility(View.VISIBLE);
					if(getBookingType().equalsIgnoreCase("at"))
						filterAirportPickLater(getVehicleItems());
					else
						filterPickLater(getVehicleItems());
					detailedView.setVisibility(LinearLayout.INVISIBLE);
					showPickupTimeDialog();
					
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Keeps the kind and name the user picked and starts the address lookup that ends in
	 * saveFavouriteLocation.
	 */
	@Override
	public void onLocationSaved(Dialog dialog, String customFavouriteName, int minCarCount) {

		if(dialogDismissable)
			dialog.dismiss();
		minVehicleCount=minCarCount;
		this.customFavouriteName = customFavouriteName;
			reverseGeocodeLocation(pickupLatitude, pickupLongitude);
	}
	
	@Override
	public void onCancelled2(Dialog dialog) {
		dialog.dismiss();
	}
	/**
	 * A rating from the trip form either opens the reasons form or is sent at once. The reasons
	 * form needs a network and, without one, shows a message and leaves its dialog open.
	 */
	@Override
	public void onFeedbackSubmitted(BookingFeedback feedback, Dialog dialog, String parentFragmentTag) {
		
		final FeedbackFormBuilder feedbackFormBuilder = new FeedbackFormBuilder();

		if (parentFragmentTag.equals(FeedbackDialog.class.getSimpleName())) {

			if (feedbackFormBuilder.shouldAskReasons(feedback, preferences))
				showFeedbackDialog(feedback, feedbackFormBuilder);
			else
				submitBookingFeedback(feedback);//directly submit feedback

		} else if (parentFragmentTag.equals(ReferralFeedbackFragment.class.getSimpleName()))
			if (!ValidationUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.ds_error_submit_no_internet,Toast.LENGTH_LONG).show();
				AppLogger.log("::Feedback cannot be submitted. Please connect to internet.::");
				return;
			} else {
				submitBookingFeedback(feedback);
			}
		if (dialogDismissable && dialog != null)
			dialog.dismiss();
	}

	/**
	 * Shows a sending message and posts the feedback.
	 */
	private void submitBookingFeedback(BookingFeedback feedback){

		Toast.makeText(this, R.string.ds_submit_running, Toast.LENGTH_LONG).show();
		new FeedbackSubmitTask(this, feedback).execute();
	}

	private void showFeedbackDialog(BookingFeedback feedback,
									FeedbackFormBuilder feedbackFormBuilder) {
		
		feedbackFormBuilder
				.buildFeedbackForm(feedback, preferences.getString("customer_name", null),
						feedbackFormBuilder.getFeedbackReasons(preferences))
				.show(getSupportFragmentManager(),ReferralFeedbackFragment.class.getSimpleName());
	}

	/**
	 * Builds a new coupon dialog on each call; its listeners apply or cancel the code, and the
	 * input starts empty.
	 */
	public void onClickVerifyCouponCode(View view) {
		
		waitingDialog = new Dialog(this);
		RelativeLayout layout = (RelativeLayout) View.inflate(this, R.layout.dialog_couponcode_view, null);
		
		final EditText codeInputBox=(EditText) layout.findViewById(R.id.et_coupon_code);
		final ProgressBar applyCodeProgress=(ProgressBar) layout.findViewById(R.id.apply_coupon_progress);
		Button cancelButton=(Button) layout.findViewById(R.id.btn_Cancel_Coupon);
		final Button applyButton=(Button) layout.findViewById(R.id.btn_Apply_Coupon);
		
		waitingDialog.setOnShowListener(new CouponDialogShowListener(MainMapActivity.this, applyButton, codeInputBox, applyCodeProgress, cancelButton));
		waitingDialog.setOnCancelListener(new CouponDialogCancelListener(MainMapActivity.this, codeInputBox));
		waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		waitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setContentView(layout);
		if (!waitingDialog.isShowing()) {
			codeInputBox.setText("");
			waitingDialog.show();
		}
		
	}
	/**
	 * Pick now needs a fare first and then runs SurgeFactorTask; pick later switches to
	 * MODE_AIRPORT and starts bookPickLater; the toggle expands or collapses the panel.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_pick_now:
				bookingType=MODE_CITY;
				perKm=getSelectedFare();
				if(perKm!=null)
				{
					runBackgroundRefresh();
				}
				else
				{
					loadPickNowFare();
					Toast.makeText(MainMapActivity.this, "Please wait while fare are fetched", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_later:
				bookingType=MODE_AIRPORT;
				bookPickLater();
				break;

			case R.id.btn_expandcollapse:
				togglePanel();
				break;
			default:
				break;
		}

	}
	/**
	 * For a linked-category vehicle, starts the linking check when the account is not linked.
	 */
	private void ensureOlaLinked() {
		if (selectedVehicle.isLinkedCategory()) {
			boolean linked = preferences.getBoolean("IS_OLA_LINKED", false);
			if (!linked) {
				linkOlaAccount();
			}
		}
	}
	private void linkOlaAccount() 
	{
		checkOlaUser();

	}


	/**
	 * Only acts while driversAvailable is false, and alternates collapse and expand as tracked by
	 * vehicleHidden.
	 */
	private void togglePanel() {
		if (!driversAvailable) {
			if (vehicleHidden) {
				collapsePanel();
				vehicleHidden = false;
			} else {
				expandPanel();
				vehicleHidden = true;
			}
		}
	}
	/**
	 * Expands while drivers are flagged available; after the flag clears, the detail view comes
	 * back once and panelWasOpen resets.
	 */
	private void updatePanelState() {
		if (driversAvailable && !vehicleHidden) {
			panelWasOpen = true;
			expandPanel();
		} else if (!driversAvailable && !vehicleHidden && panelWasOpen) {
			panelWasOpen = false;
			showVehicleView();
		}
	}
	/**
	 * Sets the map height to the screen height minus 50 dp and 30 px, so 1920 px at density 3
	 * gives 1740, and starts a 50 ms overshooting HeightAnimation on the detail panel with the
	 * screen height.
	 */
	private void expandPanel() {
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int type_item_header_height = displaymetrics.heightPixels;
        //map height leaves room for the panel header
        mapContainerLayout.getLayoutParams().height = type_item_header_height - (pixels + 30);

        HeightAnimation animation = new HeightAnimation(detailPanel, type_item_header_height);
        animation.setDuration(50);
        animation.setInterpolator(new OvershootInterpolator());
        detailPanel.startAnimation(animation);
        expandCollapseButton.setText("+");
	}

	/**
	 * Hides the detail view, sets the map to panelHeight minus 50 dp and animates the panel with
	 * panelHeight, so computePanelHeight must have run first.
	 */
	private void collapsePanel() {
		detailedView.setVisibility(LinearLayout.INVISIBLE);
        //map height has to change
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        mapContainerLayout.getLayoutParams().height = panelHeight - pixels;

        HeightAnimation v2 = new HeightAnimation(detailPanel, panelHeight);
        v2.setDuration(50);
        detailPanel.startAnimation(v2);
        v2.setAnimationListener(new MainMapAnimationEndListener(MainMapActivity.this));

        expandCollapseButton.setText("-");
	}
	
	/**
	 * Stores and returns the screen height minus the measured height of the given view.
	 */
	private int computePanelHeight(View buttonLayout) {
		 DisplayMetrics displaymetrics = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	     int panelheight = displaymetrics.heightPixels;
	     buttonLayout.measure(10, 10);
	     int hbutton = buttonLayout.getMeasuredHeight();
	     panelHeight = panelheight - hbutton;
	     return panelHeight;
	}
    /**
     * Animates the map container to 30 percent of the screen height, converted as dp: 1920 px
     * gives 576, which becomes 1728 px at density 3.
     */
    private void animateMapContainer()
    {
	  DisplayMetrics displaymetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      int containerHeight = displaymetrics.heightPixels;
      containerHeight = containerHeight * 30 / 100;
      int type_item_header_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, containerHeight, getResources().getDisplayMetrics());
	  HeightAnimation animation = new HeightAnimation(mapContainerLayout, type_item_header_height);
	  animation.setDuration(400);
	  getFragmentManager().findFragmentById(R.id.mapview).getView().startAnimation(animation);
    }
	private void setPickLaterEnabled(boolean enabled) {
		pickLaterButton.setEnabled(enabled);
	}
	private void setConfirmEnabled(boolean enabled) {
		confirmButton.setEnabled(enabled);
	}
	/**
	 * Handles a vehicle tap. It selects the vehicle, updates the surcharge banner or loads fares,
	 * redraws the markers for it, logs the change with both ETAs, closes an open fare card and
	 * checks the account link.
	 */
	@Override
	public void onPositionSelected(int position) {
		
		AbstractNearestDriverDetails.Vehicle originalVehicle=selectedVehicle;
		if(vehicleItems.size()>0 && vehicleItems.size()>position)
			selectedVehicle = vehicleItems.get(position).getVehicleType();
		perKm = getSelectedFare();

		// The tapped index becomes the row threshold the fare appliers compare list sizes against.
		minFareCount = position;
		if(perKm!=null)
		{
			if(perKm!=null && perKm.surcharge!=null && Float.parseFloat(perKm.surcharge)>0)
			{
				extraChargeText.setText("Rs."+perKm.surcharge+"/- peak time additional surcharge");
				extraChargeLayout.setVisibility(View.VISIBLE);
			}
			else
				extraChargeLayout.setVisibility(View.GONE);

		}
		else if(isLoading)
			loadPickLaterFare();
		else
			loadPickNowFare();
		refreshAirportState();

		try 
		{
			pendingMarkers.clear();
			googleMap.clear();
		} catch (Exception e)
		{
			Crashlytics.log(e.getLocalizedMessage());
		}
		// The next camera move skips the driver fetch and reuses selectedFavourite instead of
		// looking the address up again.
		isCityReset=false;
		addressResolved=false;
		//redraw the driver markers for the newly selected vehicle
		addDriverMarkersWithDistance(filterDriversByVehicle(nearestDrivers, null),vehicleItems);
		int currentEta=0;
		for (int j = 0; j <vehicleItems.size(); j++) 
		{
			// The ETA of the previously selected vehicle, matched by name.
			if(originalVehicle.getName().equals(vehicleItems.get(j).getVehicleType().getName()))
				currentEta = vehicleItems.get(j).getEtaInMin();
		}
		String city=preferences.getString("CITY", "");
		if(vehicleItems.size()>0 && vehicleItems.size()>position)
		{
			trackCarTypeChange(originalVehicle.getName(),currentEta,selectedVehicle.getName(),vehicleItems.get(position).getEtaInMin(),city);
			if(selectedVehicle.isLinkedCategory())
			{
				analyticsSession.tagEvent("ola_category_click");
			}
		}
		fareRequested = false;
		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
		}
		ensureOlaLinked();
	}

	/**
	 * Pick-later fare URL with the chosen time and date, the customer number and six-decimal
	 * coordinates, plus session parameters.
	 */
	private String requestFares() {
		String city = preferences.getString("CITY", "");
		String URL_VALUE = ApiClient.appendSessionQuery(this, com.talrivio.utils.AppConfig.tertiaryUrl + "/api/consumer-app/fares-new/v3/?trip_type="
				+ "pl" + 
				"&pickup_time=" + pickupTime + "&pickup_date=" + pickupDate + "&booking_type=" + getBookingType() + "&customer_number="
				+ AppPrefs.getUsername(this) + "&pickup_latitude=" + formatCoordinate(pickupLatitude) + "&pickup_longitude="
				+ formatCoordinate(pickupLongitude) + "&city=" + city + "&source=app", true);
		AppLogger.log(URL_VALUE);
		return URL_VALUE;
	}

	/**
	 * Six decimals, so 12.5 gives "12.500000".
	 */
	private String formatCoordinate(double value) {
		return String.format("%.6f", value);
	}

	public void cancel_Booking(View view) {
		showCancelConfirmation();
	}

	/**
	 * Yes and No are handled by their listeners; the message and the No label come from
	 * preferences.
	 */
	public void showCancelConfirmation() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(preferences.getString("CANCEL_POPUP_MSG", "Are you sure you want to abandon this booking?"));
		adb.setPositiveButton("Yes", new CouponClearClickListener(this));
		adb.setNegativeButton(preferences.getString("CANCEL_NO_BTN", "No"), new CancelFareDialogListener(this));
		adb.show();
	}

	private void trackBookingCanceled() {
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		com.talrivio.utils.AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", "Booking Canceled");
		prefsEditor.putString("action", "Pick Now Request Canceled");
		prefsEditor.putString("label", "Yes");
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		localyticsAttributes.put("Cancel Clicked", "Yes");
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * Logs an abandoned booking with whether it was abandoned, whether a car was selected and
	 * whether a time was picked.
	 */
	final void trackBookingAbandoned(boolean booleanValue) {
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", getPickupModeLabel());
		prefsEditor.putString("action", "Booking Abandoned");
		if (booleanValue) {
			prefsEditor.putString("label", "Yes");
			localyticsAttributes.put("abandoned", "Yes");
		} else {
			prefsEditor.putString("label", "No");
			localyticsAttributes.put("abandoned", "No");
		}
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		localyticsAttributes.put("booking type", getPickupModeLabel());
		if (carSelected) {
			localyticsAttributes.put("car selected", "Yes");
		} else {
			localyticsAttributes.put("car selected", "No");
		}
		if (pendingFlag) {
			localyticsAttributes.put("when selected", "Yes");
		} else {
			localyticsAttributes.put("when selected", "No");
		}
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * true makes the button black and clickable, false grey and not clickable.
	 */
	void setButtonEnabled(Button requestButton2, boolean disable) {
		if (disable) {
			requestButton2.setTextColor(getResources().getColor(R.color.black));
		} else {
			requestButton2.setTextColor(getResources().getColor(R.color.gray));
		}
		requestButton2.setClickable(disable);
	}

	/**
	 * Cancels any coupon request still queued under the same tag, so only the latest code gets
	 * answered, then posts the coupon with the booking details.
	 */
	final void applyCoupon(final DialogInterface dialog, final ProgressBar couponProgressBar, final Button okBtn, final String coupon) {
		couponParams = buildCouponParams(coupon);
		ConsumerApp.getInstance().cancelPendingRequests("request_applycoupon_tag");
		ChecksumJsonRequest couponRequest = new ChecksumJsonRequest(this, 1, couponUrl,
				new JSONObject(couponParams), new CouponValidateResponseListener(this, dialog, coupon, couponProgressBar, okBtn),
				new CouponValidateErrorListener(this, okBtn, couponProgressBar));
		ConsumerApp.getInstance().addToRequestQueue(couponRequest, "request_applycoupon_tag");
	}

	/**
	 * Collects the coupon fields from the fare row, the flow and the pickup. perKm must be set,
	 * because an exception stops the filling and returns the map built so far without the session
	 * fields.
	 */
	public Map<String, String> buildCouponParams(String coupon) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			String customerEmail = preferences.getString("customer_email", "").toString();
			String cityString = preferences.getString("CITY", "");

			params.put("coupon_code", coupon);
			params.put("email", customerEmail);
			params.put("source", "android");
			params.put("pickup", String.valueOf(pickupLatitude) + "," + String.valueOf(pickupLongitude));
			params.put("car_type", perKm.car_type);
			params.put("base_fare", perKm.base_fare);
			params.put("booking_type", perKm.booking_type);
			
				// Pick now sends time 0:0. Pick later splits "09:30" into 09 and 30, and sends no
				// time fields when no time is set.
				if (bookingType == MODE_CITY) {
					params.put("pickup_time_hour", "0");
					params.put("pickup_time_minute", "0");
					params.put("trip_type", TripType.PICK_NOW.value());
				} else if (bookingType == MODE_AIRPORT) {
					if (!TextUtils.isEmpty(pickupTime)) {
						String[] timeTokens = pickupTime.split(":");
						params.put("pickup_time_hour", timeTokens[0]);
						params.put("pickup_time_minute", timeTokens[1]);
						params.put("trip_type", TripType.PICK_LATER.value());
					}
				} 
			
			params.put("city", cityString);
			
			
			// Without a picked date, today's date is sent.
			if(TextUtils.isEmpty(pickupDate)){
				params.put("pickup_date", ""+new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
			} else {
				params.put("pickup_date", ""+this.pickupDate);
			}
			
			params.put("booking_mode", "app");
			params.put("user_name", preferences.getString("customer_name", ""));

			params = signParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (com.talrivio.utils.AppConfig.debugLogging) {
			AppLogger.logWithTag("consumerApp",params.toString());
		}
		return params;
	}

	/**
	 * Same conversion as encodeParams.
	 */
	private Map<String, String> signParams(Map<String, String> params) {
		List<NameValuePair> listValue = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			listValue.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		listValue = ApiClient.addSessionParams(this, "", listValue);
		Map<String, String> params1 = new HashMap<String, String>();
		for (NameValuePair item : listValue) {
			params1.put(item.getName(), item.getValue());
		}
		return params1;
	}

	/**
	 * When the surge dialog is already open, only the factor text changes. Otherwise a fare row is
	 * needed, and the new dialog shows the factor, the scaled minimum fare and texts from
	 * preferences, and can't be cancelled.
	 */
	void showSurgeDialog(SurgeFactorResponse surgeFactorResponse, float t, long date_entered) {
		surgeFactor = t;
		if (surchargeDialog != null && surchargeDialog.isShowing()) {
			surchargeTimesText.setText(surgeFactor + " X");
		} else {
			perKm = getSelectedFare();
			if (perKm == null) {
				loadPickNowFare();
				Toast.makeText(MainMapActivity.this, "Please wait while fare are fetched", Toast.LENGTH_SHORT).show();
			} else {
				surchargeDialog = new Dialog(MainMapActivity.this);
				LayoutInflater inflaterValue = LayoutInflater.from(MainMapActivity.this);
				View surgeView = inflaterValue.inflate(R.layout.surcharge_dialog, null);
				surchargeTimesText = (TextView) surgeView.findViewById(R.id.surcharge_times_tv);
				minFareText = (TextView) surgeView.findViewById(R.id.tv_min_fare);
				TextView headerText = (TextView)surgeView.findViewById(R.id.txt_headerText);
				TextView disclaimerText = (TextView) surgeView.findViewById(R.id.txt_disclaimerText);
				TextView minFareTextLabel = (TextView) surgeView.findViewById(R.id.tv_min_fare_label);
				if(perKm.minimum_fare_flag){
					// A factor of 1.5 on a minimum of 100 shows 150 after rounding.
					double modifiedMinimumFare = t * perKm.minimum_fare;
					AppLogger.logWithTag(TAG, "Surge Factor: "+t+", Min Base Fare: "+perKm.minimum_fare+", Modified Minimum Fare: "+modifiedMinimumFare);
					minFareText.setText(getString(R.string.rupee) + Math.round(modifiedMinimumFare));
				} else {
					minFareTextLabel.setVisibility(View.GONE);
					minFareText.setVisibility(View.GONE);
				}
				surchargeTimesText.setText(surgeFactor + " X");
				Button cancelButton = (Button) surgeView.findViewById(R.id.surchage_cancel_btn);
				cancelButton.setOnClickListener(new SurchargeCancelClickListener(this, date_entered));
				Button continueButton = (Button) surgeView.findViewById(R.id.surcharge_continue_btn);
				continueButton.setOnClickListener(new SurchargeContinueClickListener(this, date_entered, surgeFactorResponse ));
				JSONObject jsonValue;
				String surgeResponse = preferences.getString("SURGE_UI_MESSGAE", "");
				// An empty or invalid JSON string keeps the layout's own texts.
				if (surgeResponse != null) {
					try {
						jsonValue = new JSONObject(surgeResponse);
						headerText.setText(jsonValue.getString("HEADER"));
						disclaimerText.setText(jsonValue.getString("DISCLAIMER"));
						continueButton.setText(jsonValue.getString("ACCEPT"));
						cancelButton.setText(jsonValue.getString("CANCEL"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				surchargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				surchargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				surchargeDialog.setContentView(surgeView);
				surchargeDialog.setCancelable(false);
				surchargeDialog.setOnShowListener(new SurchargeTimerStartListener(this, date_entered));
				surchargeDialog.show();
			}
		}
	}

	/**
	 * Logs a main-screen event with no attributes.
	 */
	void trackEvent(String category, String action) {
		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", category);
		prefsEditor.putString("action", action);
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	private void runBackgroundRefresh() {
		new SurgeFactorTask(this).execute(new String[0]);
	}

	/**
	 * Asks the surge-info endpoint about the selected vehicle, city and pickup, with the given
	 * status and entry time.
	 */
	void fetchSurgeInfo(String status, long dateEntered) {
		String surgeInfoUrl = ApiClient.appendSessionQuery(this, com.talrivio.utils.AppConfig.tertiaryUrl
				+ "/api/consumer-app/surge-info/?car_category=" + getSelectedVehicle().getType().toLowerCase()
				+ "&city=" + preferences.getString("CITY", "").toLowerCase() + "&date_entered=" + dateEntered
				+ "&latitude=" + pickupLatitude + "&longitude=" + pickupLongitude + "&status=" + status, true);
		AppLogger.log(surgeInfoUrl);
		QueryChecksumRequest surgeInfoRequest = new QueryChecksumRequest(this, 1, surgeInfoUrl, null,
				new SurgeInfoResponseListener(this), new AuthErrorListener(this), surgeInfoUrl);
		ConsumerApp.getInstance().addToRequestQueue(surgeInfoRequest);
	}

	/**
	 * Posts the surge the user saw, with its demand factor details, to the configured surge URL
	 * with "event" appended.
	 */
	void postSurgeEvent(long dateEntered, SurgeFactorResponse surgeFactorResponse) {
		String surgeEventUrl = preferences.getString("SURGE_URL_VALUE", "") + "event";
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", preferences.getString("CITY", "").toLowerCase());
		params.put("car_category", getSelectedVehicle().getType().toLowerCase());
		params.put("date_entered", String.valueOf(dateEntered));
		params.put("latitude", String.valueOf(pickupLatitude));
		params.put("longitude", String.valueOf(pickupLongitude));
		params.put("demand_factor_value", String.valueOf(surgeFactorResponse.getDemandFactorValue()));
		params.put("demand_factor_type", surgeFactorResponse.getDemandFactorType());
		params.put("demand_factor_applicable", surgeFactorResponse.getDemandFactorApplicable().toString());
		AppLogger.log("SurgeEvent URL--" + surgeEventUrl);
		AppLogger.log("Surge Event params--" + params);
		HeadersChecksumRequest surgeEventRequest = new HeadersChecksumRequest(this, 1, surgeEventUrl, new JSONObject(params),
				new EmptyResponseListener(this), new ErrorLogListener(this), params);
		ConsumerApp.getInstance().addToRequestQueue(surgeEventRequest);
	}

	/**
	 * Books only once the address and the drivers are known. Pick now resets the search state and
	 * starts the timer with the surge factor; pick later sends BookForLaterTask. For logged-in
	 * users the name and email are loaded first, while guests keep values the tasks replace with
	 * defaults.
	 */
	public void startBooking(float t) {
		if (!addressFetched) {
			Toast.makeText(MainMapActivity.this,
					preferences.getString("FETCH_LOC_MSG", "Please wait while we fetch your address"), Toast.LENGTH_SHORT).show();
		} else if(!aiportFlag) {
			Toast.makeText(MainMapActivity.this, "Please wait while we fetch Nearest Driver", Toast.LENGTH_SHORT).show();
		} else {
			if (!preferences.getBoolean("loggedin", false)) {
				if(bookingType==MODE_CITY) {
					autoRefresh = true;
					bookingPending = false;
					bookingStage = 1;
					startSearchTimer(t);
				}else if(bookingType==MODE_AIRPORT) {
					new BookForLaterTask().execute();
				}
			} else {
				customerName = preferences.getString("customer_name", "");
				customerEmail = preferences.getString("customer_email", "");
				if(bookingType==MODE_CITY) {
					autoRefresh = true;
					bookingPending = false;
					bookingStage = 1;
					startSearchTimer(t);
				}else if(bookingType==MODE_AIRPORT) {
					new BookForLaterTask().execute();
				}else if(bookingType==MODE_RENTAL) {
				}
			}
			if (couponCodeText.getText().toString().length() == 0) {
				trackCouponSelected("Not Entered");
			} 
			sendBookingAnalytics();
		}
	}

	private void trackCouponSelected(String option) {
		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", getPickupModeLabel());
		prefsEditor.putString("action", "Coupon Code Selected");
		prefsEditor.putString("label", option);
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		localyticsAttributes.put("booking type", getPickupModeLabel());
		localyticsAttributes.put("code type", option);
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * Runs MapRefreshTask every 10 ms against a bar of 100 steps.
	 */
	public void startProgressTimer() {
		progressValue = 0;
		progressBar.setMax(100);
		progressBar.setProgress(0);
		bookingTimer = new Timer();
		MapRefreshTask timerTask = new MapRefreshTask(this);
		bookingTimer.scheduleAtFixedRate(timerTask, 0, 10);
	}
	
	public void stopProgressTimer() {
		progressValue = 0;
		if (bookingTimer != null) {
			bookingTimer.cancel();
			bookingTimer = null;
		}
	}

	/**
	 * Wraps after 100: at 100 the value resets, so the next step shows 1.
	 */
	public void incrementProgress() {
		if (progressValue == 100) {
			progressValue = 0;
		}
		progressValue++;
		progressBar.setProgress(progressValue);
	}

	/**
	 * Builds the booking dialog views once and keeps them in fields, reusing bookingDialog later;
	 * either way updateBookingDialog resets the texts. Code that touches those view fields needs
	 * this to have run.
	 */
	private Dialog getBookingDialog(boolean showVisibility) {
		Dialog dialog;
		if (bookingDialog == null) {
			dialog = new Dialog(this);

			LayoutInflater inflaterValue = LayoutInflater.from(this);
			View dialogView = inflaterValue.inflate(R.layout.booking_dialog, null);
			messageText = (TextView) dialogView.findViewById(R.id.status_message);
			bottomStatusText = (TextView) dialogView.findViewById(R.id.status_message_bl);
			progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
			cancelBookingButton = (Button) dialogView.findViewById(R.id.btn_cancleBooking);
			bookingCarImage = (ImageView) dialogView.findViewById(R.id.img_bookingCar);
			bookNowText = (TextView) dialogView.findViewById(R.id.tv_booknowtext);
			headerMessageText = (TextView) dialogView.findViewById(R.id.txt_HeaderMsg);
			headerMsgBottomText = (TextView) dialogView.findViewById(R.id.txt_HeaderMsg_bl);
			indicatorLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_indicatercon);
			bottomLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_CenterCon);

			if(getSelectedVehicle() != null) {
				Picasso.with(this).load(getSelectedVehicle().getIconUrl())
				.placeholder(R.drawable.placeholder_vehicle).into(bookingCarImage);
			}

			cancelBookingButton.setOnClickListener(new BookingProceedClickListener(this));

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);

			dialog.getWindow().getAttributes();
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			dialog.setCancelable(false);
		} else {
			dialog = bookingDialog;
		}

		updateBookingDialog(showVisibility);
		return dialog;
	}

	/**
	 * true shows the plain booking text with the cancel button; false shows the progress indicator
	 * with a fade-in and hides the cancel button.
	 */
	private void updateBookingDialog(boolean showVisibility) {
		messageText.setText("Preparing to book");
		bookNowText.setText("Booking a Taxi");
		cancelBookingButton.setText("CANCEL");
		headerMessageText.setVisibility(View.GONE);
		if (showVisibility) {
			indicatorLayout.setVisibility(View.GONE);
			messageText.setVisibility(View.GONE);
			bookNowText.setVisibility(View.VISIBLE);
			cancelBookingButton.setVisibility(View.VISIBLE);
		} else {
			Animation fadeInEnter = AnimationUtils.loadAnimation(this, R.anim.fade_in_enter);
			fadeInEnter.setDuration(400);
			indicatorLayout.setVisibility(View.VISIBLE);
			indicatorLayout.startAnimation(fadeInEnter);
			messageText.setVisibility(View.VISIBLE);
			bookNowText.setVisibility(View.GONE);
			cancelBookingButton.setVisibility(View.GONE);
		}
	}
	

	public void advanceProgress() {
		progressValue++;
		progressBar.setProgress(progressValue);
	}

	/**
	 * Reads the timeout, refresh interval and cancel window in seconds, with defaults 40, 5 and 5.
	 * A new search adds the window, giving 45 s, and shows the dialog; the bar holds 4 steps per
	 * second (180), and the timer ticks every 5 s for 45 s.
	 */
	private void startSearchTimer(float t) {
		int BOOOKING_TIMEOUT = preferences.getInt("search_page_timeout", 40);
		int refreshTime = preferences.getInt("search_page_refresh_time", 5);
		int cancel_TimerByCab = Integer.parseInt(preferences.getString("CANCEL_BOOKING_TIMER_IN_SECS", "5"));
		AppLogger.log("TIMER--" + BOOOKING_TIMEOUT + " refresh--" + refreshTime+"-- cancel_Timer--"+cancel_TimerByCab);

		if (!bookingPending) {
			BOOOKING_TIMEOUT+= cancel_TimerByCab;
			bookingDialog = getBookingDialog(false);
			cancelBookingButton.setVisibility(View.VISIBLE);
			bookingDialog.show();
		} else {
			messageText.setText("Booking a Taxi");
		}

		progressBar.setMax(BOOOKING_TIMEOUT * 4);
		progressBar.setProgress(0);
		bookingTimedOut = false;
		bookingStatusTimer = new BookingStatusTimer(BOOOKING_TIMEOUT * 1000, refreshTime * 1000,
				BOOOKING_TIMEOUT, refreshTime,cancel_TimerByCab, t).start();
	}

	private void trackFavouritePickup(FavouriteItem item) {
		trackBookingEvent(getPickupModeLabel(), "Pickup Address Selected", getSectionLabel(item.fav_type));
	}

	/**
	 * The pickup and drop location attributes get the same label.
	 */
	private void trackBookingEvent(String category, String action, String label) {
		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", category);
		prefsEditor.putString("action", action);
		prefsEditor.putString("label", label);
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		localyticsAttributes.put("booking type", category);
		localyticsAttributes.put("pickup location", label);
		localyticsAttributes.put("drop location", label);
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * Fills the bar and turns the button into OK for a result, or CANCEL otherwise.
	 */
	public void showBookingResult(boolean mail) {
		progressValue = 0;
		progressBar.setProgress(progressBar.getMax());
		stopRefreshTimer();
		if (mail) {
			cancelBookingButton.setText("OK");
			cancelBookingButton.setVisibility(View.VISIBLE);
		} else {
			cancelBookingButton.setText("CANCEL");
			cancelBookingButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logs whether the booking was confirmed, for the current flow label.
	 */
	private void trackBookingConfirmed() {
		com.talrivio.utils.AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", getPickupModeLabel());
		prefsEditor.putString("action", "Booking Confirmed");
		if (bookingConfirmed) {
			prefsEditor.putString("label", "Yes");
		} else {
			prefsEditor.putString("label", "No");
		}
		prefsEditor.putString("screen_name", "Confirmation");
		prefsEditor.commit();
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		localyticsAttributes.put("booking type", getPickupModeLabel());
		if (bookingConfirmed) {
			localyticsAttributes.put("confirmed", "Yes");
		} else {
			localyticsAttributes.put("confirmed", "No");
		}
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * Runs MapPollTask every 250 ms on bookingTimer.
	 */
	public void startRefreshTimer() {
		bookingTimer = new Timer();
		MapPollTask timerTask = new MapPollTask(this);
		bookingTimer.scheduleAtFixedRate(timerTask, 0, 250);
	}

	public void stopRefreshTimer() {
		progressValue = 0;
		if (bookingTimer != null) {
			bookingTimer.cancel();
			bookingTimer = null;
		}
	}

	/**
	 * First run after 1 s, then every 600000 ms, which is 10 minutes.
	 */
	public void startSurgeTimer() {
		refreshTimer = new Timer();
		FareRefreshTask fareRefreshTask = new FareRefreshTask(this);
		refreshTimer.scheduleAtFixedRate(fareRefreshTask, 1000, 600000);
	}

	public void stopSurgeTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

    /**
     * When the menu opens, shows the overlay, refreshes the login header, rebuilds the items and
     * logs a dashboard event.
     */
    private final class DrawerOpenListener implements SlidingMenu.OnOpenedListener {
        @Override
        public void onOpened() {
            slidingMenu.invalidate();
            View transparentLayout = findViewById(R.id.transparent_view);
            transparentLayout.setVisibility(View.VISIBLE);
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
            AppUtils.clearAnalyticsPreferences(MainMapActivity.this);
            prefsEditor.putString("category", "Dashboard");
            prefsEditor.putString("action", "Dashboard Clicked");
            prefsEditor.putString("screen_name", "Main");
            prefsEditor.commit();
            HashMap<String, String> attributes = analyticsTracker
                    .getLocalyticsAttributes();
            attributes.clear();
            analyticsTracker.setLocalyticsAttributes(attributes);
            analyticsTracker.trackAppEvents(MainMapActivity.this);

        }
    }

    /**
     * Posts a pick-later booking on a background thread and shows the outcome in the booking
     * dialog.
     */
    class BookForLaterTask extends AsyncTask<Void, Void, String> {
        private String couponCode;


        @Override
        protected String doInBackground(Void... params) {
            String postResponse;
            try {

               ApiClient httpClient = new ApiClient(MainMapActivity.this);

                String apiUrl = AppConfig.secondaryUrl
                        + "/api/consumer-app/book-for-later/";
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("source", "android"));
                postParams.add(new BasicNameValuePair("direction", airportDirection));
                postParams.add(new BasicNameValuePair("city", preferences.getString("CITY", "")));
                // Guests are sent as "Guest" with a placeholder email.
                if (customerName.length() == 0 || customerName.equals("")) {
                    postParams.add(new BasicNameValuePair("customer_name", "Guest"));
                } else {
                    postParams.add(new BasicNameValuePair("customer_name", customerName));
                }
                if (customerEmail.length() == 0 || customerEmail.equals("")) {
                    postParams.add(new BasicNameValuePair("customer_email", "no.email@example.com"));
                } else {
                    postParams.add(new BasicNameValuePair("customer_email", customerEmail));
                }
                // A coupon is sent only when one was applied and coupons are enabled in
                // preferences.
                if (couponEnabled
                        && preferences.getBoolean("SHOW_COUPON", false)) {
                    postParams.add(new BasicNameValuePair("coupon_code",
                            couponCode));
                }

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
                if (perKm.surcharge != null) {
                    postParams.add(new BasicNameValuePair("surcharge", perKm.surcharge));

                }
                preferences.getBoolean("loggedin", false);

                // Sends the device id from TelephonyManager.
                TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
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


        /**
         * Shows the booking dialog and progress, and captures the coupon text before the
         * background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bookingDialog = getBookingDialog(false);
            indicatorLayout.setVisibility(View.VISIBLE);
            startProgressTimer();
            bookingDialog.show();
            cancelBookingButton.setVisibility(View.GONE);
            messageText.setText("Booking a Taxi");
            headerMessageText.setVisibility(View.GONE);
            couponCode = couponCodeText.getText().toString();
            waitingForConfirmation = true;

        }

        /**
         * A null response or an error status closes the dialog and shows the timeout dialog.
         * Success ends the pick-later mode, stores the booking and tracking details, and shows
         * either the trip number with the success message or the server's status message. The
         * pickup is saved in every case.
         */
        @Override
        protected void onPostExecute(String postResponse) {
            super.onPostExecute(postResponse);
            stopProgressTimer();
            try {

                if (postResponse == null) {
                    bookingDialog.dismiss();
                    waitingForConfirmation = false;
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
                        statusMessage = responseData.getString("status_message");
                        bookingConfirmed = responseData.getBoolean("booking_confirmed");
                        // From here on, waitingForConfirmation holds the server's "wait" flag
                        // rather than the value set in onPreExecute.
                        waitingForConfirmation = responseData.getBoolean("wait");
                        // For example, a trip_count of 4 gives trip number 5, which is later shown
                        // as "TRIP#5".
                        tripNumber = responseData.getInt("trip_count") + 1;
                        prefsEditor.putString("guest_pickup_area", currentAddress);
                        prefsEditor.putString("guest_phone", customerPhone);
                        prefsEditor.putString("track_customer_number", customerPhone);

                        prefsEditor.putString("track_customer_name", customerName);
                        prefsEditor.putString("track_customer_email", customerEmail);
                        prefsEditor.apply();
                        trackBookingConfirmed();
                        if (bookingConfirmed) {
                            headerMessageText.setVisibility(View.GONE);
                            headerMsgBottomText.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            bottomParam.addRule(RelativeLayout.ABOVE, R.id.txt_HeaderMsg_bl);
                            bottomLayout.setLayoutParams(bottomParam);
                            headerMsgBottomText.setText("TRIP#" + tripNumber);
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
                            new com.talrivio.consumer.driverscore.AppPreferences().addGuestBooking(bookingId);
                            couponCodeText.setText(R.string.have_coupon_code);
                            couponEnabled = false;
                        } else {
                            headerMessageText.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                            bottomParam.addRule(RelativeLayout.ABOVE, R.id.txt_HeaderMsg_bl);
                            bottomLayout.setLayoutParams(bottomParam);
                            headerMsgBottomText.setVisibility(View.VISIBLE);
                            headerMsgBottomText.setText(preferences.getString("PICK_LATER_FAILURE_HEADER", "Hold on..."));
                            progressBar.setProgress(0);
                            bottomStatusText.setVisibility(View.VISIBLE);
                            bottomStatusText.setText(statusMessage);
                            cancelBookingButton.setText("OK");
                            cancelBookingButton.setVisibility(View.VISIBLE);
                        }


                    } else {
                        bookingDialog.dismiss();
                        JSONObject errorData = json
                                .getJSONObject("error_desc");
                        errorData.getJSONArray("pickup_time");
                        waitingForConfirmation = false;
                        AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);

                    }


                }
            } catch (Exception ex) {
                AppLogger.logError(ex.getMessage());

            } finally {
                savePickupLocation();
            }
        }


    }

      /**
       * Posts a pick-now booking with the surge factor, then shows failure or hands over to status
       * polling.
       */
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
            couponCode = couponCodeText.getText().toString();
            // The ETA shown for the selected vehicle goes to the server as eta_from_app.
            etaMinutes = vehicleSelectionView.getSelectedItem().getEtaInMin();
            airportLayout.setClickable(false);
            airportInfoLayout.setVisibility(View.GONE);
            waitingForConfirmation = true;
        }

        @Override
        protected String doInBackground(Float... surgeFactor) {

            String postResponse;
            try {
                // With no argument the factor is 0.
                float surgeFactorValue = (surgeFactor != null && surgeFactor.length > 0) ? surgeFactor[0] : 0;

                ApiClient httpClient = new ApiClient(MainMapActivity.this);

                String apiUrl = AppConfig.secondaryUrl+ "/api/consumer-app/book-now/";

                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                postParams.add(new BasicNameValuePair("city", preferences.getString("CITY", "")));
                postParams.add(new BasicNameValuePair("direction", airportDirection));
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
                // A surge factor is sent only when above 1 and surge is enabled, so bookings at
                // 1.0 send none.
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

        /**
         * A null response shows the timeout dialog, and a non-success status returns with nothing
         * shown. On success the booking is saved; when the server does not ask to wait, the
         * failure text is shown and the timer is finished, otherwise polling takes over.
         */
        @Override
        protected void onPostExecute(String postResponse) {
            super.onPostExecute(postResponse);
            try {
                if (postResponse == null) {
                    waitingForConfirmation = false;
                    AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
                } else {
                    JSONObject json = new JSONObject(postResponse);
                    if (!json.getString("status").equals("success")) {
                        return;
                    }

                    JSONObject responseData = json.getJSONObject("response_data");
                    bookingId = responseData.getString("booking_id");
                    bookingConfirmed = responseData
                            .getBoolean("booking_confirmed");
                    statusMessage = responseData.getString("status_message");
                    // waitingForConfirmation now holds the server's "wait" flag. When it is false,
                    // the failure UI is shown below; when it is true, auto refresh is turned off.
                    waitingForConfirmation = responseData.getBoolean("wait");
                    prefsEditor.putString("booking_id", bookingId);
                    prefsEditor.putString("booking_confirmed", bookingId);
                    prefsEditor.putString("status_message", statusMessage);
                    prefsEditor.putBoolean("wait", waitingForConfirmation);
                    prefsEditor.putString("guest_pickup_area", currentAddress);
                    prefsEditor.putString("guest_phone", customerPhone);
                    prefsEditor.putString("track_customer_number",  customerPhone);
                    prefsEditor.putString("track_customer_name", customerName);
                    prefsEditor.putString("track_customer_email", customerEmail);
                    prefsEditor.commit();
                    AppLogger.log("consumerApp",
                            "_________Booking Id___________" + bookingId);

                    if (!waitingForConfirmation) {
                        headerMessageText.setText(preferences.getString(
                                "PICK_NOW_FAILURE_HEADER",
                                "Sorry..."));
                        headerMessageText.setVisibility(View.VISIBLE);
                        String pickNowFailureMsg = preferences.getString(
                                "PICK_NOW_FAILURE_MSG",
                                "Your Trip Could not be confirmed");
                        messageText.setText(pickNowFailureMsg);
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
                // Runs even after the early return.
                savePickupLocation();
            }
        }


    }

	/**
	 * Task for getting the pickup address from the distance matrix service
	 */
	class FareFetchTask extends AsyncTask<Void, Void, String> {
		long startTime = 0l;

		@Override
		protected String doInBackground(Void... params) {
			return fetchDistanceMatrixAddress(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyDistanceMatrixAddress(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppLogger.log("GoogleMapAddressAsync cancelled");
		}

		/**
		 * Shows the loading text while the address is looked up.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			fareText2.setText(preferences.getString("GETTING_PICKUP_LOCATION",
					"Getting pickup location"));
			favouriteButton.setSelected(false);

			startTime = System.currentTimeMillis();
		}

		/**
		 * Reads the distance-matrix response with 60 s timeouts; null on failure or when there is
		 * no body.
		 */
		protected String fetchDistanceMatrixAddress(Void... params) {
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);
				String versionName = getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionName;

				// Destination is a point slightly away from the pickup so the service returns the origin address
				double destLatitude = pickupLatitude + 0.1;
				double destLongitude = pickupLongitude + 0.1;
				String url = AppConfig.mapsApiUrl + "/maps/api/distancematrix/json?origins=" + pickupLatitude
						+ "," + pickupLongitude + "&destinations=" + destLatitude + "," + destLongitude + "&sensor=false";
				if (AppConfig.loggingEnabled) {
					AppLogger.debug("consumerApp", "" + url);
				}
				HttpEntity entity = client.execute(new HttpGet(url)).getEntity();
				if (entity != null) {
					InputStream content = entity.getContent();
					String response = AppUtils.readStream(content);
					content.close();
					if (AppConfig.loggingEnabled) {
						AppLogger.debug("consumerApp", "distance matrix:" + response);
					}
					return response;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Uses the first origin address as the pickup address, shows it or a nearby favourite's
		 * title, and adjusts the airport choice. addressFetched turns true once the response
		 * parses, even when its status is not OK, and the finally block always marks the address
		 * resolved and, for positive coordinates, shows the strip and updates the city.
		 */
		protected void applyDistanceMatrixAddress(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equals("OK")) {
					JSONArray originAddresses = json.getJSONArray("origin_addresses");
					if (originAddresses.length() > 0) {
						String address = originAddresses.getString(0);
						address.split(",");
						originAddress = originAddresses.getString(0);
						currentAddress = originAddress;
						emptyString = originAddress;

						FavouriteItem fItem = new FavouriteItem();
						fItem.address = address;
						fItem.title = address;
						fItem.latitude = pickupLatitude;
						fItem.longitude = pickupLongitude;
						selectedFavourite = fItem;
						fareText2.setText(fItem.title);
						favouriteButton.setSelected(false);

						if (fItem.title.contains("Airport")) {
							if (isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
								setBookingPanelVisible(false);
								hideVehicleView();
							}
						} else if (!isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
							setBookingPanelVisible(true);
							hideVehicleView();
						}

						// A saved favourite within the radius takes over the title.
						selectedFavourite = findNearbyFavourite();
						if (selectedFavourite != null) {
							if (selectedFavourite.favIconType != null) {
								favouriteButton.setSelected(true);
							}
							fareText2.setText(selectedFavourite.title);
							if (selectedFavourite.title.contains("Airport")) {
								if (isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
									setBookingPanelVisible(false);
									hideVehicleView();
								}
							} else if (!isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
								setBookingPanelVisible(true);
								hideVehicleView();
							}
							originAddress = originAddresses.getString(0);
							currentAddress = originAddress;
							emptyString = originAddress;
						} else {
							favouriteButton.setSelected(false);
						}
						savePickupLocation();
					}
					favouriteButton.setClickable(true);
				}
				addressFetched = true;
				getLastKnownLocation();
			} catch (Exception ex) {
				AppLogger.log(ex.getMessage());
				return;
			} finally {
				addressResolved = true;
				if (pickupLatitude > 0 && pickupLongitude > 0) {
					Point point = new Point(pickupLatitude, pickupLongitude);
					setVehicleViewVisible(true);
					String searchedName = AppUtils.getCityForPoint(
							getApplicationContext(), point);
					saveCityFromResult(searchedName);
					Location location = new Location("");
					location.setLatitude(pickupLatitude);
					location.setLongitude(pickupLongitude);
					analyticsTracker.setLastLocation(location);
				}
			}
		}
	}

	/**
	 * Task for getting reverse geocode address of the pickup point
	 */
	private class FareDetailsTask extends AsyncTask<Void, Void, String> {
		long startTime = 0l;

		@Override
		protected String doInBackground(Void... params) {
			return reverseGeocode(params);
		}

		@Override
		protected void onPostExecute(String result) {
			applyGeocodedAddress(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppLogger.log("GetGeocoderAddressTask cancelled");
		}

		/**
		 * addressFetched stays false and the favourite button unclickable until an address is
		 * applied.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			addressFetched = false;

			fareText2.setText(preferences.getString("GETTING_PICKUP_LOCATION",
					"Getting pickup location"));
			favouriteButton.setSelected(false);

			startTime = System.currentTimeMillis();

            favouriteButton.setClickable(false);
		}

		/**
		 * Method used to get geocoder address
		 * 
		 * @return
		 */
		protected String reverseGeocode(Void... params) {

			String address = null;
			Geocoder geocoder = new Geocoder(MainMapActivity.this,
					Locale.getDefault());
			List<Address> addresses;
			try {
				addresses = geocoder.getFromLocation(
						pickupLatitude, pickupLongitude, 1);
				AppLogger.log("geocoder addr: " + addresses);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			if (addresses != null && addresses.size() > 0) {

				Address addr = addresses.get(0);

				// Joins the first address line, the locality and the country; a missing locality
				// leaves an empty middle part, so "12 Main St", no locality and country X give "12
				// Main St, , X".
				address = String.format("%s, %s, %s",

						// If there's a street address, add it

						addr.getMaxAddressLineIndex() >= 0 ? addr
								.getAddressLine(0) : "",

						// Locality is usually a city

						addr.getLocality() != null ? addr.getLocality() : "",

						// The country of the address

						addr.getCountryName());

				// Success resets the retry count.
				geocoderRetries = 0;
				AppLogger.log("geocoder addr: " + address);

			}

			return address;
		}

		/**
		 * Event fire on completion of Geocoder task. If the address is null the
		 * geocoder task is retried up to five times, after that the distance
		 * matrix lookup is used to get the address
		 * 
		 * @param address
		 */
		protected void applyGeocodedAddress(String address) {

			if (address == null) {

				AppLogger.log("Retry geocoder");

				// Starting from 0, failures 1 to 5 retry the Geocoder and the sixth switches to
				// the distance-matrix task.
				geocoderRetries++;
				if (geocoderRetries <= 5) {
					TaskExecutor.executeOnThreadPool(new FareDetailsTask(),
							(Void[]) null);
				} else {

					geocoderRetries = 0;

					fallbackGeocodeTask = new FareFetchTask();
					TaskExecutor.executeOnThreadPool(fallbackGeocodeTask, (Void[]) null);

				}
			} else {

				String[] parts = address.split(",");

				// An address without a comma is still shown, but the distance-matrix lookup runs
				// as well.
				if (parts.length > 1) {
                    favouriteButton.setClickable(true);
				} else {
					geocoderRetries = 0;

					fallbackGeocodeTask = new FareFetchTask();
					TaskExecutor.executeOnThreadPool(fallbackGeocodeTask, (Void[]) null);

				}

				originAddress = address;
				currentAddress = originAddress;
				emptyString = originAddress;

				FavouriteItem fItem = new FavouriteItem();
				fItem.address = address;
				fItem.title = address;
				fItem.latitude = pickupLatitude;
				fItem.longitude = pickupLongitude;
                fareText2.setText(fItem.title);
                favouriteButton.setSelected(false);

                // An airport address sets the airport type and any other sets "P2P"; either way
                // fares are loaded when no row matches.
                if (fItem.title.contains("Airport")) {
                    if (isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {

                        setBookingPanelVisible(false);
                        hideVehicleView();
                    }
                    bookingType2 = "at";
                    perKm = getSelectedFare();
                    if (perKm == null) {
                        if (bookingType == MODE_CITY) {
                            loadPickNowFare();
                        }else
                            loadPickLaterFare();
                    }

                }else {

                    if (!isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
                        setBookingPanelVisible(true);
                        hideVehicleView();

                    }
                    bookingType2 = "P2P";
                    perKm = getSelectedFare();
                    if (perKm == null) {
                        if (bookingType == MODE_CITY) {
                            loadPickNowFare();
                        }else
                            loadPickLaterFare();
                    }

                }

                selectedFavourite = fItem;
                addressFetched = true;
				AppLogger.log("Address:" + originAddress);
				savePickupLocation();

				setVehicleViewVisible(true);

				selectedFavourite = findNearbyFavourite();
				if (selectedFavourite != null) {
					if (selectedFavourite.favIconType != null) {
						favouriteButton.setSelected(true);
					}
					AppLogger.error(TAG, "Favorite item title: "+selectedFavourite.getTitle());
					if (!TextUtils.isEmpty(selectedFavourite.getTitle())) {
						fareText2.setText(selectedFavourite.getTitle());
					}else
						fareText2.setText(selectedFavourite.getAddress());

                    if (selectedFavourite.title.contains("Airport")) {
                        if (isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {

                            setBookingPanelVisible(false);
                            hideVehicleView();
                        }
                    } else {

                        if (!isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
                            setBookingPanelVisible(true);
                            hideVehicleView();

                        }

                    }
					originAddress = address;
					currentAddress = originAddress;
					emptyString = originAddress;

				} else
					favouriteButton.setSelected(false);

				if (pickupLatitude > 0 && pickupLongitude > 0) {
					Point point = new Point(pickupLatitude, pickupLongitude);

					String searchedName = AppUtils.getCityForPoint(
							getApplicationContext(), point);
					saveCityFromResult(searchedName);
                    Location location = new Location("");
                    location.setLatitude(pickupLatitude);
                    location.setLongitude(pickupLongitude);

                    analyticsTracker.setLastLocation(location);
                }
			}

		}
	}
	/**
	 * Task for fetching user profile details
	 */
	class ProfileDetailsTask extends AsyncTask<Void, Void, String> {

		Dialog dialog;
		String url = "";

		@Override
		protected String doInBackground(Void... params) {
			return fetchProfileDetails(params);
		}

		@Override
		protected void onPostExecute(final String response) {
			handleProfileResponse(response);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressHud.createProgressDialog(MainMapActivity.this,
					"", true, false, MainMapActivity.this);
			ProgressHud.setMessage(preferences.getString(
					"LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
		}

		/**
		 * Fetches the profile. On success the handler stores travelled hours, the referral link
		 * and the code, then shares the referral.
		 */
		protected String fetchProfileDetails(Void... params) {
			String response = null;
			try {
				String fullUrl = AppConfig.secondaryUrl + "/api/consumer-app/profile-details/";

				ApiClient apiClient = new ApiClient(MainMapActivity.this);
				response = apiClient.get(fullUrl, false, false, "", "");

			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return response;
		}

		/**
		 * A "null" time_traveled string is stored as empty, which shareReferral reads as 0 hours.
		 */
		protected void handleProfileResponse(String response) {
			super.onPostExecute(response);
			try {
				if (response == null) {
                    dialog.dismiss();
                    AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);

				} else {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");

					if (status.equalsIgnoreCase("success")) {

						JSONObject responseData = json
								.getJSONObject("response_data");
                        String timeTraveled = responseData
								.getString("time_traveled");
                        if (timeTraveled.equalsIgnoreCase("null")) {
                            prefsEditor.putString("travelled_hours", "");
                        }else
                            prefsEditor.putString("travelled_hours", timeTraveled);
                        String referralUrl = responseData
								.getString("referral_url");
                        prefsEditor.putString("referral_url", referralUrl);

                        String referralCode = responseData
								.getString("referral_code");
                        prefsEditor.putString("new_referral_code",
                                referralCode);
                        prefsEditor.commit();

						shareReferral();

					} else {
                        if(dialogDismissable)
                            dialog.dismiss();
						AppUtils.showDialogWithTitle(
								MainMapActivity.this,
								"Something went wrong...Please try again!",
								"Example Cabs");
					}

				}

			} catch (Exception ex) {
				AppUtils.showToast(MainMapActivity.this, "Something went wrong...Please try again!", "");


			}
			finally {
                if(dialogDismissable)
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
			}

		}

	}

	/**
	 * Handles a tap in the search list.
	 */
	private final class FavouriteItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            hideKeyboard();
            FavouriteItem selectedItem = (FavouriteItem) parent
					.getItemAtPosition(position);

			trackSearchClick(selectedItem);
			trackFavouritePickup(selectedItem);

            // Section headers are not selectable
            if(selectedItem.title == null || (!selectedItem.title.equalsIgnoreCase("RECENT")) && (!selectedItem.title.equalsIgnoreCase("POPULAR")) && (!selectedItem.title.equalsIgnoreCase("FAVOURITES"))) {

                // Search results with positive coordinates are checked against the service area
                // here; those without coordinates, such as autocomplete predictions, are geocoded
                // by their description first.
                if (selectedItem.fav_type == SECTION_AUTOCOMPLETE) {
                    if (selectedItem.latitude > 0 && selectedItem.longitude > 0) {
                        Point point = new Point(selectedItem.latitude, selectedItem.longitude);


                        String service = AppUtils.getCityForPoint(MainMapActivity.this, point);
                        String[] outsideCityEnabled = service.split(",");
                        Boolean cityWise = Boolean.valueOf(outsideCityEnabled[1]);

                        if (cityWise) {
                            addressResolved = false;
                            selectedFavourite = selectedItem;
                            applyCityResult(service, selectedItem);

                            searchField.setText("");
                            airportName = "";
                            fareReady = false;
                            moveCamera(selectedItem.latitude, selectedItem.longitude, true);
                            setSearchMode(false);
                        } else
                            showServiceAreaDialog();
                    } else {
                        fareReady = false;
                        fetchFavouriteFares(selectedItem);
                    }

                } else {
                    // Recent, favourite and popular items move the camera directly, and
                    // addressResolved false makes the camera change use this item.
                    addressResolved = false;
                    selectedFavourite = selectedItem;
                    fareReady = false;
                    moveCamera(selectedItem.latitude,
                            selectedItem.longitude, true);
                    savePickupLocation();
                    setSearchMode(false);

                }
            }
		}
	}


    /**
     * Looks up a place by its id with the place details service; AddressGeocodeTask starts it when
     * geocoding the text finds nothing.
     */
    class CityLookupHelper extends AsyncTask<Void, Void, String> {

        FavouriteItem item;
        Dialog progressDialog;

        public CityLookupHelper(FavouriteItem item) {
            this.item = item;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = com.talrivio.utils.ProgressHud.createProgressDialog(MainMapActivity.this, "", true, false, MainMapActivity.this);
            com.talrivio.utils.ProgressHud.setMessage("Please wait...");

        }

        @Override
        protected String doInBackground(Void... voids) {

            String response;
            try {

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is
                // established.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient client;
                client = new DefaultHttpClient(httpParameters);

                String versionName = null;
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                StringBuilder url = new StringBuilder();
                url.append(AppConfig.mapsApiUrl + "/maps/api/place/details/json");
                url.append("?placeid=").append(item.placeId);
                url.append("&key=" + AppConfig.gcmProjectId);


                if (AppConfig.debugLogging) {
                    // Log the request without the API key
                    com.talrivio.consumer.driverscore.AppLogger.log("url: " + url.substring(0, url.indexOf("&key=")));
                }

                HttpGet get = new HttpGet(url.toString());
                HttpResponse r;
                r = client.execute(get);
                HttpEntity e = r.getEntity();

                if (e != null) {
                    InputStream is = e.getContent();
                    response = com.talrivio.utils.AppUtils.readStream(is);
                    is.close();
                    if (AppConfig.debugLogging) {
                        com.talrivio.consumer.driverscore.AppLogger.d("consumerApp", "" + response);
                    }

                    return response;
                }
            } catch (Exception e) {

                com.talrivio.consumer.driverscore.AppLogger.log(e.getMessage());
            }
            return null;

        }

        /**
         * Closes the loader and, for a location inside the service area, makes it the pickup,
         * closes the search and moves the camera.
         */
        @Override
        protected void onPostExecute(String result) {

            double lat = 0.0;
            double lng = 0.0;
            super.onPostExecute(result);

            try {

                if (result == null) {
                    progressDialog.dismiss();
                    com.talrivio.utils.AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
                    return;
                }

                JSONObject object = new JSONObject(result);
                if (!object.getString("status").equalsIgnoreCase("ok")) {
                    com.talrivio.utils.AppUtils.showToast(MainMapActivity.this, "Address not found", "");
                    return;
                }

                JSONObject resultObj = object.getJSONObject("result");
                JSONObject geometryObj = resultObj.getJSONObject("geometry");
                JSONObject locationObj = geometryObj.getJSONObject("location");

                lat = locationObj.getDouble("lat");
                lng = locationObj.getDouble("lng");

                if (dialogDismissable) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (dialogDismissable) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }


                Point point = new Point(lat, lng);
                String response = com.talrivio.utils.AppUtils.getCityForPoint(MainMapActivity.this, point);
                String[] responseArr = response.split(",");
                Boolean areaOk = Boolean.valueOf(responseArr[1]);

                if (areaOk) {
                    FavouriteItem item = new FavouriteItem();
                    item.title = this.item.address;
                    item.address = this.item.address;
                    item.latitude = lat;
                    item.longitude = lng;
                    addressResolved = false;
                    selectedFavourite = item;
                    applyCityResult(response, item);
                    detailPanel.setVisibility(View.VISIBLE);
                    couponCodeLayout.setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.stub_search_location)).setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    isPickupOutOfArea = false;
                    searchField.setText("");
                    airportName = "";
                    moveCamera(lat, lng, false);
                }
            }
        }

    }

    /**
     * Geocodes the address of a picked prediction; with zero results it tries again by place id
     * through CityLookupHelper.
     */
    class AddressGeocodeTask extends AsyncTask<Void, Void, String> {

        String address;
        FavouriteItem favourite;
        String resolvedAddress;
        double latitude;
        double longitude;
        Dialog progressDialog;

        public AddressGeocodeTask(FavouriteItem favourite) {
            this.address = favourite.address;
            this.favourite = favourite;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = com.talrivio.utils.ProgressHud.createProgressDialog(MainMapActivity.this, "Please Wait...", true, false, MainMapActivity.this);
            com.talrivio.utils.ProgressHud.setMessage(preferences.getString("LOADER_MSG_AUTOCOMPLETE",
                    "the bits are flowing slowly today"));
        }

        @Override
        protected String doInBackground(Void... params) {
            String response;
            try {

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is
                // established.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                String s = address;

                HttpClient client;
                client = new DefaultHttpClient(httpParameters);
                String url = AppConfig.mapsApiUrl + "/maps/api/geocode/json?address=" + URLEncoder.encode(s, "UTF-8") + "&sensor=true";
                com.talrivio.consumer.driverscore.AppLogger.log("getting location url:" + url);
                HttpGet get = new HttpGet(url);
                HttpResponse r;
                r = client.execute(get);
                HttpEntity e = r.getEntity();

                if (e != null) {
                    InputStream is = e.getContent();
                    response = com.talrivio.utils.AppUtils.readStream(is);
                    is.close();

                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only the first result is used. In the finally block a location inside the service area
         * becomes the pickup and closes the search, and one outside shows the service area dialog.
         */
        @Override
        protected void onPostExecute(String result) {

            JSONArray resultsArray = null;

            super.onPostExecute(result);

            try {
                if (dialogDismissable) {
                    progressDialog.dismiss();
                }

                if (result == null) {
                    com.talrivio.utils.AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
                    return;
                }

                JSONObject object = new JSONObject(result);

                if (!object.getString("status").equalsIgnoreCase("ok")) {

                    if (object.getString("status").equalsIgnoreCase("ZERO_RESULTS")) {

                        //Try find Place Name
                        geocodeTask = new CityLookupHelper(favourite);
                        com.talrivio.utils.TaskExecutor.executeOnThreadPool(geocodeTask, (Void[]) null);

                        trackCategoryEvent("Getting location", "Address Not Found", address);

                        resultsArray = null;
                    } else {
                        com.talrivio.utils.AppUtils.showToast(MainMapActivity.this, "Something went wrong...Please try again!", "");

                    }
                    return;
                }

                resultsArray = object.getJSONArray("results");
                int checkLength = 1;

                if (resultsArray == null || resultsArray.length() <= 0) {
                    return;
                }

                // Take the location of the first result
                for (int i = 0; i < checkLength; i++) {

                    JSONObject obj = resultsArray.getJSONObject(i);
                    if (obj.has("geometry")) {
                        JSONObject geometryObject = obj.getJSONObject("geometry");
                        JSONObject locationObject = geometryObject.getJSONObject("location");
                        latitude = locationObject.getDouble("lat");
                        longitude = locationObject.getDouble("lng");

                        com.talrivio.consumer.driverscore.AppLogger.log("Lat: " + latitude + " lng:" + longitude);
                        resolvedAddress = address;
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                if (dialogDismissable) {
                    if (progressDialog != null & progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }

                if (resultsArray != null && resultsArray.length() > 0) {
                    Point point = new Point(latitude, longitude);
                    String response = com.talrivio.utils.AppUtils.getCityForPoint(MainMapActivity.this, point);
                    String[] responseArr = response.split(",");
                    Boolean areaOk = Boolean.valueOf(responseArr[1]);

                    if (areaOk) {
                        FavouriteItem item = new FavouriteItem();
                        item.address = this.address;
                        item.title = this.address;
                        item.latitude = latitude;
                        item.longitude = longitude;
                        addressResolved = false;
                        selectedFavourite = item;
                        applyCityResult(response, item);
                        searchField.setText("");
                        airportName = "";
                        moveCamera(latitude, longitude, true);
                        setSearchMode(false);
                    } else {
                        showServiceAreaDialog();
                    }
                }
            }

        }

    }

	/**
	 * Backend place search, used when the maps place service reports a quota or denial status.
	 */
	class FeaturedSearchTask extends AsyncTask<Void, Void, String> {

		long startTime = System.currentTimeMillis();

		String searchQuery;

		public FeaturedSearchTask(String url) {

			searchQuery = url;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dotsProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			try {
				ApiClient apiClient = new ApiClient(MainMapActivity.this);

				String city = preferences.getString("CITY", "");

				result = apiClient
						.get(AppConfig.primaryUrl + "/featured-list/search/?latitude=" + pickupLatitude + "&longitude=" + pickupLongitude +"&city=" + city +
								"&search_param=" +searchQuery, true, false, "", "");

			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		/**
		 * Customer favourites keep their id, landmark and address; other results become popular
		 * items whose address and landmark are the locality. A null result ends in the catch.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dotsProgressBar.setVisibility(View.GONE);

			try {
				if (!result.equalsIgnoreCase("null")) {

					if (AppConfig.debugLogging) {
						AppLogger.log("result: " + result);
					}
					JSONObject jsonObject = new JSONObject(result);

					String message = jsonObject.getString("status");
					if (message.equalsIgnoreCase("success")) {
						JSONObject responseData = jsonObject.getJSONObject("response_data");
						String success = responseData.getString("message");

						if (success.equalsIgnoreCase("Success")) {
							JSONArray response = responseData
									.getJSONArray("response");
							if (response.length() > 0) {
								favouriteListView.setAdapter(null);
								favouriteItems.clear();
							}

							for (int i = 0; i < response.length(); i++) {
								JSONObject item = response.getJSONObject(i);
								FavouriteItem favouriteItem = new FavouriteItem();
								favouriteItem.city = item.getString("city");
								favouriteItem.title = item.getString("name");
								favouriteItem.locality = item
										.getString("locality");
								favouriteItem.longitude = item
										.getDouble("longitude");
								favouriteItem.latitude = item
										.getDouble("latitude");
								favouriteItem.type = item.getString("type");
								if (favouriteItem.type
										.contains("customer_favorite")) {
									favouriteItem.favorite_id = item
											.getInt("favorite_id");
									favouriteItem.landmark = item
											.getString("landmark");
									favouriteItem.address = item
											.getString("address");
									favouriteItem.fav_type = customerFavType;
									favouriteItem.list_item_type = 2;

								} else {
									favouriteItem.address = favouriteItem.landmark = favouriteItem.locality;
									favouriteItem.fav_type = SECTION_POPULAR;
									favouriteItem.list_item_type = 2;
									favouriteItem.type = item.getString("type");
								}
								favouriteItems.add(favouriteItem);
							}
							adapterFavourites.clear();
							adapterFavourites.addAll(favouriteItems);
							FavouriteAdapter adapter = new FavouriteAdapter(
									MainMapActivity.this,
									adapterFavourites);
							favouriteListView.setAdapter(adapter);

						}
					} else {
						AppUtils.showToast(
								MainMapActivity.this, "Something went wrong..."
										+ "Please try again!", "");
					}
				} else {
					AppUtils.showToast(MainMapActivity.this, "Something went wrong..."
							+ "Please try again", "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Renders search and favourite rows styled by fav_type; recycled rows get their icon, text and
	 * background set again.
	 */
	private class FavouriteAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<FavouriteItem> items;

		@Override
		public Object getItem(int position) {
			return getFavouriteItem(position);
		}
		public FavouriteAdapter(Context context,
				ArrayList<FavouriteItem> items) {

			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

				convertView = mInflater.inflate(
						R.layout.fav_item, null);
			}

			TextView title = (TextView) convertView
					.findViewById(R.id.item_title);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_item);

			if (getFavouriteItem(position) != null) {
				FavouriteItem item = getFavouriteItem(position);
				if (item.fav_type == SECTION_AUTOCOMPLETE) {
					title.setText(item.title);
					imageView.setVisibility(View.GONE);
					title.setTextSize(14);
					title.setTypeface(null, Typeface.NORMAL);
					convertView
							.setBackgroundResource(R.drawable.default_button_selector);
					title.setGravity(Gravity.LEFT);

				} else if (item.fav_type == recentType) {
					imageView.setVisibility(View.VISIBLE);
					imageView
							.setImageResource(R.drawable.recents);
					title.setTextSize(14);
					title.setTypeface(null, Typeface.NORMAL);
					title.setText(item.address);
					convertView
							.setBackgroundResource(R.drawable.default_button_selector);
					title.setGravity(Gravity.LEFT);

				} else if (item.fav_type == SECTION_POPULAR) {
						title.setText(item.title);
						imageView.setVisibility(View.VISIBLE);
						if (item.favIconType != null
								&& item.favIconType
								.equalsIgnoreCase("railway"))
							imageView
									.setImageResource(R.drawable.train);
						else if (item.favIconType != null&& item.favIconType.contains("airport"))
							imageView
									.setImageResource(R.drawable.airport);
						else if (item.favIconType != null&& item.favIconType.contains("home")) {
							imageView
									.setImageResource(R.drawable.home);
						} else
							imageView
									.setImageResource(R.drawable.list_favourite);
						title.setTextSize(14);
						title.setTypeface(null, Typeface.NORMAL);
						convertView
								.setBackgroundResource(R.drawable.default_button_selector);
						title.setGravity(Gravity.LEFT);

				} else if (item.fav_type == customerFavType) {
						title.setText(item.title);
						imageView.setVisibility(View.VISIBLE);
						if (item.favIconType != null
								&& item.favIconType.equalsIgnoreCase("railway"))
							imageView
									.setImageResource(R.drawable.train);
						else if (item.favIconType != null
								&& item.favIconType.equalsIgnoreCase("airport"))
							imageView
									.setImageResource(R.drawable.airport);
						else if (item.favIconType != null&& item.favIconType.contains("home")) {
							imageView
									.setImageResource(R.drawable.home);
						} else
							imageView
									.setImageResource(R.drawable.list_favourite);
						title.setTextSize(14);
						title.setTypeface(null, Typeface.NORMAL);
						convertView
								.setBackgroundResource(R.drawable.default_button_selector);
						title.setGravity(Gravity.LEFT);

				} else if (item.fav_type == headerType) {
					title.setText(item.title);
					if(item.title!=null && item.title.equalsIgnoreCase("RECENT")){
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.recents);
					}else if(item.title != null && item.title.equalsIgnoreCase("POPULAR")){
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.list_favourite);
					}else if(item.title != null && item.title.equalsIgnoreCase("FAVOURITES")){
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageResource(R.drawable.list_favourite);
					}
					imageView.setVisibility(View.GONE);
					title.setTextSize(14);
					title.setTypeface(null, Typeface.BOLD);
					convertView.setBackgroundColor(getResources().getColor(R.color.bg_grey));
					title.setGravity(Gravity.LEFT);

				}

			}

			return convertView;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public FavouriteItem getFavouriteItem(int position) {
			return (FavouriteItem) items.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Text search near the pickup within 80 km; the results carry coordinates, so a tap can move
	 * the camera at once.
	 */
	class PlaceTextSearchTask extends AsyncTask<Void, Void, String> {

		String query;

		String response;

		public PlaceTextSearchTask(String url) {

			query = url;
		}

		protected void onPreExecute() {

			super.onPreExecute();
			dotsProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String url = URLDecoder.decode(AppConfig.mapsApiUrl + "/maps/api/place/textsearch/json?query="
								+ query
							+"&location="+ pickupLatitude + ","+pickupLongitude+"&radius=80000"
								+ "&key="+AppConfig.gcmProjectId, "UTF-8").replace(" ",
						"%20");

				if (AppConfig.debugLogging) {
					AppLogger.log("url1: " + url);
				}

				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpGet app = new HttpGet(url);

				HttpResponse resp = client.execute(app);
				HttpEntity entity = resp.getEntity();

				if (entity != null) {
					InputStream instream = entity.getContent();
					response = AppUtils.readStream(instream);
					instream.close();
					return response;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dotsProgressBar.setVisibility(View.GONE);
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(result);

				String status = jsonObject.getString("status");

				// Places API unavailable: fall back to the featured-list search
				if (status.equalsIgnoreCase(AppConfig.OVER_QUERY_LIMIT_STATUS)
						|| status.equalsIgnoreCase(AppConfig.REQUEST_DENIED_STATUS)) {
					FeaturedSearchTask featuredSearchTask = new FeaturedSearchTask(query);
					TaskExecutor.executeOnThreadPool(featuredSearchTask,
							(Void[]) null);
				} else {
					if (!result.equalsIgnoreCase("null")) {

						favouriteListView.setAdapter(null);
						favouriteItems.clear();

						// Statuses other than OK, such as zero results, leave an empty list.
						if (status.equalsIgnoreCase("ok")) {

							JSONArray predictions = jsonObject.getJSONArray("results");

							if (predictions.length() > 0) {

								FavouriteItem item = new FavouriteItem();

								item.title = "SEARCH RESULTS";
								item.address = "SEARCH RESULTS";
								item.list_item_type = headerType;
								item.fav_type = headerType;

								favouriteItems.add(item);

								// at most five text search results are shown
								for (int i = 0, j = 0; i < predictions.length()&& j < 5; i++, j++) {
									JSONObject jObject = predictions.getJSONObject(i);
									String description = jObject.getString("formatted_address");

									JSONObject geometry = jObject.getJSONObject("geometry");
									JSONObject location = geometry.getJSONObject("location");
									double latitude = location.getDouble("lat");
									double longitude = location.getDouble("lng");

									FavouriteItem favoriteItem = new FavouriteItem();
									favoriteItem.address = description;
									favoriteItem.title = description;
									favoriteItem.latitude = latitude;
									favoriteItem.longitude= longitude;
									favoriteItem.fav_type = SECTION_AUTOCOMPLETE;
									favoriteItem.list_item_type = -1;

									favouriteItems.add(favoriteItem);
								}

								clearButton
										.setVisibility(View.VISIBLE);
							}
						}
					} else {
						dotsProgressBar.setVisibility(View.GONE);
						AppUtils.showToast(MainMapActivity.this, "Something went wrong..."
								+ "Please try again!", "");
					}

					dotsProgressBar.setVisibility(View.GONE);
					adapterFavourites.clear();
					adapterFavourites.addAll(favouriteItems);
					FavouriteAdapter adapter = new FavouriteAdapter(
							MainMapActivity.this, adapterFavourites);
					favouriteListView.setAdapter(adapter);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}finally{
				airportName = "";
			}

		}
	}

	/**
	 * Autocomplete predictions near the pickup within 80 km, limited to one country; each carries
	 * only a place id and a description.
	 */
	class PlaceAutocompleteTask extends AsyncTask<Void, Void, String> {

		String query;

		String response;

		public PlaceAutocompleteTask(String url) {

			query = url;
		}

		protected void onPreExecute() {

			super.onPreExecute();
			dotsProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				String url = URLDecoder.decode(AppConfig.mapsApiUrl + "/maps/api/place/autocomplete/json?"
								+ "key="+AppConfig.gcmProjectId+"&input=", "UTF-8")
								+ URLEncoder.encode(query, "UTF-8")
								+ URLDecoder.decode("&sensor=false"
								+ "&components=country:in&location="+ pickupLatitude + ","+pickupLongitude
								+ "&radius=80000", "UTF-8").replace(" ",
						"%20");

				if (AppConfig.debugLogging) {
					AppLogger.log("url1: " + url);
				}

				BasicHttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpGet app = new HttpGet(url);

				HttpResponse resp = client.execute(app);
				HttpEntity entity = resp.getEntity();

				if (entity != null) {
					InputStream instream = entity.getContent();
					response = AppUtils.readStream(instream);
					instream.close();
					return response;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dotsProgressBar.setVisibility(View.GONE);
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(result);

				String status = jsonObject.getString("status");

				// Places API unavailable: fall back to the featured-list search
				if (status.equalsIgnoreCase(AppConfig.OVER_QUERY_LIMIT_STATUS)
						|| status.equalsIgnoreCase(AppConfig.REQUEST_DENIED_STATUS)) {
					FeaturedSearchTask featuredSearchTask = new FeaturedSearchTask(query);
					TaskExecutor.executeOnThreadPool(featuredSearchTask,
							(Void[]) null);
				} else {
					if (!result.equalsIgnoreCase("null")) {

						favouriteListView.setAdapter(null);
						favouriteItems.clear();

						if (status.equalsIgnoreCase("ok")) {

							JSONArray predictions = jsonObject.getJSONArray("predictions");

							if (predictions.length() > 0) {

								FavouriteItem item = new FavouriteItem();
								
								item.title = "SEARCH RESULTS";
								item.address = "SEARCH RESULTS";
								item.list_item_type = headerType;
								item.fav_type = headerType;
								
								favouriteItems.add(item);

								// Every prediction is listed, unlike the five-result cap of the
								// text search.
								for (int i = 0; i < predictions.length(); i++) {
									JSONObject jObject = predictions
											.getJSONObject(i);
									String description = jObject
											.getString("description");
									
									String placeId = jObject
											.getString("place_id");

													FavouriteItem favoriteItem = new FavouriteItem();
													favoriteItem.address = description;
													favoriteItem.title = description;
													favoriteItem.placeId = placeId;
													favoriteItem.fav_type = SECTION_AUTOCOMPLETE;
													favoriteItem.list_item_type = -1;
													
													favouriteItems.add(favoriteItem);
									}

								clearButton
										.setVisibility(View.VISIBLE);
							}
						}
					} else {
						dotsProgressBar.setVisibility(View.GONE);
						AppUtils.showToast(MainMapActivity.this, "Something went wrong..."
								+ "Please try again!", "");
					}

					// The list is replaced even when it is empty, which clears old results.
					dotsProgressBar.setVisibility(View.GONE);
					adapterFavourites.clear();
					adapterFavourites.addAll(favouriteItems);
					FavouriteAdapter adapter = new FavouriteAdapter(
							MainMapActivity.this, adapterFavourites);
					favouriteListView.setAdapter(adapter);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}finally{
				airportName = "";
			}

		}
	}

	/**
	 * Fetches customer and popular favourites for the saved city, caches them in preferences for
	 * loadFavourites and fills the search list.
	 */
	@SuppressWarnings("rawtypes")
	class FeaturedListTask extends AsyncTask {

		Dialog loader;

		@Override
		protected Object doInBackground(Object... params) {
			return fetchFeatured();
		}

		@Override
		protected void onPostExecute(Object result) {
			populateFavourites(result);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			onProgress(values);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loader only appears while the user is in search mode.
			if (isSearching) {
				loader = ProgressHud.createProgressDialog(
						MainMapActivity.this, "", true, false,
						MainMapActivity.this);
				ProgressHud
				.setMessage(preferences
						.getString(
								"LOADER_MSG_GENERAL",
								"Internet pipes seem to be clogged"));
			}
		}

		protected String fetchFeatured() {
			String response = null;
			try {
				ApiClient client = new ApiClient(MainMapActivity.this);
				String city = preferences.getString("CITY", "");
				// No request is made without a city; the null result then takes the timeout path
				// while the screen is resumed.
				if (!city.isEmpty()) {
					String apiUrl = AppConfig.primaryUrl
							+ "/api/consumer-app/featured-list-new/?latitude="
							+ pickupLatitude + "&longitude=" + pickupLongitude
							+ "&city=" + city;

					response = client.get(apiUrl, true, false, "", "");
					AppLogger.log(apiUrl);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onProgress(Object[] values) {
			super.onProgressUpdate(values);

		}

		protected void populateFavourites(Object result) {
			super.onPostExecute(result);

			try {
				favouriteList.clear();
				if (result != null) {
					JSONObject jresponse = new JSONObject(result.toString());
					String status = jresponse.getString("status");
					if (status.equalsIgnoreCase("success")) {

						JSONObject responseData = jresponse
								.getJSONObject("response_data");
						if (!responseData.getJSONArray("customer_favs").equals(
								null)) {
							JSONArray customer = responseData
									.getJSONArray("customer_favs");

							// The raw JSON is cached, and an empty array clears the cache.
							if (customer.length() > 0) {
								prefsEditor.putString(
										"customer_favourite",
										customer.toString());

							} else {
								prefsEditor.putString(
										"customer_favourite", "");
							}
							prefsEditor.commit();
							if (customer.length() > 0) {
								FavouriteItem headerObj = new FavouriteItem();
								headerObj.title = "FAVOURITES";
								headerObj.list_item_type = headerType;
								headerObj.fav_type = headerType;
								favouriteList.add(headerObj);
							}
							for (int i = 0; i < customer.length(); i++) {
								// A favourite with a missing or null field is skipped.
								JSONObject jUser = customer.getJSONObject(i);
								if (!jUser.isNull("city")
										&& !jUser.isNull("title")
										&& !jUser.isNull("type")
										&& !jUser.isNull("locality")
										&& !jUser.isNull("longitude")
										&& !jUser.isNull("landmark")
										&& !jUser.isNull("address")
										&& !jUser.isNull("latitude")
										&& !jUser.isNull("longitude")) {
									FavouriteItem item = new FavouriteItem();
									item.city = jUser.getString("city");
									item.title = jUser.getString("title");
									item.favIconType = jUser.getString("type");
									item.locality = jUser
											.getString("locality");
									item.landmark = jUser
											.getString("landmark");
									item.address = jUser.getString("address");
									item.latitude = jUser.getDouble("latitude");
									item.longitude = jUser
											.getDouble("longitude");
									item.favorite_id = jUser
											.getInt("favorite_id");
									item.fav_type = customerFavType;
									item.list_item_type = 2;
									favouriteList.add(item);
								}
							}
						}

						JSONArray objArray = responseData
								.getJSONArray("city_favs");

						if (objArray.length() > 0) {
							FavouriteItem headerObj = new FavouriteItem();
							headerObj.title = "POPULAR";
							headerObj.list_item_type = headerType;
							headerObj.fav_type = headerType;
							favouriteList.add(headerObj);
							prefsEditor.putString(
									"city_favourite",
									objArray.toString());
						} else {
							prefsEditor.putString(
									"city_favourite", "");
						}
						prefsEditor.commit();
						for (int i = 0; i < objArray.length(); i++) {
							JSONArray jFav = objArray.getJSONArray(i);
							FavouriteItem item = new FavouriteItem();
							item.city = jFav.getString(0);
							item.title = jFav.getString(1);
							item.landmark = jFav.getString(1);
							item.locality = jFav.getString(1);
							item.address = jFav.getString(1);
							item.latitude = jFav.getDouble(2);
							item.longitude = jFav.getDouble(3);
							item.favIconType = jFav.getString(4);
							item.fav_type = SECTION_POPULAR;
							item.list_item_type = 2;
							favouriteList.add(item);
						}

						// The recents from loadFavourites come first, then favourites and popular
						// items.
						isSearching = false;
						cityFavouriteList.clear();
						adapterFavourites.clear();
						cityFavouriteList.addAll(customerFavouriteList);
						cityFavouriteList.addAll(favouriteList);
						adapterFavourites.addAll(customerFavouriteList);
						adapterFavourites.addAll(favouriteList);
					} else {
						dismissLoader();
						return;
					}
				} else {
					if (dialogDismissable) {
						dismissLoader();
						AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
						return;
					}
				}
				if (adapterFavourites.size() > 0) {
					FavouriteAdapter adapter = new FavouriteAdapter(MainMapActivity.this, adapterFavourites);
					favouriteListView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dismissLoader();
			}
		}

		private void dismissLoader() {
			if (dialogDismissable && null != loader && loader.isShowing()) {
				loader.dismiss();
			}
		}
	}

	/**
	 * Posts one favourite to the server, with title, type, coordinates, city and the
	 * reverse-geocoded address.
	 */
	@SuppressWarnings("rawtypes")
	class SaveFavouriteTask extends AsyncTask {

		Dialog loader;
		String title;
		String type;
		double latitude;
		double longitude;

		@Override
		protected Object doInBackground(Object... params) {
			return saveFavourite();
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSaveResult(result);
		}

		public SaveFavouriteTask(String title, String type, double latitude,
				double longitude) {
			this.title = title;
			this.type = type;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			loader = ProgressHud.createProgressDialog(MainMapActivity.this,
					"Please Wait...", true, false, MainMapActivity.this);
			ProgressHud
			.setMessage(preferences
					.getString(
							"LOADER_MSG_SAVING_FAV",
							"Saving favourite..."));

			super.onPreExecute();
		}

		protected String saveFavourite() {

			String response = null;
			try {
				ApiClient client = new ApiClient(MainMapActivity.this);

				String apiUrl = AppConfig.primaryUrl
						+ "/api/consumer-app/featured-list/add/";
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				float latitude = (float) this.latitude;
				float longitude = (float) this.longitude;

				AppLogger.debug("consumerApp", "saving Fav:" + latitude + " "
						+ longitude);

				String city = preferences.getString("CITY", "");
				JSONArray favArray = new JSONArray();
				JSONObject favItem = new JSONObject();
				favItem.put("title", title);
				favItem.put("type", type);
				favItem.put("latitude", latitude);
				favItem.put("longitude", longitude);
				favItem.put("city", city);
				favItem.put("address", pickupAddress);

				if (locality != null && (locality.trim().equalsIgnoreCase("null") || locality.length() == 0)) {
					locality = pickupAddress;
				} else {
					locality = pickupAddress;
				}

				if (currentAddress2 != null && (currentAddress2.trim().equalsIgnoreCase("null") || currentAddress2.length() == 0)) {
					currentAddress2 = pickupAddress;
				} else {
					currentAddress2 = pickupAddress;
				}

				favItem.put("locality_name", locality);
				favItem.put("landmark", currentAddress2);
				favArray.put(favItem);

				params.add(new BasicNameValuePair("favs", favArray.toString()));

				response = client.postAnonymous(apiUrl, params, false, "", "");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * Success clears the favourites cache so the next load fetches the new favourite; failure
		 * shows the server message and unselects the favourite button.
		 */
		protected void handleSaveResult(Object result) {
			super.onPostExecute(result);
			try {
				if (AppConfig.debugLogging) {
					AppLogger.log("result: " + result);
				}
				if (result == null) {
					loader.dismiss();
					AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
					return;
				}

				JSONObject jresponse = new JSONObject(result.toString());
				String status = jresponse.getString("status");

				if (status.equalsIgnoreCase("success")) {
					clearFavouriteCache();
					Toast addedToFav = Toast.makeText(
							MainMapActivity.this,
							"Favourite added successfully",
							Toast.LENGTH_SHORT);
					addedToFav.setGravity(
							Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, 0, 0);
					addedToFav.show();
				} else {
					JSONObject errorDesc = jresponse
							.getJSONObject("error_desc");

					Toast.makeText(MainMapActivity.this,
							errorDesc.getString("message"), Toast.LENGTH_SHORT)
							.show();
					favouriteButton.setSelected(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dialogDismissable) {
					if (loader.isShowing())
						loader.cancel();
				}
			}
		}
	}

	/**
	 * Reverse-geocodes the point to fill pickupAddress, locality and currentAddress2, then saves
	 * the favourite.
	 */
	@SuppressWarnings("rawtypes")
	class GeocodeAddressTask extends AsyncTask {

		Dialog loader;
		double latitude;
		double longitude;

		@Override
		protected Object doInBackground(Object... params) {
			return fetchGeocode();
		}

		public GeocodeAddressTask(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		protected void onPostExecute(Object result) {
			parseGeocode(result);
		}

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loader = ProgressHud.createProgressDialog(MainMapActivity.this, "",
					true, false, MainMapActivity.this);
			ProgressHud.setMessage("Please wait...");
		}

		protected String fetchGeocode() {
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);

				String version = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;

				String requestUrl = AppConfig.mapsApiUrl + "/maps/api/geocode/json?latlng="
						+ latitude + "," + longitude + "&sensor=true";

				if (AppConfig.debugLogging) {
					AppLogger.log("url: " + requestUrl);
				}

				HttpGet request = new HttpGet(requestUrl);

				HttpResponse response = client.execute(request);
				HttpEntity getResponseEntity = response.getEntity();
				if (null != getResponseEntity) {
					InputStream getResponseStream = getResponseEntity
							.getContent();

					String stringResponse = AppUtils
							.readStream(getResponseStream);
					getResponseStream.close();
					if (AppConfig.debugLogging) {
						AppLogger.debug("consumerApp", stringResponse + "");
					}
					return stringResponse;
				}
			} catch (Exception e) {
				AppLogger.log(e.getMessage());
			}
			return null;
		}

		protected void parseGeocode(Object result) {
			super.onPostExecute(result);
			try {

				if (result == null) {
					loader.dismiss();
					AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
					return;
				}

				JSONObject mainJsonObject = new JSONObject(result.toString());
				JSONArray resultsArray = mainJsonObject.getJSONArray("results");
				ArrayList<Map<String, String>> listItems = new ArrayList<Map<String, String>>();

				// Only the first result is read.
				for (int i = 0; i < 1; ++i) {
					JSONObject rec = resultsArray.getJSONObject(i);
					// FULL ADDRESS
					pickupAddress = rec.getString("formatted_address");

					if (AppConfig.debugLogging) {
						AppLogger.log("Full postal Address : " + pickupAddress);
					}

					JSONArray address_components_Array = rec
							.getJSONArray("address_components");

					Map<String, String> recholdingContainer = new HashMap<String, String>();

					for (int j = 0; j < address_components_Array.length(); ++j) {

						JSONObject recold = address_components_Array
								.getJSONObject(j);

						if (recold.getJSONArray("types").length() > 0) {

							String typeInAddress = recold
									.getJSONArray("types").get(0)
									.toString();

							String addressPart = recold.getString("long_name");

							if (AppConfig.debugLogging) {
								AppLogger.log("Key: " + typeInAddress
										+ "Value : " + addressPart);
							}

							// Each component is keyed by its first type, such as "sublocality",
							// mapped to its long name; a repeated type keeps the last one.
							recholdingContainer.put(typeInAddress, addressPart);

							listItems.add(recholdingContainer);

						}
					}

					// The landmark is the neighborhood when present, else two spaces and the
					// sublocality, such as "  Block 4".
					currentAddress2 = (recholdingContainer.get("neighborhood") != null) ? recholdingContainer
							.get("neighborhood") : ("  " + recholdingContainer
									.get("sublocality"));
							locality = recholdingContainer.get("sublocality");

							if (AppConfig.debugLogging) {
								AppLogger.debug("consumerApp", "locality: " + locality
										+ "  landmark : " + currentAddress2);
							}



				}
				// The favourite is saved only while the screen is resumed and the loader is still
				// showing.
				if (dialogDismissable) {
					if (loader.isShowing()) {
						loader.cancel();
						saveFavouriteLocation(latitude, longitude);
					}
				}


			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dialogDismissable) {
					if (loader.isShowing()) {
						loader.cancel();
					}
				}

			}
		}
	}
}
