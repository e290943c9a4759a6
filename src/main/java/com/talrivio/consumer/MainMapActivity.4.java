package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.VehicleSelectionItem;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails;
import com.talrivio.consumer.model.maps.IMapAccessDetails;
import com.talrivio.consumer.network.VehicleSearch;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.jsonclassnames.Point;
import com.talrivio.net.ApiClient;
import com.talrivio.tracking.ActivityTracker;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppPrefs;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.TaskExecutor;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements
        DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener,
        Interpolator, RadioGroup.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback, SaveLocationDialog.SaveLocationListener,
        FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener,
        VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {

    static final String TAG = MainMapActivity.class.getSimpleName();
    private FareFetchTask fallbackGeocodeTask;

    private FareDetailsTask fareDetailsTask;
    double pickupLatitude, pickupLongitude;
    private ArrayList<FavouriteItem> favouriteItems;
    private ArrayList<FavouriteItem> adapterFavourites;
    ArrayList<FavouriteItem> savedFavourites;
    EditText nameEditText;
    StatusTask statusTask;
    private Button favouriteButton;
    private FeaturedListTask fareTask;
    private FavouriteItem selectedFavourite;
    private AddressTask addressTask;
    private boolean driversAvailable;
    private String airportCode;
    SyncTask syncTask;
    PerKM perKm;
    private RadioGroup bookingTypeGroup;
    private LinearLayout airportLayout2;
    public boolean isLoading;
    private GoogleMap googleMap;
    private Marker lastDriverMarker;
    private ActivityTracker activityTracker;
    private LatLng currentLatLng;
    TextView couponCodeText;
    private LatLng mLastLatLng;
    private ImageButton currentLocationButton;
    AnalyticsTracker analyticsTracker;
    private String customFavouriteName;
    private boolean isSearching;
    private VehicleSelectionView vehicleSelectionView;
    private AbstractNearestDriverDetails.Vehicle selectedVehicle;
    View connectionErrorView;
    boolean couponEnabled;
    private IMapAccessDetails mapAccessDetails;
    String pickupAddress;
    String dropAddress;
    TextView fareText2;
    SaveLocationDialog addFavouriteDialog;
    Button confirmButton, pickLaterButton, bookButton;
    public Dialog activeDialog;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    private boolean isAirportMode;
    private HashSet<Marker> pendingMarkers = new HashSet<Marker>();
    private String fromAddress = "";
    private String currentAddress = "";
    private String originAddress = "";
    private int currentMode = 1;
    int MODE_AIRPORT = 2;
    int bookingType = DEFAULT_BOOKING_MODE;
    private boolean cityChanged = false;
    private int previousFavouriteType = 6;
    private int favouriteType = 6;
    private int minVehicleCount = 1;
    private String airportName = "";
    private String carTypeFilter = "";
    private boolean isPickupOutOfArea = false;
    private boolean addressResolved = true;
    private boolean addressFetched = false;
    private boolean fareReady = true;
    private boolean aiportFlag = false;
    int pickupRequestCode = 12;
    int dropRequestCode = 13;
    private int REQUEST_SERVICE_CHECK = 16;
    String pickupDate = "";
    String pickupTime = "";
    private String bookingType2 = "p2p";
    ArrayList<VehicleSelectionItem> vehicleItems = new ArrayList<VehicleSelectionItem>();
    private boolean mapReady = false;
    private boolean isCityReset = true;
    private int zoomLevel = 15;
    private boolean isReferrer = false;
    private boolean firstLoad = true;

    // Replaces a driver marker's placeholder icon once the vehicle icon has loaded.
    public class MarkerIconTarget implements com.h.b.ap {
        private Marker marker;

        public MarkerIconTarget(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void a(Bitmap bitmap, com.h.b.ab.d from) {
            try {
                // A null bitmap leaves the placeholder icon in place.
                if (bitmap != null) {

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
                pendingMarkers.remove(this);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void a(Drawable errorDrawable) {
            pendingMarkers.remove(this);
        }

        @Override
        public void b(Drawable placeHolderDrawable) {

        }

    }

    public void bookPickLater() {
        AbstractNearestDriverDetails.Vehicle vehicle = getSelectedVehicle();
        if (vehicle != null) {
            // An airport pickup with a vehicle that doesn't allow airport trips is refused before
            // any booking state changes.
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
                    // The city lookup runs only when both coordinates are positive.
                    if (pickupLatitude > 0 && pickupLongitude > 0) {
                        String c = AppUtils.getCityForPoint(this, new Point(pickupLatitude, pickupLongitude));
                        applyPickupAddress(c);
                    }
                    AppUtils.clearAnalyticsPreferences(this);
                    prefsEditor.putString("category", "Pick Later");
                    prefsEditor.putString("action", "Booking Started");
                    prefsEditor.putString("label", getSectionLabel(favouriteType));
                    prefsEditor.putString("screen_name", "Main");
                    // commit writes synchronously, so these values are stored before the tracking
                    // calls below.
                    prefsEditor.commit();

                    HashMap<String, String> localyticsAttr = analyticsTracker.getLocalyticsAttributes();
                    // Cleared first so attributes from an earlier event aren't sent with this one.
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

    class GeocodeTask extends AsyncTask {
        LatLng latLng;
        String address;

        public GeocodeTask(String address) {
            this.address = address;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return resolveAddress((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyLocation((String) result);
        }

        /**
         * Runs on the background thread and only fills latLng. The pickup fields are updated later
         * on the UI thread in applyLocation.
         */
        protected String resolveAddress(Void... arg0) {
            JSONObject object = MainMapActivity.this.geocodeAddress(address);
            latLng = MainMapActivity.this.parseLatLng(object);
            return null;
        }

        protected void applyLocation(String result) {
            pickupLatitude = latLng.latitude;
            pickupLongitude = latLng.longitude;
            super.onPostExecute(result);
        }
    }

    private void setBookingPanelVisible(boolean visible) {
        // The airport panel can only appear when the airport lies outside the city. Otherwise it
        // is always hidden and airport mode is off.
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

    private void savePickupLocation() {

        // Stored as float, which keeps about 7 significant digits. Near 77 degrees one float step
        // is about 0.0000076 degrees, under a metre.
        prefsEditor.putFloat("pickupLatitude", (float) pickupLatitude);
        prefsEditor.putFloat("pickupLongitude", (float) pickupLongitude);
        prefsEditor.commit();
    }

    private void saveCurrentLocation(double latitude, double longitude) {
        prefsEditor.putFloat("currentLatitude", (float) latitude);
        prefsEditor.putFloat("currentLongitude", (float) longitude);
        prefsEditor.commit();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Location location = getCurrentLocation();
        if (location != null) {
            AppLogger.debug(TAG, "onCameraChange: Current Location: " + location.getLatitude() + ", " + location.getLongitude());
        }
        AppLogger.debug(TAG, "onCameraChange: Camera Position: " + cameraPosition.target.latitude + ", " + cameraPosition.target.longitude);

        if (location != null) {
            // A difference in the fourth decimal place, about 11 metres of latitude, counts as a
            // move. Only an exact rounded match hides the current-location button.
            if (roundCoordinate(cameraPosition.target.latitude) == roundCoordinate(location.getLatitude()) && roundCoordinate(cameraPosition.target.longitude) == roundCoordinate(location.getLongitude())) {
                currentLocationButton.setVisibility(View.GONE);
            } else {
                currentLocationButton.setVisibility(View.VISIBLE);
            }

        } else {
            currentLocationButton.setVisibility(View.VISIBLE);
        }

        // The first camera event only records the target. Later events act only when the rounded
        // target differs from the last recorded one, which filters out jitter.
        if (mLastLatLng == null) {
            mLastLatLng = cameraPosition.target;
            AppLogger.error(TAG, "mLastLatLng is NULL. Assigning new target." + cameraPosition.target.toString());
            AppLogger.log("Animation " + isCityReset);
            // When isCityReset is false, one driver fetch is skipped and the flag is re-armed, so
            // only the next move fetches again.
            if (isCityReset) {
                fetchNearestDrivers(false);
            } else {
                isCityReset = true;
            }

            AppLogger.error(TAG, "onCameraChange: mMapCameraChange: " + addressResolved);
            // When addressResolved is false, the pickup comes from the selected favourite instead
            // of a new lookup. The flag is then re-armed, so the next move resolves normally.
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
        double scale = Math.pow(10, 4);
        return Math.round(coordinate * scale) / scale;
    }

    private void applyFavourite() {
        fareText2.setText(selectedFavourite.title);
        // The check is case-sensitive. Any favourite titled with "Airport" switches to airport
        // booking, whatever radio button is checked.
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
        // When no fare is cached yet, it is loaded for pick-later or pick-now depending on
        // isLoading.
        if (perKm == null) {
            if (isLoading) {
                loadPickLaterFare();
            } else {
                loadPickNowFare();
            }
        }

        // The pickup address and coordinates are taken from the favourite last, after the booking
        // type and fare are set.
        originAddress = selectedFavourite.address;
        currentAddress = selectedFavourite.address;
        fromAddress = selectedFavourite.address;
        pickupLatitude = selectedFavourite.latitude;
        pickupLongitude = selectedFavourite.longitude;
    }


    private void fetchNearestDrivers(boolean showVehicleViewOnScreenLoad) {
        // Stays false until handleNearestDrivers finishes. During that window bookPickLater only
        // shows the "please wait" toast.
        aiportFlag = false;
        DisplayMetrics displayMetrics = TaxiForSureApp.getInstance().getResources().getDisplayMetrics();

        // An empty string is sent as the city when none is stored.
        String city = preferences.getString("CITY", "");
        String url = AppConfig.tertiaryUrl + "/getNearestDriversForApp/?longitude=" + pickupLongitude + "&latitude=" + pickupLatitude + "&city=" + city + "&density=" + displayMetrics.densityDpi + "&source=android";

        url = ApiClient.appendSessionQuery(this, url, true);

        AppLogger.error(TAG, "GET NEARESET DRIVER -------->>> " + url);
        mapAccessDetails.nearestDrivers(url, this);

    }

    private void handleNearestDrivers(
            List<AbstractNearestDriverDetails.NearestDriver> nearestDrivers, String message) {

        isReferrer = preferences.getBoolean("is_referrer", false);
        AppLogger.log("isMapReady :: " + mapReady + "firstLoad :: " + firstLoad + "cityChange :: " + cityChanged);

        // The first response after the map is ready sets up the whole screen. A city change only
        // toggles the vehicle view. Markers are redrawn only on later responses in the same city.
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

        // Nothing is tracked when no city is stored, even if the list is empty.
        if (nearestDrivers.isEmpty() && !preferences.getString("CITY", "").isEmpty()) {
            trackNoCabsFound(preferences.getString("CITY", ""));
        }

        // Set last, after markers and views are updated, so booking is allowed only once a driver
        // response has been fully handled.
        aiportFlag = true;

    }

    private List<AbstractNearestDriverDetails.NearestDriver> filterDriversByVehicle(
            List<AbstractNearestDriverDetails.NearestDriver> nearestDrivers, final String message) {
        List<AbstractNearestDriverDetails.NearestDriver> resultDrivers = new ArrayList<AbstractNearestDriverDetails.NearestDriver>();
        // An empty vehicle list disables every booking action and shows the error view with the
        // server message.
        if (vehicleItems != null && vehicleItems.size() > 0) {
            final AbstractNearestDriverDetails.Vehicle vehicle = getSelectedVehicle();
            // Drivers are matched to the selected vehicle by type, ignoring case. A null selection
            // keeps no drivers.
            for (final AbstractNearestDriverDetails.NearestDriver driver : nearestDrivers) {
                if (vehicle != null) {
                    if (driver.getVehicleType().equalsIgnoreCase(
                            vehicle.getType())) {
                        resultDrivers.add(driver);
                    }
                }
            }

            LatLng currentCameraPosition = googleMap.getCameraPosition().target;
            // Outside a serviceable city every booking action is disabled, whether or not drivers
            // matched.
            if (!AppUtils.getServiceableCity(this, new Point(currentCameraPosition.latitude, currentCameraPosition.longitude)).isInCity()) {
                setPickLaterEnabled(false);
                bookButton.setEnabled(false);
                setPickNowEnabled(false);
                driversAvailable = false;
                updatePanelState();
                showViewWithText(connectionErrorView, false, null);
            } else if (resultDrivers.size() == 0) {
                showViewWithText(connectionErrorView, false, null);
                driversAvailable = false;
                updatePanelState();
                setPickNowEnabled(false);
                setPickLaterEnabled(vehicle.showPickLater());
                bookButton.setEnabled(vehicle.showPickLater());

            } else {

                showViewWithText(connectionErrorView, false, null);
                driversAvailable = false;
                updatePanelState();
                setPickLaterEnabled(vehicle.showPickLater());
                bookButton.setEnabled(vehicle.showPickLater());
                setPickNowEnabled(vehicle.showPickNow());
                refreshAirportState();

            }

        } else {
            setPickLaterEnabled(false);
            bookButton.setEnabled(false);
            setPickNowEnabled(false);
            driversAvailable = true;
            updatePanelState();
            showViewWithText(connectionErrorView, true, message);
        }
        return resultDrivers;
    }

    private void refreshVehicleView() {
        if (!vehicleSelectionView.isShown()) {
            setVehicleViewVisible(true);
        }
        vehicleSelectionView.setSelectedVehicle(getSelectedVehicle());
        vehicleSelectionView.setItems(vehicleItems);

    }

    private void setVehicleViewVisible(boolean showVehicleView) {
        AppLogger.log(" showVehicleView :: " + showVehicleView);
        // An out-of-area pickup always hides the vehicle view, whatever was requested.
        if (isPickupOutOfArea) {
            vehicleSelectionView.setVisibility(View.GONE);
        } else {
            if (showVehicleView) {
                AppLogger.log(" showVehicleView :: " + firstLoad);
                // On first load, showing the view also triggers a driver fetch.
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

    private void setActionButtonsVisible(boolean show) {
        // Does nothing while the pickup is out of area or while loading, so the buttons keep their
        // current visibility.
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
     * Re-resolved on every call so the returned vehicle is the entry from the latest vehicleItems
     * list. It falls back to the default when nothing is selected yet.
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
            // Types are compared ignoring case. If nothing matches, the old vehicle object is
            // kept.
            if (selectedVehicle.getType().equalsIgnoreCase(
                    item.getVehicleType().getType())) {
                result = item.getVehicleType();
                break;
            }
        }
        return result;
    }

    /**
     * Prefers the item flagged as default, then the first item. With an empty list it logs to
     * Crashlytics without throwing and returns null.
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

    private void addDriverMarkers(final List<AbstractNearestDriverDetails.NearestDriver> drivers,
                                  List<VehicleSelectionItem> items) {
        try {
            // Clears everything on the map, not only driver markers, before redrawing. Failures
            // are logged and drawing continues.
            googleMap.clear();
        } catch (Exception e) {
            Crashlytics.log(e.getLocalizedMessage());
        }
        for (final AbstractNearestDriverDetails.NearestDriver driver : drivers) {
            final LatLng latLng = new LatLng(driver.getLatitude(),
                    driver.getLongitude());

            VehicleSearch vehicleSearch = new VehicleSearch();
            VehicleSelectionItem v = vehicleSearch.findVehicleByType(driver.getVehicleType(), items);
            // Drivers whose vehicle type is not in the current items get no marker.
            if (v != null) {
                final AbstractNearestDriverDetails.Vehicle vehicle = v.getVehicleType();
                // The marker first shows the bundled car icon. MarkerIconTarget swaps in the
                // vehicle's own icon when it loads.
                lastDriverMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map)));
                MarkerIconTarget target = new MarkerIconTarget(lastDriverMarker);
                com.h.b.ab.a(this).a(vehicle.getMapIconUrl()).a(target);
                pendingMarkers.add(lastDriverMarker);

            }
        }
    }

    private void addDriverMarkersWithDistance(final List<AbstractNearestDriverDetails.NearestDriver> drivers,
                                              List<VehicleSelectionItem> items) {
        double mndistance = 0.0;
        // Resets the flag so the next driver response draws plain markers without zooming.
        fareReady = true;

        try {
            googleMap.clear();
        } catch (Exception e) {
            Crashlytics.log(e.getLocalizedMessage());
        }
        for (final AbstractNearestDriverDetails.NearestDriver driver : drivers) {
            // A value of 0.0 counts as "none seen yet", so a driver at distance 0 is skipped and
            // the next driver's distance is taken. Unmatched vehicle types still count toward the
            // minimum.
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
                com.h.b.ab.a(this).a(vehicle.getMapIconUrl()).a(target);
                pendingMarkers.add(lastDriverMarker);
                // Runs once for each marker added, using the running minimum, so the last
                // animation uses the smallest distance seen so far.
                zoomToNearestDriver(mndistance);
            }
        }
    }

    private void zoomToNearestDriver(double distance) {
        // A distance of 0.0 means no nearest driver was found, so the camera is left where it is.
        if (distance != 0.0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double screenWidth = metrics.widthPixels / metrics.scaledDensity;
            currentLatLng = new LatLng(pickupLatitude, pickupLongitude);
            float maxZoom = googleMap.getMaxZoomLevel();
            float zoom = (float) zoomLevelForDistance(distance, screenWidth, currentLatLng.latitude);
            // Caps the zoom at two levels below the map's maximum and truncates it to an int. With
            // a max of 21, a computed 14.28 becomes 14 and a computed 20.3 becomes 19.
            zoomLevel = (int) (maxZoom - 2 < zoom ? maxZoom - 2 : zoom);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(currentLatLng, zoomLevel, 0f, 0f));
            if (googleMap != null) {
                googleMap.animateCamera(cameraUpdate, new MainMapCameraAnimationCallback(this));
            }
        }
    }

    // Map zoom level at which the given distance spans the screen width at this latitude.
    public static double zoomLevelForDistance(double miles, double screenWidth, double lat) {
        // Worked example at the equator, screen width 360 and distance 1: 4.0075004E07 * 360 /
        // (1000 * 1 * 256) is about 56355, log2 of that is about 15.78, and subtracting 1.5 gives
        // a zoom of about 14.28. A larger distance or a higher latitude gives a smaller zoom.
        return Math.log(Math.cos(Math.PI * lat / 180.0) * (4.0075004E07 * screenWidth) / (1000.0 * miles * 256.0)) / Math.log(2.0) - 1.5;
    }

    // Nearest saved favourite within the configured radius, or null.
    private FavouriteItem findNearbyFavourite() {
        // Starts at 999999 metres. With no favourites the result is null unless the radius is
        // larger than that.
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
        // The radius is in metres, because Location.distanceTo returns metres. It defaults to 500,
        // and a non-numeric stored value throws NumberFormatException.
        int radius = Integer.parseInt(preferences.getString("FAVORITE_RADIUS", "500"));
        return distance < radius ? nearby : null;
    }

    @SuppressLint("NewApi")
    void updateLocation(LatLng location) {
        try {
            pickupLatitude = location.latitude;
            pickupLongitude = location.longitude;
            // (0, 0) is treated as no position, so no lookup starts.
            if (pickupLatitude != 0 || pickupLongitude != 0) {
                // With a Geocoder available FareDetailsTask is used, otherwise FareFetchTask.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                        && Geocoder.isPresent()) {
                    // A task still running is cancelled before a new one starts, so only the
                    // latest camera position's result is applied.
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

    private void showAddFavouriteDialog() {
        addFavouriteDialog = new SaveLocationDialog();
        addFavouriteDialog.setTitle("Add to Favourites");
        addFavouriteDialog.setPositiveText("ADD");
        addFavouriteDialog.setNegativeText("CANCEL");
        addFavouriteDialog.show(getSupportFragmentManager(),
                SaveLocationDialog.class.getSimpleName());
    }

    public void save_favourite(View v) {
        if (preferences.getBoolean("loggedin", false)) {
            showAddFavouriteDialog();
        } else {
            showConfirmDialog("Please login to save location as favourite.",
                    REQUEST_SERVICE_CHECK);
        }
        // Tracked whether or not the user is logged in.
        String fav = "Favourites clicked";
        trackEvent("Favourites", fav);
    }

    private void trackEvent(final String category, final String action) {
        AppUtils.clearAnalyticsPreferences(this);
        prefsEditor.putString("category", category);
        prefsEditor.putString("action", action);
        prefsEditor.putString("screen_name", "Main");
        prefsEditor.commit();

        HashMap<String, String> localyticsAttr = analyticsTracker
                .getLocalyticsAttributes();
        localyticsAttr.clear();
        analyticsTracker.setLocalyticsAttributes(localyticsAttr);
        analyticsTracker.trackAppEvents(this);
    }

    public void reverseGeocodeLocation(double latitude, double longitude) {
        try {
            AsyncTask geocodeTask = new GeocodeAddressTask(latitude, longitude);
            TaskExecutor.executeOnThreadPool(geocodeTask, (Void[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveFavouriteLocation(double latitude, double longitude) {
        String favouriteTitle = "";
        String favouriteType = "";

        // Only the values 1 to 4 are mapped. Any other value leaves the title empty and shows the
        // toast instead of saving.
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

        // A title of only spaces counts as empty.
        if (favouriteTitle.trim().length() > 0) {
            AsyncTask favouriteTask = new SaveFavouriteTask(favouriteTitle, favouriteType, latitude, longitude);
            TaskExecutor.executeOnThreadPool(favouriteTask, (Void[]) null);
        } else {
            Toast.makeText(MainMapActivity.this, "Please enter name of favourite", Toast.LENGTH_LONG).show();
        }

    }

    private void clearFavouriteCache() {
        prefsEditor.putString("city_favourite", "");
        prefsEditor.putString("customer_favourite", "");
        // apply writes in the background, unlike the commit calls elsewhere.
        prefsEditor.apply();
    }

    final void showLocationSearch() {
        isSearching = true;
        setSearchMode(true);
    }

}
