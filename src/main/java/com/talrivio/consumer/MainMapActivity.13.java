package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.jsonclassnames.Point;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppPrefs;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ProgressHud;
import com.talrivio.utils.TaskExecutor;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map screen where the pickup point is chosen. The pickup coordinates are turned into an address
 * by the platform Geocoder, with the distance matrix service as a fallback. That address then
 * drives airport handling, fare loading and favourite matching.
 */
@SuppressLint("NewApi") 
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements 
	    DialogInterface.OnCancelListener, 			//On dialog Cancel event
	    TextWatcher, 				//full address textbox watcher 
	    View.OnClickListener,  			//Click events for multiple buttons/checkbox 
	    Interpolator, 
	    RadioGroup.OnCheckedChangeListener,
	    GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback,SaveLocationDialog.SaveLocationListener,FeedbackDialog.FeedbackSubmitListener, OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {

	
	
	static final String TAG = MainMapActivity.class.getSimpleName();
	EditText searchField;

	private Button favouriteButton;

	private FavouriteItem selectedFavourite;
	private ArrayList<FavouriteItem> favouriteList;
	private ArrayList<FavouriteItem> customerFavouriteList;

	private HashSet<Marker> pendingMarkers=new HashSet<Marker>();
	private String emptyString = "";

	private String currentAddress = "";
	private String originAddress = "";
	private String customerPhone= "";

	double pickupLatitude;
	double pickupLongitude;

	TextView fareText2;
	SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;

	LoaderTask loaderTask;
	UpdateTask updateTask;

	String infoText;
	String headerText;

	int MODE_CITY = 1;

	private int SECTION_DEFAULT = 3;
			
	int bookingType = MODE_CITY;

	private int SECTION_AUTOCOMPLETE = 3;
	
	private String airportName = "";
	
	private String carTypeFilter = "";
	
	private boolean isAirportMode;
	
	private boolean addressResolved = true;
	private boolean addressFetched = false;
	private boolean fareReady = true;
	
	int REQUEST_BOOKING = 12;
	int REQUEST_REGISTER = 13;
	
    String locality = "";
    private String bookingType2 = "p2p";

    public boolean refreshEnabled = true;
    
    
	/**
	 * Task for resolving an address to the pickup coordinates
	 */
 
	class GeocodeTask extends AsyncTask<Void, Void, String> {

		LatLng latLng;
		String address;


		public GeocodeTask(String address) {
			this.address = address;
		}

		@Override
		protected String doInBackground(Void... viewGroup) {
			JSONObject jsonObject = geocodeAddress(address);
			latLng = parseLatLng(jsonObject);
			return null;
		}

		protected void onPostExecute(String viewGroup) {

			pickupLatitude = latLng.latitude;
			pickupLongitude = latLng.longitude;
			super.onPostExecute(viewGroup);
		}
	}
	

	int geocoderRetries = 0;

	private FareFetchTask fallbackGeocodeTask;
	PerKM perKm;
	public boolean isLoading;
	AnalyticsTracker analyticsTracker;
	public Dialog activeDialog;

	private FeaturedListTask fareTask;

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

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			fareText2.setText(preferences.getString("GETTING_PICKUP_LOCATION",
					"Getting pickup location"));
			favouriteButton.setSelected(false);

			startTime = System.currentTimeMillis();
		}

		/**
		 * Returns the raw JSON text. It returns null when the request throws or the response has
		 * no entity. A null result fails to parse in applyDistanceMatrixAddress and ends in its
		 * catch.
		 */
		protected String fetchDistanceMatrixAddress(Void... params) {
			try {
				BasicHttpParams httpParams = new BasicHttpParams();
				// Connect and read timeouts are 60000 ms each, so one lookup can wait up to a
				// minute on each phase.
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);
				String versionName = getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionName;

				// Destination is a point slightly away from the pickup so the service returns the origin address
				double destLatitude = pickupLatitude + 0.1;
				double destLongitude = pickupLongitude + 0.1;
				// origins holds the pickup point. Only origin_addresses is read from the reply.
				String url = "http://maps.googleapis.com/maps/api/distancematrix/json?origins=" + pickupLatitude
						+ "," + pickupLongitude + "&destinations=" + destLatitude + "," + destLongitude + "&sensor=false";
				if (AppConfig.loggingEnabled) {
					AppLogger.debug("consumerApp", "" + url);
				}
				HttpEntity entity = client.execute(new HttpGet(url)).getEntity();
				if (entity != null) {
					InputStream content = entity.getContent();
					String response = AppUtils.convertStreamToString(content);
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

						// The match is a case-sensitive substring test on the address text.
						if (fItem.title.contains("Airport")) {
							if (isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
								setBookingPanelVisible(false);
								hideVehicleView();
							}
						} else if (!isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {
							setBookingPanelVisible(true);
							hideVehicleView();
						}

						// When findNearbyFavourite returns an item, it replaces the item built
						// above as the selection and its title is shown. The airport checks are
						// then repeated against that title.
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
							// The address fields are set back to the service's text even when a
							// favourite matched, so the saved pickup address is the resolved one,
							// not the favourite's.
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
				// Set whenever the JSON parses, even when status is not OK.
				addressFetched = true;
				getLastKnownLocation();
			} catch (Exception ex) {
				AppLogger.log(ex.getMessage());
				return;
			} finally {
				addressResolved = true;
				// This runs in finally, so it also runs after the return in the catch above. It
				// runs whether or not the response parsed. Only coordinates with both values above
				// zero count as a pickup, so an unset point at 0,0 skips the locality and
				// analytics update.
				if (pickupLatitude > 0 && pickupLongitude > 0) {
					Point point = new Point(pickupLatitude, pickupLongitude);
					setVehicleViewVisible(false);
					String searchedName = AppUtils.getCityForPoint(
							getApplicationContext(), point);
					updateLocality(searchedName);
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

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared here and set again only once an address is applied, so a retry or fallback
			// keeps it false meanwhile.
			addressFetched = false;

			fareText2.setText(preferences.getString("GETTING_PICKUP_LOCATION",
					"Getting pickup location"));
			favouriteButton.setSelected(false);

			startTime = System.currentTimeMillis();

            // The favourite button stays unclickable until an address with more than one
            // comma-separated part arrives, or the distance matrix reply is handled.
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
				// Only one result is asked for, and only the first one is read below.
				addresses = geocoder.getFromLocation(
						pickupLatitude, pickupLongitude, 1);
				AppLogger.log("geocoder addr: " + addresses);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			if (addresses != null && addresses.size() > 0) {

				Address addr = addresses.get(0);

				address = String.format("%s, %s, %s",

						// If there's a street address, add it

						addr.getMaxAddressLineIndex() > 0 ? addr
								.getAddressLine(0) : "",

						// Locality is usually a city

						addr.getLocality() != null ? addr.getLocality() : "",

						// The country of the address

						addr.getCountryName());

				// A successful lookup resets the retry count, so each new pickup point gets the
				// full five retries.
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

				// The counter goes up before the check, so one failed lookup is followed by up to
				// five more Geocoder attempts. The sixth failure resets the count and hands over
				// to the distance matrix task.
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

                if (fItem.title.contains("Airport")) {
                    if (isAirportMode && AppPrefs.isAirportOutsideCity(MainMapActivity.this)) {

                        setBookingPanelVisible(false);
                        hideVehicleView();
                    }
                    // Airport pickups use booking type "at" and other pickups use "P2P". A fare is
                    // loaded only when getSelectedFare gives none. MODE_CITY loads the pick-now
                    // fare and any other mode loads the pick-later fare.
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

				setVehicleViewVisible(false);

				// A matching favourite overrides the geocoded item. Its title is shown, or its
				// address when the title is empty.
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

				// As in FareFetchTask, a latitude or longitude that is zero or negative skips the
				// locality and analytics update.
				if (pickupLatitude > 0 && pickupLongitude > 0) {
					Point point = new Point(pickupLatitude, pickupLongitude);

					String searchedName = AppUtils.getCityForPoint(
							getApplicationContext(), point);
					updateLocality(searchedName);
                    Location location = new Location("");
                    location.setLatitude(pickupLatitude);
                    location.setLongitude(pickupLongitude);

                    analyticsTracker.setLastLocation(location);
                }
			}

		}
	}


	private boolean dialogDismissable=false;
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
                        // The server can send the literal string "null", which is stored as an
                        // empty string.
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
                        // commit writes synchronously, so the three values are stored before
                        // shareReferral runs.
                        prefsEditor.commit();

						shareReferral();

					} else {
                        // Apart from the null-response branch, the progress dialog is closed only
                        // when dialogDismissable is set.
                        if(dialogDismissable)
                            dialog.dismiss();
						AppUtils.showDialogWithTitle(
								MainMapActivity.this,
								"Something went wrong...Please try again!",
								"Example Cabs");
					}

				}

			} catch (Exception ex) {


			}
			finally {
                if(dialogDismissable)
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
			}

		}

	}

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

                // SECTION_AUTOCOMPLETE and SECTION_DEFAULT both equal 3.
                if (selectedItem.fav_type == SECTION_AUTOCOMPLETE) {
                    // Both coordinates above zero means the row already has a point. Otherwise
                    // startFavouriteTask is used for it.
                    if (selectedItem.latitude > 0 && selectedItem.longitude > 0) {
                        Point point = new Point(selectedItem.latitude, selectedItem.longitude);


                        String service = AppUtils.getCityForPoint(MainMapActivity.this, point);
                        // The string is split on commas and its second field is read as a flag.
                        // For example, "<name>,true" gives true. Boolean.valueOf gives false for
                        // anything other than "true" in any case. The whole string is passed on to
                        // selectFavourite.
                        String[] outsideCityEnabled = service.split(",");
                        Boolean cityWise = Boolean.valueOf(outsideCityEnabled[1]);

                        if (cityWise) {
                            // addressResolved is cleared before the camera moves. Among the tasks
                            // here, only FareFetchTask sets it back to true.
                            addressResolved = false;
                            selectedFavourite = selectedItem;
                            selectFavourite(service, selectedItem);

                            // The search text and airport name are cleared before leaving search
                            // mode, so the list does not reopen with the old query.
                            searchField.setText("");
                            airportName = "";
                            fareReady = false;
                            moveCamera(selectedItem.latitude, selectedItem.longitude, true);
                            setSearchMode(false);
                        } else
                            showServiceAreaDialog();
                    } else {
                        fareReady = false;
                        startFavouriteTask(selectedItem);
                    }

                } else {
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

}
