package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.BookingFeedback;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.driverscore.ReferralFeedbackFragment;
import com.talrivio.consumer.feedback.FeedbackFormBuilder;
import com.talrivio.consumer.model.VehicleSelectionItem;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.model.maps.AbstractNearestDriverDetails;
import com.talrivio.consumer.model.maps.IMapAccessDetails;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.TaskExecutor;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
	public class MainMapActivity extends SlidingFragmentActivity implements DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener,Interpolator,RadioGroup.OnCheckedChangeListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener,
	GoogleMap.OnCameraChangeListener,OnMapReadyCallback, SaveLocationDialog.SaveLocationListener, FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener
	{	
	public boolean isLoading;
	public boolean autoRefresh=true;
	public Dialog activeDialog;
	private Dialog waitingDialog;
	private int minFareCount;
	private String originAddress = "";
	double pickupLatitude,pickupLongitude;
	private boolean isAutoZoom=true;
	private int SECTION_CURRENT_LOCATION=5;
	private int SECTION_POPULAR=2;
	private int SECTION_AUTOCOMPLETE=3;
	private int SECTION_MAP=6;
	private int previousSection=1;
	private int headerType=-2;
	private int recentType=4;
	private int customerFavType=1;
	private int favouriteType=6;

	private ArrayList<FavouriteItem> favouriteList;
	private ArrayList<FavouriteItem> cityFavouriteList;
	private ArrayList<FavouriteItem> customerFavouriteList;
	private ArrayList<FavouriteItem> adapterFavourites;
	private ListView favouriteListView;
	private Location lastLocation;
	private String currentCity;
	private boolean isCityReset=true;
	private HashSet<Marker> pendingMarkers = new HashSet<Marker>();
	private int minVehicleCount=1;
	private String customFavouriteName;
	private boolean fareRequested=false;
	boolean bookingConfirmed;
	private boolean panelWasOpen;
	private boolean driversAvailable;
	private GoogleMap googleMap;
	private GoogleApiClient googleApiClient;
	private LinearLayout detailedView;
	private Button expandCollapseButton;
	private RelativeLayout mapContainerLayout;
	private RelativeLayout detailPanel;
	private LocalyticsSession analyticsSession;
	private LinearLayout extraChargeLayout;
	private TextView extraChargeText;
	private int panelHeight;
	private boolean addressResolved=true;
	AnalyticsTracker analyticsTracker;
	private AbstractNearestDriverDetails.Vehicle selectedVehicle;
	LinearLayout airportLayout;
	LinearLayout airportInfoLayout;
	private IMapAccessDetails mapAccessDetails;
	Button pickLaterButton;
	Button confirmButton;
	TextView fareText2;
	ArrayList<FavouriteItem> favouriteItems;
	int MODE_CITY=1;
	int MODE_AIRPORT=2;
	int bookingType=MODE_CITY;
	int REQUEST_LOGIN=12;
	int REQUEST_REGISTER=13;
	private int mapZoomLevel=18;
	EditText searchField;
	private String airportName="";
	AddressGeocodeTask addressGeocodeTask;
	BackgroundTask backgroundTask;
	private FeaturedListTask fareTask;
	private ImageView clearButton;
	String pickupAddress, currentCity1;
	private ImageView loggedInIcon;
	private boolean isPickupOutOfArea=false;
	SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;
	private boolean dialogDismissable=false;
	ArrayList<AbstractNearestDriverDetails.NearestDriver> nearestDrivers=new ArrayList<>();
	ArrayList<VehicleSelectionItem> vehicleItems=new ArrayList<>();
	private String carTypeFilter="";
	private boolean isManualSearch=false;
	PerKM perKm;
	String etaAddress="",etaCity="";
	private boolean vehicleHidden = false;

	/**
	 * Rebuilds the favourites list from preferences in display order: recent places, customer
	 * favourites, then the city's popular places. If no popular list is stored, a background fetch
	 * starts and the adapter is not set on this path.
	 */
	private void loadFavourites() {
		
		// All five lists are emptied first so that calling this again does not duplicate rows.
		favouriteList.clear();
		cityFavouriteList.clear();
		customerFavouriteList.clear();
		adapterFavourites.clear();
		favouriteItems.clear();
		new FavouriteItem();

		//sets the city to currentCity variable
		currentCity = preferences.getString("CITY", "");
		// Recent addresses are stored under the current city's name as the preference key, so each
		// city keeps its own recent list.
		String favPref1 = preferences.getString(currentCity, "");

		if(favPref1.length()>0) {

			try {
				JSONArray jsonArray=new JSONArray(favPref1);

				// The RECENT header is added only when there is at least one entry, so an empty
				// section shows no header.
				if(jsonArray.length()>0) {
					FavouriteItem recentFavouriteItem = new FavouriteItem();
					recentFavouriteItem.title = "RECENT";
					recentFavouriteItem.address = "RECENT";
					recentFavouriteItem.list_item_type = headerType;
					recentFavouriteItem.fav_type = headerType;
					customerFavouriteList.add(recentFavouriteItem);
				}

				// A missing key or a wrong type throws, and the catch below ends the loop. Entries
				// read before the failing one stay in the list; later ones are dropped.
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
					// The row type comes from the stored JSON, while fav_type is always
					// recentType.
					item.list_item_type = jsonObj.getInt("list_item_type");
					customerFavouriteList.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Customer favourites are a JSON array of objects. A missing key throws JSONException,
		// which ends the loop with the earlier rows kept.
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
					if(!jsonObject.getString("city").equalsIgnoreCase(null))
					{
						if (!jsonObject.getString("title").equalsIgnoreCase(null)) {
							if (!jsonObject.getString("type").equalsIgnoreCase(null)) {
								if (!jsonObject.getString("locality").equalsIgnoreCase(null)) {
									if (!jsonObject.getString("longitude").equalsIgnoreCase(null)) {
										if (!jsonObject.getString("landmark").equalsIgnoreCase(null)) {
											if (!jsonObject.getString("address").equalsIgnoreCase(null)) {
												if (!jsonObject.getString("latitude").equalsIgnoreCase(null)) {
													if (!jsonObject.getString("longitude").equalsIgnoreCase(null)) {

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
														// This is the same list_item_type that the popular
														// rows get further down.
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

		// The popular list is an array of arrays in the form [city, name, latitude, longitude,
		// iconType].
		String favPref2 = preferences.getString("city_favourite", "");

		// length stays 0 both when nothing is stored and when the string fails to parse, and
		// either case triggers a fetch.
		int length = 0;
		if(favPref2.length()>0) {

			try {
				JSONArray jsonArray=new JSONArray(favPref2);
				length = jsonArray.length();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(length ==0) {
			fareTask=new FeaturedListTask();
			TaskExecutor.executeOnThreadPool(fareTask, (Void[])null);
		}else {

			try {
			JSONArray jsonArray=new JSONArray(favPref2);
				int length2=jsonArray.length();

				FavouriteItem item1City = new FavouriteItem();

				// The POPULAR header gets its fields only for a non-empty list. It is added only
				// at x == 0, and only when the stored city matches.
				if(length2 >0) {
					item1City.title = "POPULAR";
					item1City.address = "POPULAR";
					item1City.list_item_type = headerType;
					item1City.fav_type = headerType;
				}

				for(int x=0;x<jsonArray.length();x++) {
					JSONArray jsonArray1=jsonArray.getJSONArray(x);
					FavouriteItem cityItem=new FavouriteItem();
					cityItem.city=jsonArray1.getString(0);

					AppLogger.log(" Current city :: " + currentCity + " favCity :: " + cityItem.city);

					// The first row's city decides whether the stored list is still valid. On a
					// mismatch the loop breaks before any popular row is added, so the adapter
					// below shows only recent places and customer favourites while the fetch runs.
					if(x==0)
					{
						//the first entry tells the city of the stored list; if it differs, fetch the list again
						if(!cityItem.city.equalsIgnoreCase(currentCity))
						{
							fareTask=new FeaturedListTask();
							fareTask.execute();
							break;
						}else {
							favouriteList.add(item1City);
					}
					}
					// Index 1 is the only name field, so it fills title, locality, landmark and
					// address alike.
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

				// Recent places come before favourites and popular places. cityFavouriteList holds
				// the same rows as the adapter list.
				adapterFavourites.addAll(customerFavouriteList);
				adapterFavourites.addAll(favouriteList);
			cityFavouriteList.addAll(customerFavouriteList);
			cityFavouriteList.addAll(favouriteList);
			// With no rows at all, the adapter is left unchanged.
			if(adapterFavourites.size()>0) {
				FavouriteAdapter adapterPlaces = new FavouriteAdapter(MainMapActivity.this, adapterFavourites);
			favouriteListView.setAdapter(adapterPlaces);
		}
	}
	}
	 /**
	  * These animation helpers load an animation from resources and reset() it, so each one starts
	  * from its initial state.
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
	 * Closes the search overlay and shows the detail panel again. Both views share one fade-out
	 * animation instance.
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
	@Override
	public void onBackPressed() {
		// Back has three outcomes. In the out-of-area state it leaves search mode and logs a
		// placeholder item with fav_type -1, and the screen stays open. While a pick-later flow is
		// loading it asks for cancel confirmation. Otherwise it clears the search text and airport
		// name, then closes.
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
			if(addressGeocodeTask!=null && addressGeocodeTask.equals(AsyncTask.Status.RUNNING))
				addressGeocodeTask.cancel(true);
			searchField.setText("");
			airportName="";
			super.onBackPressed();
		}
	}
	@Override protected void onDestroy() 
	{
		// The location client is disconnected before the activity is torn down.
		if (googleApiClient != null)
			googleApiClient.disconnect();
		super.onDestroy();
		// The cached favourites are wiped so that the next loadFavourites finds an empty popular
		// list and fetches it again. commit() writes synchronously.
		prefsEditor.putString("city_favourite", "");
		prefsEditor.putString("customer_favourite","");
		prefsEditor.commit();
	}
	@Override
	public void onCancel(DialogInterface dialog) {
				
	}
	
	
	/**
	 * Stored analytics keys are cleared first so that values from an earlier event don't carry
	 * over. The attribute map is also cleared, so only "Search Address" is sent.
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
	 * data has the form "<city>,<true|false>", for example "CityA,true". Without a comma, place[1]
	 * throws and nothing is saved. Any second field other than "true" (case-insensitive) parses as
	 * false, so the city is not saved.
	 */
	private void saveCityFromResult(String data) {

		try {
			String[] place = data.split(",");
			boolean isServiceAvailable=Boolean.valueOf(place[1]);
			String cityName=place[0];

			String city=preferences.getString("CITY", "");
			AppLogger.log("city : "+cityName+"From preference saving: "+city);

			if(isServiceAvailable)
			{
				//change the city when the saved city differs from the resolved one
				if(!city.equalsIgnoreCase(cityName)) {
					// changeCity runs while CITY in preferences still holds the old value.
					changeCity(cityName);
				}

				prefsEditor.putString("CITY",cityName);
				prefsEditor.commit();

				// This read-back only feeds the log.
				String city2=preferences.getString("CITY", "");
				AppLogger.log("city : "+city2+"From preference saving: "+city2);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the city result like saveCityFromResult. It also records the item as a recent address
	 * when previousSection is 1.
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
	 * Parses the city result like saveCityFromResult, and an empty string returns at once. In
	 * airport mode it hides the confirm and pick-later buttons and sets isLoading, so Back asks
	 * for cancel confirmation. It then shows the airport views, filters vehicles by booking type
	 * ("at" or other) and opens the pickup time dialog.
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
	 * Stores the chosen name and minimum car count, then reverse-geocodes the current pickup
	 * point. The dialog is dismissed only when dialogDismissable is set.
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
	@Override
	public void onFeedbackSubmitted(BookingFeedback feedback, Dialog dialog, String parentFragmentTag) {
		
		final FeedbackFormBuilder feedbackFormBuilder = new FeedbackFormBuilder();

		// Feedback from the first dialog either opens the reasons form or is submitted directly.
		// Feedback from the reasons form needs a network connection. Without one, the method
		// returns early and leaves the dialog open.
		if (parentFragmentTag.equals(FeedbackDialog.class.getSimpleName())) {

			if (feedbackFormBuilder.shouldAskReasons(feedback, preferences))
				showFeedbackDialog(feedback, feedbackFormBuilder);
			else
				submitBookingFeedback(feedback);//directly submit feedback

		} else if (parentFragmentTag.equals(ReferralFeedbackFragment.class.getSimpleName()))
			if (!AppUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.ds_error_submit_no_internet,Toast.LENGTH_LONG).show();
				AppLogger.log("::Feedback cannot be submitted. Please connect to internet.::");
				return;
			} else {
				submitBookingFeedback(feedback);
			}
		// This is reached by every path except the no-network return.
		if (dialogDismissable && dialog != null)
			dialog.dismiss();
	}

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
	 * Builds and shows the coupon dialog. requestWindowFeature has to come before setContentView,
	 * or Android throws. The dialog gets a transparent window background and is not cancelled by
	 * outside touches.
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
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// Pick now uses the already selected fare if there is one. Otherwise it requests the
			// fare and asks the user to wait, and vehicles load only once a fare exists.
			case R.id.btn_pick_now:
				bookingType=MODE_CITY;
				perKm=getSelectedFare();
				if(perKm!=null)
				{
					loadVehicles();
				}
				else
				{
					loadPickNowFare();
					Toast.makeText(MainMapActivity.this, "Please wait while fare are fetched", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_later:
				// Pick later switches the screen into airport mode.
				bookingType=MODE_AIRPORT;
				openPickLater();
				break;

			case R.id.btn_expandcollapse:
				togglePanel();
				break;
			default:
				break;
		}

	}
	/**
	 * Starts account linking only for a linked category, and only while the IS_OLA_LINKED
	 * preference is false.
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
	 * The panel can be toggled only while no drivers are available. vehicleHidden records which
	 * way the last toggle went.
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
	 * With drivers available and the panel not hidden, this expands the panel and remembers that
	 * it was open. When drivers disappear from an open panel, the vehicle view is shown once and
	 * the flag is reset.
	 */
	private void updatePanelState() {
		if (driversAvailable && !vehicleHidden) {
			panelWasOpen = true;
			expandPanel();
		} else if (!driversAvailable && !vehicleHidden && panelWasOpen) {
			panelWasOpen = false;
			showVehicleViewPanel();
		}
	}
	private void expandPanel() {
		// Example: 50dp at density 2 is 100px, so on a 1920px-high screen the map becomes 1920 -
		// (100 + 30) = 1790px.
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

	private void collapsePanel() {
		detailedView.setVisibility(LinearLayout.INVISIBLE);
        //map height has to change
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        // This relies on panelHeight having been set by computePanelHeight. Example: 1776 - 100 =
        // 1676px.
        mapContainerLayout.getLayoutParams().height = panelHeight - pixels;

        HeightAnimation v2 = new HeightAnimation(detailPanel, panelHeight);
        v2.setDuration(50);
        detailPanel.startAnimation(v2);
        v2.setAnimationListener(new MainMapAnimationEndListener(MainMapActivity.this));

        expandCollapseButton.setText("-");
	}
	
	/**
	 * Returns the screen height minus the button bar's measured height, and also stores it in
	 * panelHeight. Example: 1920 - 144 = 1776.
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
    private void animateMapContainer()
    {
	  DisplayMetrics displaymetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      int containerHeight = displaymetrics.heightPixels;
      // The multiplication comes before the division, for example 1920 * 30 / 100 = 576. Dividing
      // first would truncate to 0 in integer math.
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
	 * Handles a new vehicle selection. originalVehicle is captured before selectedVehicle changes,
	 * so analytics get both the old and the new type.
	 */
	@Override
	public void onPositionSelected(int position) {
		
		AbstractNearestDriverDetails.Vehicle originalVehicle=selectedVehicle;
		perKm = getSelectedFare();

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

		// An out-of-range position keeps the previous vehicle and skips the tracking below.
		if(vehicleItems.size()>0 && vehicleItems.size()>position)
			selectedVehicle = vehicleItems.get(position).getVehicleType();
		try 
		{
			// Markers are cleared together with the map so that the set holds no removed markers.
			// Failures are only logged.
			pendingMarkers.clear();
			googleMap.clear();
		} catch (Exception e)
		{
			Crashlytics.log(e.getLocalizedMessage());
		}
		isCityReset=false;
		addressResolved=false;
		//redraw the driver markers for the newly selected vehicle
		addDriverMarkersWithDistance(filterDriversByVehicle(nearestDrivers, null),vehicleItems);
		// currentEta stays 0 if the previous vehicle is no longer listed. If names repeat, the
		// last match wins.
		int currentEta=0;
		for (int j = 0; j <vehicleItems.size(); j++) 
		{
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
		// Resetting fareRequested allows a new fare request for the new vehicle.
		fareRequested = false;
		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
		}
		ensureOlaLinked();
	}	
		
		/**
		 * Geocodes an address on a background thread and applies the coordinates to the pickup
		 * point on the main thread. The result string is always null.
		 */
		class GeocodeTask extends AsyncTask<Void, Void, String>{
			LatLng latLng;
			String address;
			public GeocodeTask(String address)
			{
				this.address=address;
			}
			@Override
			protected String doInBackground(Void... params) 
			{
				JSONObject response=MainMapActivity.this.geocodeAddress(address);
				latLng=MainMapActivity.this.parseLatLng(response);
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				pickupLatitude=latLng.latitude;
				pickupLongitude=latLng.longitude;
				super.onPostExecute(result);
			}
		}
	}
