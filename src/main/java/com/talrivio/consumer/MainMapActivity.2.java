package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talrivio.consumer.drawer.DrawerItem;
import com.talrivio.consumer.drawer.DrawerItemsProvider;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.consumer.model.booking.BookingImpl;
import com.talrivio.consumer.model.booking.FareDetails;
import com.talrivio.consumer.model.booking.FareDetailsHelper;
import com.talrivio.consumer.model.booking.IBookingDetails;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.paytm.PayTMActivity;
import com.talrivio.consumer.refferal.ReferralActivity;
import com.talrivio.consumer.widget.SlideMenuItemView;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.DotsProgressBar;
import com.talrivio.utils.TaskExecutor;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements DialogInterface.OnCancelListener,
		TextWatcher, View.OnClickListener, Interpolator, RadioGroup.OnCheckedChangeListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraChangeListener, OnMapReadyCallback, SaveLocationDialog.SaveLocationListener,
		FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener,
		VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {

	private ImageView slideButton;
	SlidingMenu slidingMenu;
	private NearbyDriversTask nearbyDriversTask;
	private ReverseGeocodeTask reverseGeocodeTask;
	private ArrayList<FavouriteItem> cityFavouriteList;
	private ArrayList<FavouriteItem> favouriteList;
	private ArrayList<FavouriteItem> customerFavouriteList;
	private ArrayList<FavouriteItem> adapterFavourites;
	ArrayList<FavouriteItem> favouriteItems;
	EditText searchField;
	FareFetchTask fareFetchTask;
	private TextView userNameText;
	private TextView rateUsText;
	private TextView speakToUsText;
	private ImageView profileArrow;
	private DotsProgressBar dotsProgressBar;
	private Button favouriteButton;
	private ListView favouriteListView;
	private FavouritesTask favouritesTask;
	private AutocompleteTask autocompleteTask;
	private String city;
	TrackingTask trackingTask;
	private TextView extraChargeText;
	// booking tracking layout
	private RelativeLayout trackingLayout;
	private TextView trackingTimeText;
	private ImageView bookedCarImage;
	private ImageView trackingTaxiImage;
	String bookingId;
	private boolean useVtsTrackTaxiEta;
	private Button expandCollapseButton;
	private LinearLayout detailedView;
	private IBookingDetails bookingDetails;
	private FareDetailsHelper fareDetailsHelper;
	LinearLayout pickupTimeLayout;
	private TextView pickupTimeText;
	LinearLayout bottomLayout;
	private View couponCodeLayout;
	private int fareMode;
	private int selectedFareIndex;
	PerKM selectedFare;
	private RadioGroup bookingTypeGroup;
	private RadioButton inCityRadio;
	private RadioButton airportRadio;
	private LinearLayout dropLocationTypeLayout;
	public boolean isVisible;
	private RelativeLayout mapLayout;
	private RelativeLayout mapContainerLayout;
	private RelativeLayout pickupLocationLayout;
	TextView couponCodeText;
	HashMap<String, String> analyticsParams;
	ProgressDialog progressDialog;
	private LinearLayout extraChargeLayout;
	private LinearLayout saveLocationLayout;
	private ImageButton currentLocationButton;
	AnalyticsTracker analyticsTracker;
	private ImageView googleLogo;
	private Typeface menuTypeface;
	private VehicleSelectionView vehicleSelectionView;
	View noCabsView;
	String bookingStatus;
	TextView searchText;
	Button loginButton;
	Button pickNowButton;
	Button pickLaterButton;
	Button confirmButton;
	public Dialog activeDialog;
	SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;
	private Location lastLocation;
	private boolean expectingUpdates;
	private HashSet<Marker> pendingMarkers = new HashSet<>();
	private String currentAddress = "";
	private String locality = "";
	/**
	 * The text length must exceed this value before an autocomplete search starts.
	 */
	private int minSearchLength = 1;
	private int popularType = 2;
	/**
	 * Result type codes are compared with FavouriteItem.fav_type. -1 marks an abandoned search in
	 * trackSearchClick.
	 */
	private int favouriteType = 1;
	private int autocompleteType = 3;
	private int recentType = 4;
	private int noResultType = -2;
	private int searchType = 6;
	private String searchQuery = "";
	/**
	 * This starts as true, so no address lookup counts as pending when the screen opens.
	 */
	private boolean addressResolved = true;
	String pickupAddress = "";
	private boolean faresLoaded = false;
	private int defaultFareMode = 2;
	private ArrayList<PerKM> dailyFares = null;
	private ArrayList<PerKM> cityFares = null;
	private ArrayList<PerKM> atKmFares = null;
	private ArrayList<PerKM> p2pFares = null;
	private int trackRefreshTime = 0;

	/**
	 * Picasso target that puts a downloaded bitmap on one map marker. A null bitmap leaves the
	 * marker's current icon in place, and an IllegalArgumentException while setting the icon is
	 * only printed.
	 */
	public class MarkerIconTarget implements Target {

		private Marker marker;

		public MarkerIconTarget(Marker marker) {
			this.marker = marker;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			try {
				if (bitmap != null) {
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
				MainMapActivity.this.pendingMarkers.remove(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			MainMapActivity.this.pendingMarkers.remove(this);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}

	}

	/**
	 * Resolves an address to coordinates in the background and stores them.
	 */
	class AddressGeocodeTask extends AsyncTask<Void, Void, String> {
		LatLng latLng;
		String address;

		public AddressGeocodeTask(String address) {
			this.address = address;
		}

		@Override
		protected String doInBackground(Void... params) {
			latLng = MainMapActivity.this.parseLatLng(MainMapActivity.this.fetchGeocodeJson(address));
			return null;
		}

		/**
		 * The coordinates are written here, on the UI thread, rather than in doInBackground. The
		 * String result is always null and carries nothing.
		 */
		@Override
		protected void onPostExecute(String result) {
			MainMapActivity.this.addressLatitude = latLng.latitude;
			MainMapActivity.this.addressLongitude = latLng.longitude;
			super.onPostExecute(result);
		}
	}

	// Rebuilds the per-km fare list and shows the peak time surcharge, if any.
	private void setAtKmFares(FareDetails details) {
		faresLoaded = true;
		ArrayList<FareDetails.Fares> perKmfares = details.getResponse_data().getPerKmfares();
		// atKmFares is created in initViews, so this must not run before initViews. The list is
		// cleared even when the response has no fares; fareMode and the selection then stay
		// unchanged.
		atKmFares.clear();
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
				// An empty or null minimum fare counts as 0. Otherwise the string must parse as a
				// double.
				km.minimum_fare = Double.valueOf(TextUtils.isEmpty(fares.getMinimum_fare()) ? "0"
						: fares.getMinimum_fare());
				// Any value above zero sets the flag: "1" gives true, while "0", an empty string
				// or null give false. A value that does not parse as a number throws
				// NumberFormatException.
				km.minimum_fare_flag = Double.valueOf(TextUtils.isEmpty(fares.getMinimum_fare_flag()) ? "0"
						: fares.getMinimum_fare_flag()) > 0.0;
				atKmFares.add(km);
			}
			fareMode = defaultFareMode;
			// The stored selection is re-read only when selectedFareIndex still points inside the
			// rebuilt list. Otherwise selectedFare and the banner keep their earlier state.
			if (atKmFares.size() > selectedFareIndex) {
				selectedFare = getSelectedFare();
				if (selectedFare != null) {
					// The surcharge must be null or numeric. The banner appears only when it is
					// above zero; for example "50" shows "Rs.50/- peak time additional surcharge",
					// and "0" hides the banner.
					if (selectedFare.surcharge != null && Float.parseFloat(selectedFare.surcharge) > 0.0F) {
						extraChargeText.setText("Rs." + selectedFare.surcharge + "/- peak time additional surcharge");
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
		faresLoaded = true;
		// Unlike the per-km variant, a null response is ignored here. faresLoaded is still set to
		// true.
		if (details != null) {
			ArrayList<FareDetails.Fares> perKmfares = details.getResponse_data().getPerKmfares();
			p2pFares.clear();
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
					p2pFares.add(km);
				}
				fareMode = defaultFareMode;
				if (p2pFares.size() > selectedFareIndex) {
					selectedFare = getSelectedFare();
					if (selectedFare != null) {
						if (selectedFare.surcharge != null && Float.parseFloat(selectedFare.surcharge) > 0.0F) {
							extraChargeText.setText("Rs." + selectedFare.surcharge + "/- peak time additional surcharge");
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
	 * Binds the main screen views, sets their starting visibility and creates the fare lists. It
	 * must run before any fare setter or tracking code uses these fields.
	 */
	private void initViews() {
		// Preferences are loaded first because setTextFromPreferences and initTrackingViews below
		// read them.
		preferences = getSharedPreferences("TFSCustomerApp", 0);
		prefsEditor = preferences.edit();
		bookingDetails = new BookingImpl();
		fareDetailsHelper = new FareDetailsHelper();
		searchText = (TextView) findViewById(R.id.search_text);
		searchText.setOnClickListener(new SearchTextClickListener(this));
		googleLogo = (ImageView) findViewById(R.id.google_logo);
		slideButton = (ImageView) findViewById(R.id.slide_button);
		slideButton.setOnClickListener(new SlideButtonClickListener(this));
		slideButton.setVisibility(View.INVISIBLE);
		favouriteButton = (Button) findViewById(R.id.save_button);
		favouriteButton.setSelected(false);
		currentLocationButton = (ImageButton) findViewById(R.id.btnCurrentLocation);
		pickNowButton = (Button) findViewById(R.id.btn_pick_now);
		pickLaterButton = (Button) findViewById(R.id.btn_pick_later);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		extraChargeText = (TextView) findViewById(R.id.tv_extracharge);
		setTextFromPreferences(pickNowButton, "PICK_NOW_TEXT");
		setTextFromPreferences(pickLaterButton, "PICK_LATER_TEXT");
		pickLaterButton.setOnClickListener(this);
		pickNowButton.setOnClickListener(this);
		setActionButtonsVisible(false);
		findViewById(R.id.view_vehicle_with_buttons).setVisibility(View.INVISIBLE);
		initVehicleSelectionView();
		noCabsView = findViewById(R.id.tv_no_cabs);
		noCabsView.setVisibility(View.GONE);
		mapLayout = (RelativeLayout) findViewById(R.id.rl_map);
		mapContainerLayout = (RelativeLayout) findViewById(R.id.rl_map_con);
		pickupLocationLayout = (RelativeLayout) findViewById(R.id.rl_pickuplocation);
		pickupTimeLayout = (LinearLayout) findViewById(R.id.ll_PickUpTime);
		pickupTimeText = (TextView) findViewById(R.id.tv_pickupTime);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		extraChargeLayout = (LinearLayout) findViewById(R.id.ll_extracharge);
		couponCodeLayout = findViewById(R.id.ll_couponCode);
		couponCodeText = (TextView) findViewById(R.id.tv_coupon_code);
		dropLocationTypeLayout = (LinearLayout) findViewById(R.id.ll_dropLocType);
		bookingTypeGroup = (RadioGroup) findViewById(R.id.rg_dropType);
		bookingTypeGroup.setOnCheckedChangeListener(this);
		inCityRadio = (RadioButton) findViewById(R.id.rg_inCity);
		// In-city starts checked, and the listener registered above is called for this change.
		inCityRadio.setChecked(true);
		inCityRadio.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
		airportRadio = (RadioButton) findViewById(R.id.rg_airport);
		expandCollapseButton = (Button) findViewById(R.id.btn_expandcollapse);
		expandCollapseButton.setOnClickListener(this);
		expandCollapseButton.setVisibility(View.INVISIBLE);
		detailedView = (LinearLayout) findViewById(R.id.ll_detailedView);
		detailedView.setVisibility(View.INVISIBLE);
		saveLocationLayout = (LinearLayout) findViewById(R.id.ll_save_location);
		saveLocationLayout.setVisibility(View.INVISIBLE);
		fareMode = defaultFareMode;
		// The fare lists are created here, and the fare setters rely on that.
		dailyFares = new ArrayList<>();
		cityFares = new ArrayList<>();
		atKmFares = new ArrayList<>();
		p2pFares = new ArrayList<>();
		detailedView.setVisibility(View.INVISIBLE);
		initTrackingViews();
		analyticsParams = new HashMap<>();
		progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
		// The progress dialog cannot be dismissed with back; only code can close it.
		progressDialog.setCancelable(false);
	}

	private void initTrackingViews() {
		bookedCarImage = (ImageView) findViewById(R.id.img_BookedCar);
		trackingTaxiImage = (ImageView) findViewById(R.id.img_TrackingTaxi);
		trackingTimeText = (TextView) findViewById(R.id.txt_TrackingTime);
		trackingLayout = (RelativeLayout) findViewById(R.id.rl_TrackingLayout);
		trackingLayout.setVisibility(View.GONE);
		// The default refresh value is 20 when the key was never stored.
		trackRefreshTime = preferences.getInt("TRACK_PAGE_REFRESH_TIME", 20);
		// The flag is stored as a string and is on only for "1". Any other number turns it off,
		// and a non-numeric value throws NumberFormatException.
		useVtsTrackTaxiEta = Integer.parseInt(preferences.getString("USE_VTS_TRACK_TAXI_ETA", "0")) == 1;
		if (getIntent() != null) {
			bookingId = getIntent().getStringExtra("booking_id");
			if (bookingId != null) {}
		}
	}

	private void initVehicleSelectionView() {
		vehicleSelectionView = (VehicleSelectionView) findViewById(R.id.vehicle_selection);
		vehicleSelectionView.setContext((Context) this);
		vehicleSelectionView.setVehicleSelectionListener((VehicleSelectionView.VehicleSelectionListener) this);
	}

	// Replaces the view's text with the one stored under the given preference key, if there is one.
	private void setTextFromPreferences(View view, String key) {
		// Nothing happens when the key is absent, so the layout text stays. The type check runs
		// only for a stored key, so a view that is not a TextView throws only then.
		if (preferences.contains(key)) {
			String string = preferences.getString(key, null);
			if (view instanceof Button) {
				((Button) view).setText(string);
			} else {
				if (!(view instanceof TextView)) {
					throw new IllegalArgumentException("this method only supports button and textview");
				}
				((TextView) view).setText(string);
			}
		}
	}

	// Reports which kind of search result was picked.
	private void trackSearchClick(FavouriteItem item) {
		String label = "";
		// searchType changes only for the four known result types. An abandoned search (-1) keeps
		// the previous searchType, and any other type is tracked with an empty label.
		if (item.fav_type == favouriteType) {
			searchType = favouriteType;
			label = "Favourite";
		} else if (item.fav_type == popularType) {
			searchType = popularType;
			label = "Popular";
		} else if (item.fav_type == autocompleteType) {
			searchType = autocompleteType;
			label = "Auto-complete";
		} else if (item.fav_type == recentType) {
			searchType = recentType;
			label = "Recent";
		} else if (item.fav_type == -1) {
			label = "Abandoned Search";
		}
		AppUtils.initTracking(this);
		// The event fields are committed to preferences before track() is called.
		prefsEditor.putString("category", "Search");
		prefsEditor.putString("action", "Search Clicked");
		prefsEditor.putString("label", label);
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		HashMap<String, String> map = analyticsTracker.getParams();
		// The shared params map is cleared so that keys from an earlier event are not sent with
		// this one.
		map.clear();
		map.put("result", label);
		analyticsTracker.setParams(map);
		analyticsTracker.track(this);
	}

	private void initSearchViews() {
		favouriteListView = (ListView) findViewById(R.id.lv_search_location);
		favouriteListView.setOnItemClickListener(new FavouriteItemClickListener());
		// When no city is stored, the city is an empty string, not null.
		city = preferences.getString("CITY", "");
		searchField = (EditText) findViewById(R.id.et_search);
		searchField.addTextChangedListener(this);
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
		favouriteList = new ArrayList<>();
		cityFavouriteList = new ArrayList<>();
		adapterFavourites = new ArrayList<>();
		customerFavouriteList = new ArrayList<>();
		favouriteItems = new ArrayList<>();
	}

	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), 0);
	}

	/**
	 * Each call replaces fareFetchTask with a new task for the given item.
	 */
	public void fetchFavouriteFares(FavouriteItem item) {
		fareFetchTask = new FareFetchTask(item);
		TaskExecutor.executeOnThreadPool(fareFetchTask, (Void[]) null);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		AppLogger.debug("consumerApp", "Content: " + editable);
		// a search still running for the previous text is dropped
		if (autocompleteTask != null && autocompleteTask.getStatus().name().equals(AsyncTask.Status.RUNNING.name())) {
			autocompleteTask.cancel(true);
			AppLogger.log("async cancelled");
		}
		searchQuery = editable.toString();
		// Searching starts only above minSearchLength characters: with minSearchLength at 1, "ab"
		// starts an autocomplete task while "a" or "" clears the list. If minSearchLength is
		// raised, lengths from 2 up to it fall through both branches and leave the list as it is.
		if (editable.length() > minSearchLength) {
			if (AppConfig.DEBUG) {
				AppLogger.log("Content: " + editable);
			}
			autocompleteTask = new AutocompleteTask(searchQuery);
			TaskExecutor.executeOnThreadPool(autocompleteTask, (Void[]) null);
		} else if (editable.length() <= 1) {
			AppLogger.info("consumerApp", "_________Caught now________");
			dotsProgressBar.setVisibility(View.GONE);
			favouriteListView.setAdapter(null);
			adapterFavourites.clear();
			FavouriteListAdapter emptyAdapter = new FavouriteListAdapter(this, adapterFavourites);
			favouriteListView.setAdapter(emptyAdapter);
			if (editable.length() == 0) {
				FavouriteListAdapter favouritesAdapter = new FavouriteListAdapter(this, favouriteList);
				favouriteListView.setAdapter(favouritesAdapter);
				googleLogo.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

	private void initSlidingMenu() {
		// menu layout behind the content, then the sliding menu itself
		a(R.layout.sliding_menu);
		slidingMenu = a();
		slidingMenu.setMode(0);
		slidingMenu.setFadeDegree(0.5F);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.5F);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setTouchmodeMarginThreshold(100);
		Animation animation = createMenuAnimation();
		slidingMenu.setAnimation(animation);
		slidingMenu.a(new SlidingMenuListener());
		slidingMenu.a(new SlidingMenuStateListener(this));
		rateUsText = (TextView) findViewById(R.id.tv_rateus);
		speakToUsText = (TextView) findViewById(R.id.tv_speak);
		rateUsText.setText(preferences.getString("RATE_US", "Rate Us"));
		rateUsText.setTypeface(menuTypeface);
		// Only "true", in any case, shows the stored SPEAK_TO_US text; any other value shows
		// "Feedback".
		if ("true".equalsIgnoreCase(preferences.getString("SHOW_KONOTOR", "false"))) {
			speakToUsText.setText(preferences.getString("SPEAK_TO_US", "Speak to Us"));
		} else {
			speakToUsText.setText("Feedback");
		}
		speakToUsText.setTypeface(menuTypeface);
		profileArrow = (ImageView) findViewById(R.id.iv_profile_arrow);
		loginButton = (Button) findViewById(R.id.signIn_Up);
		userNameText = (TextView) findViewById(R.id.tv_user);
		// A logged-in user with no stored name is shown as "Guest", the same as a logged-out user.
		if (preferences.getBoolean("loggedin", false)) {
			loginButton.setVisibility(View.GONE);
			String string = preferences.getString("customer_name", "Guest");
			userNameText.setText(string);
			profileArrow.setVisibility(View.VISIBLE);
		} else {
			profileArrow.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			userNameText.setText("Guest");
		}
		userNameText.setTypeface(menuTypeface);
		loginButton.setOnClickListener(new LoginClickListener(this));
		// The menu is filled last, after the sliding menu layout has been set and the preferences
		// have been read.
		populateMenu();
	}

	private void populateMenu() {
		final LinearLayout menu = (LinearLayout) findViewById(R.id.view_menu);
		// Old entries are removed first so that rebuilding the menu does not duplicate them.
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
				listener = new MainMapMenuActionB(this);
				break;
			case REFERRAL:
				listener = new MainMapMenuActionC(this);
				break;
			case ABOUT_US:
				listener = new MainMapMenuActionF(this);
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
			// Item types not listed above get a null owner.
			default:
				break;
			}
			item.setOwner(listener);
			slideMenuItemView.setItem(item);
			menu.addView(slideMenuItemView);
		}
	}

	private void trackDashboardEvent(String category, String action) {
		AppUtils.initTracking(this);
		prefsEditor.putString("category", category);
		prefsEditor.putString("action", action);
		prefsEditor.putString("screen_name", "Dashboard");
		prefsEditor.commit();
		HashMap<String, String> map = analyticsTracker.getParams();
		// The params are cleared so that this event goes out with no extra keys.
		map.clear();
		analyticsTracker.setParams(map);
		analyticsTracker.track(this);
	}

	private void showConfirmDialog(String message, int action) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setMessageText((CharSequence) message).setPositiveButton("OK", new ConfirmDialogOkListener(this, action));
		builder.setNegativeButton("Cancel", new ConfirmDialogCancelListener(this));
		// Below API 11 only the title colour differs; the divider is the same in both branches.
		if (Build.VERSION.SDK_INT < 11) {
			builder.setTitleColor("#EFC807");
			builder.setDividerColor("#EFC807");
		} else {
			builder.setTitleColor("#494848");
			builder.setDividerColor("#EFC807");
		}
		builder.show();
	}

	final void openPayments() {
		slidingMenu.e();
		startActivity(new Intent(this, PayTMActivity.class));
	}

	final void openReferral() {
		slidingMenu.e();
		startActivity(new Intent(this, ReferralActivity.class));
		trackDashboardEvent("Dashboard", "Referral Clicked");
	}

	final void openMyTrips() {
		slidingMenu.e();
		startActivity(new Intent(this, MyTripsActivity.class));
		trackDashboardEvent("Dashboard", "My Bookings Clicked");
	}

	/**
	 * Unlike the payments, referral and trips entries, this opens the screen without closing the
	 * sliding menu.
	 */
	final void openPriceChart() {
		startActivity(new Intent(this, PriceChartActivity.class));
		trackDashboardEvent("Dashboard", "Price Chart Clicked");
	}

	/**
	 * The sliding menu is left open here as well.
	 */
	final void openAboutUs() {
		startActivity(new Intent(this, AboutUsActivity.class));
		trackDashboardEvent("Dashboard", "About Us Clicked");
	}
}
