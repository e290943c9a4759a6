package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.g.a.j;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.VehicleSelectionItem;
import com.talrivio.consumer.model.booking.FareDetailsHelper;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails;
import com.talrivio.consumer.model.maps.IMapAccessDetails;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppPrefs;
import com.talrivio.utils.AppUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements
		DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener,
		Interpolator, RadioGroup.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener,
		OnMapReadyCallback, SaveLocationHelper.SaveLocationListener, FeedbackDialog.FeedbackSubmitListener,
		OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {

	String bookingId;
	String addressText = "";
	String landmarkText = "";

	private String airportCode;
	public boolean isLoading;
	boolean isCarTypeChanged;
	private int minVehicleCount = 1;
	private String airportName = "";
	private String carTypeFilter = "";
	private Button expandCollapseButton;
	private IMapAccessDetails mapAccessDetails;
	private boolean carSelected = false;
	private AbstractNearestDriverDetails.Vehicle selectedVehicle;
	private VehicleSelectionView vehicleSelectionView;
	public Dialog activeDialog;
	ArrayList<AbstractNearestDriverDetails.NearestDriver> nearestDrivers = new ArrayList<AbstractNearestDriverDetails.NearestDriver>();
	ArrayList<VehicleSelectionItem> vehicleItems = new ArrayList<VehicleSelectionItem>();
	private LinearLayout detailedView, bookingLayout;
	private boolean isPickupOutOfArea = false;
	private boolean addressResolved = true;
	private boolean addressFetched = false;
	private boolean fareReady = true;
	private boolean driversAvailable;
	private boolean aiportFlag = false;
	private boolean vehicleHidden = false;
	private boolean isCityReset = true;
	private Interpolator linearInterpolator = new LinearInterpolator();
	private boolean pendingFlag;
	String pickupAddress;
	double pickupLatitude;
	double pickupLongitude;
	String pickupDate;
	String pickupTime;
	private boolean firstLoad = true;
	private GoogleMap googleMap;

	private FareDetailsHelper fareDetailsHelper;
	private RelativeLayout bottomPanel, detailPanel, bottomLayout2;

	private Button favouriteButton;
	private ImageView clearButton, bookingIcon;
	EditText searchField;
	private boolean isAutoZoom = true;
	private boolean isAirportMode;
	private boolean mapReady = false;
	private int customerFavType = 1, SECTION_AUTOCOMPLETE = 3;
	private int favouriteType = 6;
	private int currentSection = 1;
	private FavouriteItem selectedFavourite;
	String carCategory;
	private PlaceAutocompleteTask placeAutocompleteTask;
	CityLookupHelper cityLookupHelper;
	AddressGeocodeTask addressGeocodeTask;
	SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;
	int MODE_CITY = 1;
	int MODE_AIRPORT = 2;
	private int MODE_RENTAL = 3;
	int bookingType = MODE_CITY;
	LinearLayout airportLayout;
	ArrayList<FavouriteItem> favouriteItems;
	private boolean cityChanged = false;
	private TextView fareText;
	TextView fareText2;
	View connectionErrorView;
	PerKM perKm;
	LinearLayout airportInfoLayout;
	TimePicker timePicker;
	private DatePicker datePicker;
	int pickupDay, pickupMonth, pickupYear, pickupHour, pickupMinute;
	private Calendar pickupCalendar;
	private View couponCodeLayout;
	private boolean isCouponApplied;
	private String bookingType2 = "p2p";
	private String currentBookingType = "p2p";
	AnalyticsTracker analyticsTracker;
	private LocalyticsSession analyticsSession;
	private RadioButton p2pRadioButton;
	private int REQUEST_REFER_LOGIN = 11;
	int REQUEST_PROFILE = 12;
	int REQUEST_BOOKING = 13;
	private int REQUEST_REGISTER = 14;
	int REQUEST_LOCATION = 15;
	/**
	 * These two listener instances are created once, so the same pair is swapped in and out by
	 * snapMinutesToQuarter.
	 */
	private TimePicker.OnTimeChangedListener startTimeListener = new StartTimeListener(this);
	private TimePicker.OnTimeChangedListener endTimeListener = new EndTimeListener(this);

	private void refreshAirportState() {
		// If the airport trip type is chosen but the selected vehicle does not allow airport
		// trips, the airport option is hidden and turned off.
		if ("at".equals(getBookingType()) && getSelectedVehicle() != null
				&& !getSelectedVehicle().isEnableAirport()) {
			showAirportOption(false);
			setAirportToggle(false);
		}
	}

	private void showViewWithText(View view, boolean visible, String text) {
		// Nothing is shown or animated while isLoading is true.
		if (!isLoading) {
			if (visible) {
				((TextView) view).setText(text);
			}
			slideViewVertically(visible, view);
		}
	}

	private void slideViewVertically(final boolean visible, final View view) {
		findViewById(R.id.relativeLayout1).bringToFront();
		// When showing, the view slides from getHeight() + 50 px below to 0. Hiding reverses this.
		// Either way the animation runs only if the shown state actually changes.
		j animation = j.a(view, "translationY",
				new float[]{visible ? view.getHeight() + 50 : 0,
						visible ? 0 : view.getHeight() + 50});
		if (visible) {
			if (!view.isShown()) {
				// The view is made visible before the animation starts, so it is drawn while
				// sliding in.
				setViewVisibility(view, visible);
				animation.b(200);
				animation.a(linearInterpolator);
				animation.a();
			}
		} else if (view.isShown()) {
			animation.b(200);
			animation.a(linearInterpolator);
			animation.a(new MainMapViewCallback(this, view));
			animation.a();
		}
	}

	private void slideInView(final View view) {
		// The view starts 1.25 × its height below, with the quarter truncated by integer division.
		// For example, a 200 px view starts at 250 px.
		j animation = j.a(view, "translationY", new float[]{view.getHeight()
				+ view.getHeight() / 4, 0});
		setViewVisibility(view, true);
		animation.b(400);
		animation.a(linearInterpolator);
		animation.a(new MainMapOverlayCallback(this));
		animation.a();
	}

	private void setViewVisibility(View view, boolean visible) {
		// While this flag is set, every view passed in is forced to GONE. setSearchMode sets it
		// while the search panel is up.
		if (isPickupOutOfArea) {
			view.setVisibility(View.GONE);
		} else {
			if (visible) {
				view.setVisibility(View.VISIBLE);
				// Showing a view clears firstLoad and cityChanged, so a later onMapReady will not
				// slide the vehicle view in again.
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

	final void hideVehicleView() {
		a(detailedView);
		// The panel is collapsed only when no drivers are available and the vehicle view was not
		// already hidden.
		if (!driversAvailable && !vehicleHidden) {
			collapsePanel();
		}
	}

	final void showVehicleView() {
		if (detailedView.getVisibility() != View.VISIBLE) {
			Animation animation = panelLocked();
			detailedView.setAnimation(animation);
			detailedView.setVisibility(View.VISIBLE);
		}
	}

	private void showPinAnimated() {
		Animation animation = favouriteTypeSaved();
		bookingIcon.setAnimation(animation);
		bookingIcon.setVisibility(View.VISIBLE);
	}

	private void showPickUpButton() {
		// The button is animated in only while bottomPanel is not visible.
		if (bottomPanel.getVisibility() != View.VISIBLE) {
			Animation animation = panelLocked();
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

	private void toggleVehicleView(final View view) {
		if (!view.isShown()) {
			setViewVisibility(view, true);
		} else {
			AppLogger.log("animating");
			// The selection is cleared and drivers are shown unfiltered (null vehicle), so markers
			// cover every vehicle type.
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

	private void setSearchMode(boolean visible) {
		if (visible) {
			detailPanel.setVisibility(8);
			couponCodeLayout.setVisibility(8);
			bottomLayout2.setVisibility(8);
			hidePickUpButton();
			RelativeLayout view = (RelativeLayout) findViewById(R.id.stub_search_location);
			Animation animation = panelLocked();
			view.setVisibility(View.VISIBLE);
			view.setAnimation(animation);
			hideKeyboard();
			loadFavourites();
			setActionButtonsVisible(false);
			setVehicleViewVisible(false);

			// This is set after the views are hidden, so any later setViewVisibility call keeps
			// them hidden until search mode ends.
			isPickupOutOfArea = true;

			detailedView.setVisibility(View.INVISIBLE);
		} else {
			// This is cleared before the panels are shown again, because setViewVisibility hides
			// everything while it is set.
			isPickupOutOfArea = false;
			detailPanel.setVisibility(View.VISIBLE);
			couponCodeLayout.setVisibility(View.VISIBLE);
			bottomLayout2.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.stub_search_location))
					.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);

			AppLogger.log("showSearchView :: citychange " + cityChanged);
			if (cityChanged) {
				isCityReset = true;
				fetchNearestDrivers(visible);
			}
			setActionButtonsVisible(true);
			setVehicleViewVisible(true);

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

	private void showVehicleViewOnLoad() {
		AppLogger.log("showVehicleViewOnScreenLoad :: starting ");
		if (firstLoad) {
			AppLogger.log("showVehicleViewOnScreenLoad");
			setActionButtonsVisible(true);
			vehicleSelectionView.setItems(vehicleItems);
			slideInView(findViewById(R.id.view_vehicle_with_buttons));
		}
	}

	public boolean isAirportLocation() {
		if (AppPrefs.getAirportProximity(this, pickupLatitude, pickupLongitude)
				.equalsIgnoreCase("at"))
			return true;
		else
			return false;
	}

	@Override
	public void onVehicleSelected(AbstractNearestDriverDetails.Vehicle vehicle) {
		AppLogger.log("" + vehicle);
		// A null selection is ignored and the previous vehicle is kept.
		if (vehicle != null) {
			selectedVehicle = vehicle;
		}
	}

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
		// Vehicles are shown only after a drivers response has filled vehicleItems. The first load
		// slides the view in, and a city change rebuilds it.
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

	public List<VehicleSelectionItem> buildVehicleItems(
			List<AbstractNearestDriverDetails.Vehicle> vehicles,
			List<AbstractNearestDriverDetails.NearestDriver> drivers) {

		List<VehicleSelectionItem> vehicleSelectionItems = new ArrayList<VehicleSelectionItem>();
		for (AbstractNearestDriverDetails.Vehicle vehicle : vehicles) {
			// The ETA comes from the first driver whose vehicle type matches case-insensitively.
			// When no driver matches it is -1.
			AbstractNearestDriverDetails.NearestDriver driver = findNearestDriver(
					drivers, vehicle.getType());
			vehicleSelectionItems.add(new VehicleSelectionItem(vehicle,
					driver != null ? driver.getEta() : -1, null));
		}
		AppLogger.log("return count::" + vehicleSelectionItems.size());
		return vehicleSelectionItems;
	}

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

	@Override
	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		// Only the "nearest_cabs" property is handled. A null response or a status other than
		// "success" shows the connection-error banner with the server-provided text or the
		// fallback text.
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

					// Both lists are refilled in place rather than replaced, because the same
					// vehicleItems instance is handed to setVehicleItems and the vehicle view.
					nearestDrivers.clear();
					nearestDrivers.addAll(responseData.getNearestDrivers());

					vehicleItems.addAll(buildVehicleItems(
							responseData.getCarTypes(), nearestDrivers));

					setVehicleItems(vehicleItems);

					// At most one filter runs. Pick-later airport comes first, then pick-later,
					// then airport, which runs only when isLoading is false.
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

	private void trackCarTypeChange(String currentType, int currentEta,
			String type, int eta, String city) {

		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", "Car Type");
		prefsEditor.putString("action", "Car Type Changed");
		prefsEditor.putString("label", currentType);
		prefsEditor.putString("screen_name", "Main");
		// commit writes synchronously, so the preferences are stored before the event is tracked.
		prefsEditor.commit();
		HashMap<String, String> attributes = analyticsTracker
				.getLocalyticsAttributes();
		// The shared attribute map is cleared first, so keys from an earlier event are not sent
		// again.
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

	private void trackNoCabsFound(String city) {

		HashMap<String, String> eventAttributes = new HashMap<String, String>();
		eventAttributes.put("CITY", city);
		eventAttributes.put("mode", "Mobile");
		AppLogger.log("::::: No Cabs :::::::");
		analyticsSession.tagEvent("No Cab Found", eventAttributes);

	}

	private String formatEta(int eta) {
		// Buckets are checked in order, so 10 falls in "5 to 10" and 15 in "10 to 15". Any
		// negative ETA, including the -1 set by buildVehicleItems when no driver matches, gives
		// "No Cab".
		return eta >= 0 && eta < 5 ? "Less Than 5" : eta >= 5 && eta <= 10 ? "5 to 10" : eta >= 10 && eta <= 15 ? "10 to 15" : eta > 15 ? "More Than 15" : "No Cab";
	}

	/**
	 * This has a side effect: currentBookingType is refreshed from the radio button on every call.
	 */
	private String getBookingType() {
		if (p2pRadioButton.isChecked()) {
			currentBookingType = "p2p";
		} else {
			currentBookingType = "at";
		}
		// In airport mode the result is "at" if either bookingType2 or the radio selection is
		// "at". Outside airport mode only bookingType2 decides.
		return isAirportMode
				? !bookingType2.equalsIgnoreCase("at") && !currentBookingType.equalsIgnoreCase("at") ? "p2p" : "at"
				: bookingType2.equalsIgnoreCase("at") ? "at" : "p2p";
	}

	public void confirm_Booking(View view) {
		perKm = getSelectedFare();
		// When no fare is loaded yet, a pick-later fare load is started and the user must tap
		// again. Booking goes ahead only with a fare in hand.
		if (perKm == null) {
			loadPickLaterFare();
			Toast.makeText(this, "Please wait while fare are fetched",
					Toast.LENGTH_SHORT).show();
		} else {
			startBooking(1.0f);
		}
	}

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
		// The partner code is compared ignoring case.
		String message = "TFSPAYTM".equalsIgnoreCase(partnerCode) ? preferences
				.getString(
						"PARTNER_REFERRAL_CODE_REGISTRATION_MSG",
						"Congratulations, \u20b9rfAmnt has been added to your TFS credits. Link your PayTM wallet to enjoy cashless rides.")
				: referralMsg;
		// The placeholder "rfAmnt" becomes the stored amount, or an empty string if none is
		// stored, and the "$TFSXXXXX$" token is removed.
		message = message.replace("rfAmnt", preferences.getString(
				"REFERRAL_AMOUNT", "")).replace("$TFSXXXXX$", "");
		msg.setText(message);
		Button dialogDismissbutton = (Button) dialog
				.findViewById(R.id.dismissBut);
		dialogDismissbutton
				.setOnClickListener(new DialogDismissListener(this, dialog));
		// The flag is cleared before the dialog is shown, so the dialog appears once each time the
		// flag is set.
		prefsEditor.putBoolean("is_referrer", false);
		prefsEditor.apply();
		prefsEditor.commit();
		dialog.show();
	}

	public void pickUpTimeLayout(View v) {
		expandPanel();
		showPickupTimeDialog();
	}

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
		// This is the default pickup time and also the lower bound checked in confirmPickupTime. A
		// city booking starts at now, an airport booking at 0.75 hours (45 minutes) ahead, and a
		// rental at PACKAGE_LEAD_TIME hours ahead, 3.5 by default.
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
		// The dialog is not cancelable, so DONE is the only way out of it.
		alertDialogPicker.setCancelable(false);

		alertDialogPicker.setPositiveButton("DONE", new ConfirmBookingClickListener(this));
		alertDialogPicker.show();
	}

	final String getPickupModeLabel() {
		// An unknown bookingType gives an empty label.
		return bookingType == MODE_CITY ? "Pick Now"
				: bookingType == MODE_AIRPORT ? "Pick Later"
						: bookingType == MODE_RENTAL ? "Package" : "";
	}

	public boolean confirmPickupTime() {
		// This is reset first, so the method returns true only when the time was accepted and
		// stored.
		pendingFlag = false;
		pickupHour = timePicker.getCurrentHour();
		pickupMinute = timePicker.getCurrentMinute();
		pickupDay = datePicker.getDayOfMonth();
		// DatePicker months are 0-based, so one is added here for the dd/MM/yyyy string and
		// subtracted again when setting the Calendar.
		pickupMonth = datePicker.getMonth() + 1;
		pickupYear = datePicker.getYear();

		// getInstance keeps the current seconds and milliseconds, because set(...) does not clear
		// them.
		Calendar futureDateCal = Calendar.getInstance();
		futureDateCal.set(pickupYear, pickupMonth - 1, pickupDay, pickupHour,
				pickupMinute);

		// The baseline is pickupCalendar as set when the dialog opened. For airport and rental
		// bookings that is the rounded lead time, so any choice earlier than the suggested default
		// is rejected.
		double timeDiff = futureDateCal.getTimeInMillis()
				- pickupCalendar.getTimeInMillis();
		// This is a difference in milliseconds divided by 86,400,000 (1000 * 60 * 60 * 24). For
		// example, 36 hours ahead gives 1.5. The product fits in an int.
		double dayDiff = timeDiff / (1000 * 60 * 60 * 24);
		// The accepted range is [0, 60) days after that baseline. A negative difference and 60 or
		// more days each only show a toast and leave pickupDate and pickupTime unchanged.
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
				// Both sides use dd/MM/yyyy, so the string comparison matches on calendar day. For
				// example, "05/03/2024" equals today's formatted date.
				if (todayAsString.equals(pickUpDate)) {
					String str = "Today, " + padTwoDigits(pickupHour) + ":"
							+ padTwoDigits(pickupMinute);
					fareText.setText(str);
					String sub_string = new SimpleDateFormat("hh:mm a")
							.format(futureDateCal.getTime());
					// The label that stays shown uses the 12-hour "hh:mm a" form, e.g. "Today
					// 09:15 PM".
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

	private static String padTwoDigits(int value) {
		// Single digits get a leading zero, e.g. 7 gives "07" and 12 gives "12".
		return value >= 10 ? String.valueOf(value)
				: "0" + String.valueOf(value);
	}

	// Snaps the minute to a quarter hour; a step of one minute moves on to the next quarter.
	// The listener is swapped while the picker is updated.
	private void snapMinutesToQuarter(TimePicker view, int hour, int minute) {
		// The snapped minute is the quarter at or below the picked one. For example, 14 gives 0
		// and 37 gives 30. When the picked minute is exactly one past that quarter, the picker was
		// stepped up by one from a quarter, so the next quarter is chosen: 16 gives 30, 31 gives
		// 45, 1 gives 15, and 46 wraps to 0.
		int targetMinute = 0;
		pickupMinute = minute;
		// startTimeListener is installed before setCurrentMinute and endTimeListener after it.
		// Keep this order so that the picker's own change callback during the update goes to the
		// first listener.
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
		// A difference of one is read as a single upward step. Larger differences keep the lower
		// quarter, so typing 29 gives 15, not 30.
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

	final void loadPickNowFare() {
		carSelected = false;
		String city = preferences.getString("CITY", "");
		// No fare is requested when either coordinate is exactly 0 or when no CITY is stored.
		if (pickupLatitude != 0 && pickupLongitude != 0) {
			if (!city.isEmpty())
				fareDetailsHelper.getPickNowFare(this, buildFaresUrl(), true);
		}
	}

	final void loadPickLaterFare() {
		carSelected = false;
		fareDetailsHelper.getPickLaterFare(this, requestFares());
	}

	private String buildFaresUrl() {
		String city = preferences.getString("CITY", "");
		// The request is always for a pick-now trip (trip_type=pn) at the rounded current time and
		// today's date.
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

	class GeocodeTask extends AsyncTask<Void, Void, String> {

		String address;
		LatLng latLng;

		public GeocodeTask(String address) {
			this.address = address;
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject location = geocodeAddress(this.address);
			latLng = parseLatLng(location);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			applyLocation(result);
		}

		protected void applyLocation(String result) {
			// latLng is set in doInBackground on the worker thread and read here on the UI thread.
			// result is always null.
			pickupLatitude = latLng.latitude;
			pickupLongitude = latLng.longitude;
			super.onPostExecute(result);
		}
	}

}
