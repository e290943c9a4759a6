package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talrivio.auth.RequestSigner;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.booking.TripType;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.jsonclassnames.SurgeFactorResponse;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppPrefs;
import com.talrivio.utils.AppUtils;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c
		implements DialogInterface.OnCancelListener, TextWatcher,
		android.view.View.OnClickListener, Interpolator, RadioGroup.OnCheckedChangeListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraChangeListener, OnMapReadyCallback, SaveLocationDialog.SaveLocationListener,
		FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener,
		PropertyChangeListener {

	static final String TAG = MainMapActivity.class.getSimpleName();
	double pickupLatitude;
	double pickupLongitude;
	EditText couponCodeEditText;
	LoadDataTask loadDataTask;
	private TextView hintText;
	private TextView fareText;
	private boolean pendingFlag;
	boolean bookingConfirmed;
	private boolean driversAvailable;
	private String airportCode;
	String carCategory;
	private String bookingStatus;
	SyncTask syncTask;
	private TextView headerMessageText, bottomStatusText, headerMsgBottomText;
	private ProgressBar progressBar;
	private RelativeLayout indicatorLayout, bottomLayout;
	private Button cancelBookingButton;
	private ImageView bookingCarImage;
	private boolean bookingTimedOut;
	Dialog bookingDialog;
	Dialog surchargeDialog;
	private Timer bookingTimer;
	int pendingSurgeFactor;
	String pickupTime;
	String pickupDate;
	PerKM perKm;
	private TextView messageText;
	private TextView bookNowText;
	public boolean isLoading;
	CountDownTimer bookingStatusTimer;
	TextView couponCodeText;
	private TextView surchargeTimesText, minFareText;
	Map<String, String> couponParams;
	private Timer refreshTimer;
	private AnalyticsTracker analyticsTracker;
	String bookingId;
	String pickupAddress;
	TextView infoText;
	Button startButton;
	Button pickLaterButton;
	Button bookButton;
	public Dialog activeDialog;

	private SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;
	private String customerName = "", customerEmail = "";
	int MODE_CITY = 1;
	int MODE_AIRPORT = 2;
	private int MODE_RENTAL = 3;
	private int requestMode = 1;
	/**
	 * Booking starts in city mode (1). Airport is 2 and rental 3.
	 */
	int bookingType = MODE_CITY;
	private int SECTION_POPULAR = 2, customerFavType = 1, SECTION_AUTOCOMPLETE = 3, recentType = 4, SECTION_CURRENT_LOCATION = 5,
			SECTION_MAP = 6;
	private int requestAttempt = 1;
	private String airportName = "";
	private String dropAddress = "";
	private boolean locationResolved = false;
	private boolean addressFetched = false, aiportFlag = false;

	private int REQUEST_REFER_LOGIN = 11;
	int REQUEST_BOOKING = 12, REQUEST_LOCATION = 15;
	private int REQUEST_SERVICE_CHECK = 16;
	private int REQUEST_PROFILE = 18;
	private boolean carSelected = false;
	/**
	 * Built once at construction from AppConfig.secondaryUrl.
	 */
	private String couponUrl = com.talrivio.utils.AppConfig.secondaryUrl + "/api/apply-coupon/";
	private boolean bookingPending = false;
	private int progressValue = 0;
	float surgeFactor = 0;
	public boolean autoRefresh = true;

	public class MarkerIconTarget implements com.h.b.ap {
		private Marker marker;

		public MarkerIconTarget(Marker marker) {
			this.marker = marker;
		}

		/**
		 * A null bitmap leaves the icon unchanged but still removes this target. If setIcon
		 * throws, the remove is skipped and the target stays in pendingMarkers.
		 */
		@Override
		public void a(Bitmap bitmap, com.h.b.ab.d from) {
			try {
				if (bitmap != null) {
					marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
				}
				pendingMarkers.remove(this);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void a(Drawable drawable) {
			pendingMarkers.remove(this);
		}

		@Override
		public void b(Drawable drawable) {
		}
	}

	// Resolves the coordinates for the given query in the background and stores them as the pickup point.
	class LocationLookupTask extends AsyncTask<Void, Void, String> {
		LatLng location;
		String query;

		public LocationLookupTask(String query) {
			this.query = query;
		}

		@Override
		protected String doInBackground(Void... params) {
			location = MainMapActivity.this.getLatLng(MainMapActivity.this.getLocationInfo(query));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so the pickup fields are written only
			// once the lookup is done.
			MainMapActivity.this.pickupLatitude = location.latitude;
			MainMapActivity.this.pickupLongitude = location.longitude;
			super.onPostExecute(result);
		}
	}

	/**
	 * trip_type is always "pl" here, whatever bookingType is.
	 */
	private String requestFares() {
		String city = preferences.getString("CITY", "");
		String URL_VALUE = RequestSigner.appendSessionQuery(this, com.talrivio.utils.AppConfig.tertiaryUrl + "/api/consumer-app/fares-new/v3/?trip_type="
				+ "pl" + 
				"&pickup_time=" + pickupTime + "&pickup_date=" + pickupDate + "&booking_type=" + getBookingType() + "&customer_number="
				+ AppPrefs.getUsername(this) + "&pickup_latitude=" + formatCoordinate(pickupLatitude) + "&pickup_longitude="
				+ formatCoordinate(pickupLongitude) + "&city=" + city + "&source=app", true);
		AppLogger.log(URL_VALUE);
		return URL_VALUE;
	}

	/**
	 * Six decimals, e.g. 12.9716 → "12.971600".
	 */
	private String formatCoordinate(double value) {
		return String.format("%.6f", value);
	}

	public void cancel_Booking(View view) {
		showCancelConfirmation();
	}

	public void showCancelConfirmation() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The message and the No label come from preferences with built-in defaults. The Yes label
		// is fixed.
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
		// commit() writes synchronously, so these values are stored before trackAppEvents runs.
		prefsEditor.commit();
		localyticsAttributes.put("Cancel Clicked", "Yes");
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	final void trackBookingAbandoned(boolean booleanValue) {
		// The tracker's attribute map is shared and reused, so it is cleared before this event's
		// values are added.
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
	 * Despite the name, true makes the button clickable with black text, and false grays it and
	 * blocks clicks.
	 */
	private void setButtonEnabled(Button requestButton2, boolean disable) {
		if (disable) {
			requestButton2.setTextColor(getResources().getColor(R.color.black));
		} else {
			requestButton2.setTextColor(getResources().getColor(R.color.gray));
		}
		requestButton2.setClickable(disable);
	}

	final void applyCoupon(final DialogInterface dialog, final ProgressBar couponProgressBar, final Button okBtn, final String coupon) {
		couponParams = buildCouponParams(coupon);
		// The cancel and the add use the same tag string, so change both together.
		TaxiForSureApp.getInstance().cancelPendingRequests("request_applycoupon_tag");
		ChecksumJsonRequest couponRequest = new ChecksumJsonRequest(this, 1, couponUrl,
				new JSONObject(couponParams), new CouponValidateResponseListener(this, dialog, coupon, couponProgressBar, okBtn),
				new CouponValidateErrorListener(this, okBtn, couponProgressBar));
		TaxiForSureApp.getInstance().addToRequestQueue(couponRequest, "request_applycoupon_tag");
	}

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
			
				// Only city and airport modes add time and trip_type. Airport mode with an empty
				// pickupTime, or any other mode, sends neither.
				if (bookingType == MODE_CITY) {
					params.put("pickup_time_hour", "0");
					params.put("pickup_time_minute", "0");
					params.put("trip_type", TripType.PICK_NOW.value());
				} else if (bookingType == MODE_AIRPORT) {
					if (!TextUtils.isEmpty(pickupTime)) {
						// pickupTime must be "HH:mm", e.g. "14:30" → hour "14", minute "30".
						// Without a colon, timeTokens[1] throws and the catch below takes over.
						String[] timeTokens = pickupTime.split(":");
						params.put("pickup_time_hour", timeTokens[0]);
						params.put("pickup_time_minute", timeTokens[1]);
						params.put("trip_type", TripType.PICK_LATER.value());
					}
				} 
			
			params.put("city", cityString);
			
			
			// With no pickup date, today's date is sent as dd/MM/yyyy.
			if(TextUtils.isEmpty(pickupDate)){
				params.put("pickup_date", ""+new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()));
			} else {
				params.put("pickup_date", ""+this.pickupDate);
			}
			
			params.put("booking_mode", "app");
			params.put("user_name", preferences.getString("customer_name", ""));

			// Signing is the last step, so every field above is included in what RequestSigner
			// receives.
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
	 * The map is turned into pairs for RequestSigner and back again. Pairs with a repeated name
	 * keep only the last value, and order is not kept.
	 */
	private Map<String, String> signParams(Map<String, String> params) {
		List<NameValuePair> listValue = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			listValue.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		listValue = RequestSigner.appendSessionParams(this, "", listValue);
		Map<String, String> params1 = new HashMap<String, String>();
		for (NameValuePair item : listValue) {
			params1.put(item.getName(), item.getValue());
		}
		return params1;
	}

	/**
	 * When the surge dialog is already showing, only the factor text is updated. With no fare
	 * loaded, a fare fetch starts and no dialog appears, so the caller has to trigger this again.
	 */
	private void showSurgeDialog(SurgeFactorResponse surgeFactorResponse, float t, long date_entered) {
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
					// Example: factor 1.5 and minimum_fare 100 give 150.0, shown rounded as 150.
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
				// A missing value yields "", which throws JSONException and keeps the layout's
				// texts. A missing key stops at that key, leaving earlier ones already set.
				String surgeResponse = preferences.getString("SURGE_UI_MESSGAE", "");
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
				// The dialog can be closed only through its two buttons.
				surchargeDialog.setCancelable(false);
				surchargeDialog.setOnShowListener(new SurchargeTimerStartListener(this, date_entered));
				surchargeDialog.show();
			}
		}
	}

	private void trackEvent(String category, String action) {
		AppUtils.clearAnalyticsPreferences(this);
		prefsEditor.putString("category", category);
		prefsEditor.putString("action", action);
		prefsEditor.putString("screen_name", "Main");
		prefsEditor.commit();
		// The attribute map is set back empty so this event carries no values left from the
		// previous one.
		HashMap<String, String> localyticsAttributes = analyticsTracker.getLocalyticsAttributes();
		localyticsAttributes.clear();
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	private void runBackgroundRefresh() {
		new RefreshTask(this).execute(new String[0]);
	}

	/**
	 * getSelectedVehicle() must be non-null here, since its type is read directly. City and
	 * category are lowercased.
	 */
	private void fetchSurgeInfo(String status, long dateEntered) {
		String surgeInfoUrl = RequestSigner.appendSessionQuery(this, com.talrivio.utils.AppConfig.tertiaryUrl
				+ "/api/consumer-app/surge-info/?car_category=" + getSelectedVehicle().getType().toLowerCase()
				+ "&city=" + preferences.getString("CITY", "").toLowerCase() + "&date_entered=" + dateEntered
				+ "&latitude=" + pickupLatitude + "&longitude=" + pickupLongitude + "&status=" + status, true);
		AppLogger.log(surgeInfoUrl);
		SurgeInfoRequest surgeInfoRequest = new SurgeInfoRequest(this, 1, surgeInfoUrl, null,
				new SurgeInfoResponseListener(this), new SurgeInfoErrorListener(this), surgeInfoUrl);
		TaxiForSureApp.getInstance().addToRequestQueue(surgeInfoRequest);
	}

	private void postSurgeEvent(long dateEntered, SurgeFactorResponse surgeFactorResponse) {
		// The stored base is joined to "event" with no separator, so it must end with one, e.g.
		// ".../surge/" → ".../surge/event".
		String surgeEventUrl = preferences.getString("SURGE_URL_VALUE", "") + "event";
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", preferences.getString("CITY", "").toLowerCase());
		params.put("car_category", getSelectedVehicle().getType().toLowerCase());
		params.put("date_entered", String.valueOf(dateEntered));
		params.put("latitude", String.valueOf(pickupLatitude));
		params.put("longitude", String.valueOf(pickupLongitude));
		params.put("demand_factor_value", String.valueOf(surgeFactorResponse.getDemandFactorValue()));
		params.put("demand_factor_type", surgeFactorResponse.getDemandFactorType());
		// getDemandFactorApplicable() must be non-null, or toString throws.
		params.put("demand_factor_applicable", surgeFactorResponse.getDemandFactorApplicable().toString());
		AppLogger.log("SurgeEvent URL--" + surgeEventUrl);
		AppLogger.log("Surge Event params--" + params);
		SurgeEventRequest surgeEventRequest = new SurgeEventRequest(this, 1, surgeEventUrl, new JSONObject(params),
				new SurgeEventResponseListener(this), new SurgeEventErrorListener(this), params);
		TaxiForSureApp.getInstance().addToRequestQueue(surgeEventRequest);
	}

	/**
	 * Gates run in order: address fetched, then aiportFlag. Only then does the booking start and
	 * analytics go out.
	 */
	public void startBooking(float t) {
		if (!addressFetched) {
			Toast.makeText(MainMapActivity.this,
					preferences.getString("FETCH_LOC_MSG", "Please wait while we fetch your address"), Toast.LENGTH_SHORT).show();
		} else if(!aiportFlag) {
			Toast.makeText(MainMapActivity.this, "Please wait while we fetch Nearest Driver", Toast.LENGTH_SHORT).show();
		} else {
			// Both branches start the same booking per mode; the logged-in one also refreshes the
			// cached name and email. Rental mode starts nothing in either branch.
			if (!preferences.getBoolean("loggedin", false)) {
				if(bookingType==MODE_CITY) {
					autoRefresh = true;
					bookingPending = false;
					requestMode = 1;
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
					requestMode = 1;
					startSearchTimer(t);
				}else if(bookingType==MODE_AIRPORT) {
					new BookForLaterTask().execute();
				}else if(bookingType==MODE_RENTAL) {
				}
			}
			// The coupon event is sent only when no coupon text was entered.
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

	public void startProgressTimer() {
		progressValue = 0;
		progressBar.setMax(100);
		progressBar.setProgress(0);
		// With a 10 ms period and a max of 100, the bar wraps about once a second. This assigns
		// the same bookingTimer field as startRefreshTimer, so stop one before starting the other
		// or its reference is lost.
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

	public void incrementProgress() {
		// The wrap check runs before the increment, so shown values cycle 1..100 and never exceed
		// the max.
		if (progressValue == 100) {
			progressValue = 0;
		}
		progressValue++;
		progressBar.setProgress(progressValue);
	}

	/**
	 * The views are bound only on the first build, and updateBookingDialog needs them. This method
	 * does not store the new dialog in bookingDialog; the caller must.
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
				com.h.b.ab.a(this).a(getSelectedVehicle().getIconUrl())
				.a(R.drawable.placeholder_vehicle).a(bookingCarImage);
			}

			cancelBookingButton.setOnClickListener(new BookingProceedClickListener(this));

			// Android requires requestWindowFeature before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(dialogView);

			dialog.getWindow().getAttributes();
			// setLayout is applied after setContentView so the dialog fills the screen.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			dialog.setCancelable(false);
		} else {
			dialog = bookingDialog;
		}

		updateBookingDialog(showVisibility);
		return dialog;
	}

	/**
	 * Texts are reset on every call so a reused dialog does not keep the last booking's messages.
	 * True shows the book and cancel views; false shows the indicator with a 400 ms fade.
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
	

	/**
	 * There is no wrap here. The caller's setMax bounds how far the bar fills.
	 */
	public void advanceProgress() {
		progressValue++;
		progressBar.setProgress(progressValue);
	}

	/**
	 * Total timeout defaults to 40 s, the refresh interval to 5 s and the cab cancel window to 5
	 * s. CANCEL_BOOKING_TIMER_IN_SECS is stored as a string and must parse as an integer, or
	 * Integer.parseInt throws.
	 */
	private void startSearchTimer(float t) {
		int BOOOKING_TIMEOUT = preferences.getInt("search_page_timeout", 40);
		int refreshTime = preferences.getInt("search_page_refresh_time", 5);
		int cancel_TimerByCab = Integer.parseInt(preferences.getString("CANCEL_BOOKING_TIMER_IN_SECS", "5"));
		AppLogger.log("TIMER--" + BOOOKING_TIMEOUT + " refresh--" + refreshTime+"-- cancel_Timer--"+cancel_TimerByCab);

		// Only a fresh search gets the cancel window added, e.g. 40 + 5 = 45 s. A pending search
		// keeps the plain timeout and reuses the dialog that is already shown.
		if (!bookingPending) {
			BOOOKING_TIMEOUT+= cancel_TimerByCab;
			bookingDialog = getBookingDialog(false);
			cancelBookingButton.setVisibility(View.VISIBLE);
			bookingDialog.show();
		} else {
			messageText.setText("Booking a Taxi");
		}

		// The bar has four steps per second of timeout, e.g. 45 s gives a max of 180. The timer
		// gets milliseconds (45000 total, 5000 per tick) plus the raw second values.
		progressBar.setMax(BOOOKING_TIMEOUT * 4);
		progressBar.setProgress(0);
		bookingTimedOut = false;
		bookingStatusTimer = new BookingStatusTimer(BOOOKING_TIMEOUT * 1000, refreshTime * 1000,
				BOOOKING_TIMEOUT, refreshTime,cancel_TimerByCab, t).start();
	}

	private void trackFavouritePickup(FavouriteItem item) {
		trackBookingEvent(getPickupModeLabel(), "Pickup Address Selected", getSectionLabel(item.fav_type));
	}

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
		// Pickup and drop location both get the same label.
		localyticsAttributes.put("pickup location", label);
		localyticsAttributes.put("drop location", label);
		analyticsTracker.setLocalyticsAttributes(localyticsAttributes);
		analyticsTracker.trackAppEvents(this);
	}

	/**
	 * The bar is filled to its max and the refresh timer stopped. mail decides whether the button
	 * reads OK or CANCEL.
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

	public void startRefreshTimer() {
		bookingTimer = new Timer();
		MapPollTask timerTask = new MapPollTask(this);
		// A 250 ms period means four runs per second, the same rate as the ×4 bar max in
		// startSearchTimer.
		bookingTimer.scheduleAtFixedRate(timerTask, 0, 250);
	}

	public void stopRefreshTimer() {
		progressValue = 0;
		if (bookingTimer != null) {
			bookingTimer.cancel();
			bookingTimer = null;
		}
	}

	public void startSurgeTimer() {
		refreshTimer = new Timer();
		FareRefreshTask fareRefreshTask = new FareRefreshTask(this);
		// The first run comes after 1 s, then every 600000 ms (10 minutes).
		refreshTimer.scheduleAtFixedRate(fareRefreshTask, 1000, 600000);
	}

	public void stopSurgeTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
}
