package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.localytics.android.LocalyticsSession;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.feedback.OtpFormBuilder;
import com.talrivio.consumer.model.booking.FareDetailsHelper;
import com.talrivio.consumer.model.booking.IBookingDetails;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.maps.IMapAccessDetails;
import com.talrivio.consumer.sos.AddEmergencyContactActivity;
import com.talrivio.consumer.wallet.OtpDialogFragment;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.jsonclassnames.Point;
import com.talrivio.tracking.ActivityTracker;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppPrefs;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.TaskExecutor;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainMapActivity extends SlidingFragmentActivity implements DialogInterface.OnCancelListener, TextWatcher,
View.OnClickListener, Interpolator, RadioGroup.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,
LocationListener,
GoogleMap.OnCameraChangeListener, OnMapReadyCallback, SaveLocationDialog.SaveLocationListener,
FeedbackDialog.FeedbackSubmitListener,
OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener{

	final static String TAG = MainMapActivity.class.getSimpleName();

	/**
	 * Updates come at most every 5000 ms by default. Faster fixes requested by other apps are
	 * accepted down to 16 ms. An update is delivered only after the device has moved at least 10
	 * m.
	 */
	private static final LocationRequest LOCATION_REQUEST = LocationRequest
			.create().setInterval(5000).setFastestInterval(16)
			.setSmallestDisplacement(10);

	SlidingMenu slidingMenu;

	double pickupLatitude, pickupLongitude;

	private ArrayList<FavouriteItem> favouriteItems;
	private ArrayList<FavouriteItem> cityFavouriteItems;
	private ArrayList<FavouriteItem> customerFavouriteItems;

	AddressGeocodeTask addressGeocodeTask;

	private TextView userNameText;
	private ImageView loggedInIcon;

	private FareTask fareTask;

	private FavouriteItem selectedFavourite;

	MapHelper mapHelper;

	String bookingId2;

	private LinearLayout cross;

	private IBookingDetails bookingDetails;
	private FareDetailsHelper fareDetailsHelper;

	PerKM perKm;

	public boolean isLoading;

	private GoogleMap googleMap;

	private ActivityTracker activityTracker;

	private LatLng currentLatLng;

	private Timer refreshTimer;

	AnalyticsTracker analyticsTracker;

	private LocalyticsSession analyticsSession;

	private boolean isSearching;

	private Typeface robotoLight;

	boolean locationDialogShown;
	private AlertDialog locationDialog;
	private AlertDialog serviceAreaDialog;
	private IMapAccessDetails mapAccessDetails;
	private GoogleApiClient googleApiClient;

	String cityForAuto, selectedCity;

	TextView statusText;

	Button loginButton, pickLaterButton,
			bookButton;

	public Dialog activeDialog;

	SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;

	private Location lastLocation;
	private LocationManager locationManager;

	private boolean mapLoaded;

	private String originAddress = "";

	private String selectedTime = "";

	private String customerName = "";
	private String customerPhone = "";

	private int searchMode = 1;
	private int addressMode = 1;

	int SCREEN_MAP = 1;
	int SCREEN_CONFIRM = 2;
	private int SCREEN_DETAILS = 3;

	private int selectionMode = 1;
	private int MODE_NONE = 0;

	int currentScreen = SCREEN_MAP;

	private boolean cityChanged = false;

	private boolean isAutoZoom = true;

	private int SECTION_POPULAR = 2;

	private int customerFavType = 1;
	private int SECTION_AUTOCOMPLETE = 3;
	private int recentType = 4;
	private int SECTION_CURRENT_LOCATION = 5;
	private int SECTION_MAP = 6;
	private int favouriteType = 6;

	private String carTypeFilter = "";

	private boolean isPickupOutOfArea = false;

	private boolean addressResolved = true;

	private boolean fareReady = true;

	private int REQUEST_REFER_LOGIN = 11;
	int REQUEST_BOOKING = 12;
	int REQUEST_REGISTER = 13;
	private int REQUEST_PROFILE = 14;
	int REQUEST_LOCATION = 15;
	private int REQUEST_ADD_FAVOURITE = 16;
	private int REQUEST_SELECT_CITY = 18;

	String pickupAddress = "", fare = "";

	private ArrayList<PerKM> dailyFares = null;
	private ArrayList<PerKM> cityFares = null;
	private ArrayList<PerKM> airportFares = null;
	private ArrayList<PerKM> airportOutstationFares = null;

	private boolean dialogDismissable = false;

	private boolean isCityReset = true;

	private int zoomLevel = 15;

	public boolean autoRefresh = true;


	/**
	 * Picasso holds its targets only weakly. markerTargets keeps each one strongly reachable until
	 * its load either finishes or fails, and both paths remove it.
	 */
	public class MarkerTarget implements Target {
		private Marker marker;

		public MarkerTarget(Marker marker) {
			this.marker = marker;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			try {
				// A null bitmap leaves the marker's current icon in place.
				if (bitmap != null) {
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
				// the target is only held until its image has been handled
				MainMapActivity.this.markerTargets.remove(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			MainMapActivity.this.markerTargets.remove(this);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	}

	/**
	 * Geocodes an address on a background thread and stores the result as the pickup coordinates
	 * on the UI thread. The String result is always null and is not used.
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
			// latLng is assigned in doInBackground, which runs before this method.
			pickupLatitude = latLng.latitude;
			pickupLongitude = latLng.longitude;
			super.onPostExecute(bookingResult);
		}
	}

	final void openEmergencyContact() {
		slidingMenu.e();
		Intent intent = new Intent(this, AddEmergencyContactActivity.class);
		startActivity(intent);
		trackEvent("Dashboard", "Emergency Contact Clicked");
	}

	final void linkOlaAccount() {
		slidingMenu.e();
		checkOlaUser();
		analyticsSession.tagEvent("OLA_Link_account_SideDrawer");
	}

	/**
	 * A logged-in user with no cached referral code gets the profile fetched first. A user with a
	 * code shares at once. A guest is asked to log in, and the share resumes in onActivityResult
	 * under REQUEST_REFER_LOGIN.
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

		// The shared attribute map is cleared so that only an empty "medium" is sent with this
		// event.
		HashMap<String, String> map = analyticsTracker.getMoEngageAttributes();
		map.clear();
		map.put("medium", "");
		analyticsTracker.setMoEngageAttributes(map);

		trackEvent("Sharing", "Refer Us Clicked");
	}

	/**
	 * Fills the tfsHr, tfsRc and tfsUrl placeholders in the configurable message, then opens a
	 * share chooser.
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
		// travelled_hours is read as minutes and reduced to whole hours by integer division. "150"
		// gives 2, "59" gives 0, and an empty value gives 0. A non-numeric value throws
		// NumberFormatException.
		int hrs = (time.length() == 0 ? 0 : Integer.parseInt(time) / 60);

		// Below one hour the fallback text is used, because it has no tfsHr placeholder.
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
	 * The email route is taken when the user is a guest or SHOW_KONOTOR is not "true". Any
	 * exception while building or launching the email is swallowed, so the click only logs the
	 * event.
	 */
	public void app_feedback(View view) {


		boolean isloggedin = preferences.getBoolean("loggedin", false);
		String konotorFlag = preferences.getString("SHOW_KONOTOR", "false");

		if (!isloggedin || !"true".equalsIgnoreCase(konotorFlag)) {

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
				// The message/rfc822 type limits the chooser to apps that handle email.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent,
						"Choose an Email client :"));
			} catch (Exception e) {

			}
		}
		trackEvent("Feedback", "Feedback Clicked");
	}

	public void user_profile(View view) {
		boolean isLoggedIn = preferences.getBoolean("loggedin", false);
		if (isLoggedIn) {
			Intent intent = new Intent(this, ProfileActivity.class);
			startActivityForResult(intent, REQUEST_PROFILE);
		}
		trackEvent("Dashboard", "Profile Clicked");
	}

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
	 * The listeners registered here are removed in onPause. dialogDismissable is true only between
	 * resume and pause, so moveCamera dismisses the location dialog only while the activity is in
	 * the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();


		onBookingRequested();

		// Fares are reloaded only when none is selected. isLoading chooses the pick-later set over
		// the pick-now set.
		perKm = getSelectedFare();
		if (perKm == null) {
			if (isLoading) {
				loadPickLaterFare();
			} else {
				loadPickNowFare();
			}
		}

		// Guarded so that a timer which is still running is not started twice. onPause stops it
		// and clears the way for the next resume.
		if (refreshTimer == null)
			startSurgeTimer();

		mapAccessDetails.addChangeListener(this);
		bookingDetails.addChangeListener(this);
		fareDetailsHelper.addOnFareChangeListener(this);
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
		com.a.c.a_2.a(this, this.getLocalClassName(), null, null, null);

		isSearching = false;

		loadFavourites();

		robotoLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		activityTracker.onResume();


		initSlidingMenu();
	}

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
				&& addressGeocodeTask.equals(AsyncTask.Status.RUNNING)) {
			addressGeocodeTask.cancel(true);
		}



		if (fareTask != null
				&& fareTask.equals(AsyncTask.Status.RUNNING)) {
			fareTask.cancel(true);
		}

		activityTracker.onPause();
	}

	/**
	 * Requests the map only until onMapReady has delivered one. This activity is the callback.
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
	 * The client is built once and reused. Calling connect on a client that is already connected
	 * or connecting does nothing.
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
	 * Called for locate-me. Passing true applies CURRENT_LOCATION_ZOOM_LEVEL. When no fix is
	 * available from any source, the user is asked to turn location on.
	 */
	private void moveToCurrentLocation() {
		Location location = getCurrentLocation();

		if (location != null) {
			AppLogger.e(TAG, "setting current location: " + location.toString());

			applyCity(AppUtils.getCityForPoint(this, new Point(location
					.getLatitude(), location.getLongitude())));
			favouriteType = SECTION_CURRENT_LOCATION;
			fareReady = false;
			addressResolved = true;
			moveCamera(location.getLatitude(), location.getLongitude(), true);
		} else {
			showLocationDialog();
		}

	}

	/**
	 * Falls back to the last fix cached from the fused provider or from onLocationChanged. The
	 * result can still be null.
	 */
	private Location getCurrentLocation() {
		Location location = getBestLocation();
		return location == null ? lastLocation : location;
	}

	/**
	 * LOCATION_MODE exists only from KitKat onward, so older devices check only the network
	 * provider. A location dialog appears only when location is unavailable and no city has been
	 * saved yet.
	 */
	final void detectLocation() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// NETWORK ONLY
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Location location = getBestLocation();
				if (location != null) {
					applyCity(AppUtils.getCityForPoint(this, new Point(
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
			// A missing setting counts as location off.
			int locationMode = Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.LOCATION_MODE,
					Settings.Secure.LOCATION_MODE_OFF);
			if (locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY
					|| locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {

				Location location = getBestLocation();
				if (location != null) {
					applyCity(AppUtils.getCityForPoint(this, new Point(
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
	 * The saved coordinates default to 0,0 when absent. With no saved city, the fixed coordinates
	 * below are used instead.
	 */
	private void useSavedLocation() {
		float lat = preferences.getFloat("currentLatitude", 0);
		float lng = preferences.getFloat("currentLongitude", 0);

		String city = preferences.getString("CITY", "");
		if (city.equals("")) {
			moveCamera(12.976079, 77.581501, false);
		} else {
			applyCity(AppUtils.getCityForPoint(this, new Point(lat, lng)));
			moveCamera(lat, lng, false);
		}
	}

	final void selectCity() {
		Intent myIntent = new Intent(MainMapActivity.this, SelectCityActivity.class);
		startActivityForResult(myIntent, REQUEST_SELECT_CITY);
	}

	/**
	 * GPS is preferred over the network provider. Returns null when neither provider exists or
	 * neither has a fix.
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
	 * Fused results are used only while the client is connected. getFusedLocation also overwrites
	 * lastLocation as a side effect.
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
	 * Keeps at most one location dialog visible. A new one is built only when none exists or the
	 * previous one is no longer showing.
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
	 * All map moves go through this method. It updates the pickup point, saves the current
	 * location and animates the camera once the map exists.
	 */
	private void moveCamera(double latitude, double longitude,
			boolean isLocateMeClicked) {

		AppLogger.debug("debug", "");

		// The dialog is not dismissed for a 0,0 position, which is the default of the saved
		// coordinates.
		if (locationDialog != null && locationDialog.isShowing() && (latitude != 0 && longitude != 0) && dialogDismissable) {
			locationDialog.dismiss();
		}

		try {

			// The zoom level comes from preferences, defaulting to "14", and replaces the initial
			// 15. A non-numeric value throws into the catch below before the pickup point changes.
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
			// Tilt and bearing are both reset to 0.
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(currentLatLng,
							zoomLevel, 0, 0));
			// Without a map, the pickup point is not saved, but the current location still is.
			if (googleMap != null) {
				googleMap.animateCamera(cameraUpdate);
				savePickupLocation();
			}
			saveCurrentLocation(latitude, longitude);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Location getFusedLocation() {

		lastLocation = LocationServices.FusedLocationApi
				.getLastLocation(googleApiClient);

		return lastLocation;
	}

	private void setLocation(Location location) {
		lastLocation = location;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Only fixes with both latitude and longitude above 0 are used. Any other fix,
			// including 0,0, falls back to detectLocation.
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
		// f(t) = (t - 1)^3 + 1. f(0) = 0, f(0.5) = 0.875 and f(1) = 1, so most of the movement
		// happens early.
		float shifted = input - 1.0f;
		return shifted * (shifted * shifted) + 1.0f;
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Without Play services location, detection falls back to the platform providers.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		detectLocation();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates can be requested only after the connection exists. They arrive in
		// onLocationChanged.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				googleApiClient, LOCATION_REQUEST, this);
	}

	private void showServiceAreaDialog() {

		// Keeps at most one service-area dialog. It is not cancelable, so only OK closes it.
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

	private void changeCity(String cityName) {
		// The comparison ignores case, so selecting the same city does nothing.
		if (!cityName.equalsIgnoreCase(preferences.getString("CITY", ""))) {

			resetForCityChange();

			// The airport flag is read before and after the change to detect whether switching
			// city changes it.
			boolean wasAirportOutside = AppPrefs.isAirportOutsideCity(this);
			prefsEditor.putString("CITY", cityName);
			
			
			// Favourites belong to the old city and are cleared together with it.
			prefsEditor.putString("city_favourite", "");
			prefsEditor.putString("customer_favourite", "");
			if (Build.VERSION.SDK_INT >= 9) {
				// commit writes synchronously, so the flag read afterwards runs after the new city
				// is stored.
				prefsEditor.commit();
			} else {
				prefsEditor.commit();
			}

			boolean isAirportOutside = AppPrefs.isAirportOutsideCity(this);

			// Equivalent to wasAirportOutside == isAirportOutside. The vehicle view is hidden only
			// when the flag is unchanged.
			if ((wasAirportOutside && isAirportOutside)
					|| (!wasAirportOutside && !isAirportOutside)) {
				hideVehicleView();
			}


		}
	}

	/**
	 * Disables panels, booking and search, and drops every cached fare so that nothing from the
	 * old city is shown. All four fare lists must already exist.
	 */
	private void resetForCityChange() {
		cross.setVisibility(View.INVISIBLE);
		isCityReset = true;
		cityChanged = true;
		setPanelsEnabled(false);
		bookButton.setEnabled(false);
		setSearchEnabled(false);

		perKm = null;

		fareDetailsHelper.flushCache();

		cityFares.clear();
		dailyFares.clear();
		airportOutstationFares.clear();
		airportFares.clear();

	}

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
				slidingMenu.e();
			}
		} else if (requestCode == REQUEST_ADD_FAVOURITE) {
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

				slidingMenu.e();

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

				fetchNearestDrivers(false);

			}
		} else if (requestCode == REQUEST_LOCATION) {

			if (googleApiClient != null) {
				googleApiClient.connect();
			}

			moveToCurrentLocation();
		} else if (requestCode == REQUEST_SELECT_CITY) {

			// data must be present here, because the extra is read without a null check.
			boolean isCitySelected = data.getBooleanExtra("isSelectedCity", false);

			if (isCitySelected) {

				selectedCity = preferences.getString("CITY", "");

				try {

					// CENTER is a JSON object that maps a city name to a "lat,lng" string. For
					// example, "12.9,77.6" gives lat 12.9 and lng 77.6.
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
					// A missing city key, malformed JSON or a bad number all fall back to
					// geocoding the city name.
					TaskExecutor.executeOnThreadPool(new GeocodeTask(selectedCity), (Void[]) null);
				}
			}

		}

		// Checked outside the chain above. Its code, 12, matches none of the earlier branches.
		if (requestCode == REQUEST_BOOKING) {
			if (resultCode == RESULT_OK) {

				bookingId2 = null;
				
				hideBottomPanel();


			}

		}

	}

	/**
	 * An unknown section gives "". favouriteType and SECTION_MAP are both 6, so that value is
	 * labelled "Map".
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

}
