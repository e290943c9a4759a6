package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.talrivio.net.ApiClient;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ProgressHud;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONObject;

/**
 * The map screen. Its inner tasks read and write its fields (pickup coordinates, addresses,
 * favourite lists) across the background and UI threads.
 */
@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements
DialogInterface.OnCancelListener, TextWatcher, View.OnClickListener,
Interpolator, RadioGroup.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, LocationListener,
GoogleMap.OnCameraChangeListener, OnMapReadyCallback,
SaveLocationDialog.SaveLocationListener, FeedbackDialog.FeedbackSubmitListener,
OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener,
PropertyChangeListener {

	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	TextView hireTypeLabel;
	private Button favouriteButton;
	private ListView favouriteListView;
	private ArrayList<FavouriteItem> favouriteList;
	private ArrayList<FavouriteItem> cityFavouriteList;
	private ArrayList<FavouriteItem> customerFavouriteList;
	private ArrayList<FavouriteItem> adapterFavourites;
	/**
	 * This is stored as fav_type for city entries, while customerFavType marks the user's own
	 * favourites. headerType marks section header rows in both list_item_type and fav_type.
	 */
	private int SECTION_POPULAR = 2;
	private int customerFavType = 1;
	private int headerType = -2;

	public boolean pickLaterMode;
	private boolean isSearching;

	public Dialog activeDialog;
	/**
	 * This starts false, so until it is set the tasks below never dismiss their own loaders.
	 */
	private boolean dialogDismissable = false;

	double pickupLatitude, pickupLongitude;

	String locality = "";
	String currentAddress2 = "";

	PlaceAutocompleteTask placeAutoComplete;

	AddressGeocodeTask addressGeocodeTask;
	private CityLookupHelper reverseGeocodeTask;
	String pickupAddress, dropAddress;

	// Resolves an address to coordinates and stores them as the pickup location.
	@SuppressWarnings("rawtypes")
	class GeocodeTask extends AsyncTask {

		LatLng latLng;
		String address;

		@Override
		protected Object doInBackground(Object... params) {
			return resolveLocation();
		}

		@Override
		protected void onPostExecute(Object result) {
			applyLocation((String) result);
		}

		public GeocodeTask(String address) {
			this.address = address;
		}

		protected String resolveLocation() {
			// This runs on the background thread, and latLng is read in applyLocation on the UI
			// thread. The task result is always null, so the cast in onPostExecute sees null.
			latLng = parseLatLng(geocodeAddress(address));
			return null;
		}

		protected void applyLocation(String result) {
			pickupLatitude = latLng.latitude;
			pickupLongitude = latLng.longitude;
			super.onPostExecute(result);
		}
	}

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
			// The loader is created only while searching, so loader may stay null. dismissLoader
			// checks for that.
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
				// Without a stored city no request is made and null is returned.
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

							if (customer.length() > 0) {
								// Favourites are cached as the raw JSON array string. An empty
								// array is stored as "" rather than "[]".
								preferencesEditor.putString(
										"customer_favourite",
										customer.toString());

							} else {
								preferencesEditor.putString(
										"customer_favourite", "");
							}
							preferencesEditor.commit();
							// The header row is added only when at least one favourite follows it.
							if (customer.length() > 0) {
								FavouriteItem headerObj = new FavouriteItem();
								headerObj.title = "FAVOURITES";
								headerObj.list_item_type = headerType;
								headerObj.fav_type = headerType;
								favouriteList.add(headerObj);
							}
							for (int i = 0; i < customer.length(); i++) {
								// getString and getDouble throw when a key is missing. The catch
								// below then ends the whole parse, leaving favouriteList partly
								// filled and the city favourites unread.
								JSONObject jUser = customer.getJSONObject(i);
								if (!jUser.getString("city").equalsIgnoreCase(
										null)
										&& !jUser
										.getString("title")
										.equalsIgnoreCase(null)
										&& !jUser
										.getString("type")
										.equalsIgnoreCase(null)
										&& !jUser
										.getString("locality")
										.equalsIgnoreCase(null)
										&& !jUser
										.getString("longitude")
										.equalsIgnoreCase(null)
										&& !jUser
										.getString("landmark")
										.equalsIgnoreCase(null)
										&& !jUser
										.getString("address")
										.equalsIgnoreCase(null)
										&& !jUser
										.getString("latitude")
										.equalsIgnoreCase(null)
										&& !jUser
										.getString("longitude")
										.equalsIgnoreCase(null)) {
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
							preferencesEditor.putString(
									"city_favourite",
									objArray.toString());
						} else {
							preferencesEditor.putString(
									"city_favourite", "");
						}
						preferencesEditor.commit();
						for (int i = 0; i < objArray.length(); i++) {
							// City favourites arrive as positional arrays: 0 is the city, 1 the
							// name (reused for title, landmark, locality and address), 2 the
							// latitude, 3 the longitude and 4 the icon type.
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

						// isSearching is cleared only on a successful response, so a failed load
						// shows the loader again on the next run.
						isSearching = false;
						cityFavouriteList.clear();
						adapterFavourites.clear();
						// The merged lists put customer favourites ahead of the freshly parsed
						// entries, and both copies are rebuilt from empty on each success.
						cityFavouriteList.addAll(customerFavouriteList);
						cityFavouriteList.addAll(favouriteList);
						adapterFavourites.addAll(customerFavouriteList);
						adapterFavourites.addAll(favouriteList);
					} else {
						dismissLoader();
						return;
					}
				} else {
					// A null response means the request failed or CITY was empty. The timeout
					// dialog appears only when dialogs are dismissable.
					if (dialogDismissable) {
						dismissLoader();
						AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
						return;
					}
				}
				// The adapter is replaced only when there is something to show, so an empty
				// response keeps whatever adapter was set before.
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

				// The coordinates are narrowed to float before sending. Near 77.59 a float steps
				// by about 7.6e-6 degrees, which is roughly 0.85 m, so saved points can shift by
				// up to that much.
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

				// The server receives a one-element JSON array as the form field "favs".
				params.add(new BasicNameValuePair("favs", favArray.toString()));

				response = client.postAnonymous(apiUrl, params, false, "", "");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleSaveResult(Object result) {
			super.onPostExecute(result);
			try {
				if (AppConfig.debugLogging) {
					AppLogger.log("result: " + result);
				}
				// The loader is dismissed here, so the isShowing check in finally skips a second
				// cancel.
				if (result == null) {
					loader.dismiss();
					AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
					return;
				}

				JSONObject jresponse = new JSONObject(result.toString());
				String status = jresponse.getString("status");

				if (status.equalsIgnoreCase("success")) {
					// On success the cached favourite strings are cleared so the next load fetches
					// them again.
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
					// On failure the favourite toggle is reset so the button does not show an
					// unsaved favourite as saved.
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
				// Connecting and reading each allow 60 000 ms, so one lookup can block this task
				// for about two minutes.
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);

				String version = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;

				String requestUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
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

				// Only the first geocode result is read. An empty results array makes
				// getJSONObject(0) throw, which ends in the catch and the finally.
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

							// Each component is keyed by its first type only, so a later component
							// with the same first type replaces the earlier one.
							recholdingContainer.put(typeInAddress, addressPart);

							listItems.add(recholdingContainer);

						}
					}

					// When no neighborhood is present the landmark becomes two spaces plus the
					// sublocality, and with neither present it is the literal string "  null".
					// locality itself stays null in that case.
					currentAddress2 = (recholdingContainer.get("neighborhood") != null) ? recholdingContainer
							.get("neighborhood") : ("  " + recholdingContainer
									.get("sublocality"));
							locality = recholdingContainer.get("sublocality");

							if (AppConfig.debugLogging) {
								AppLogger.debug("consumerApp", "locality: " + locality
										+ "  landmark : " + currentAddress2);
							}



				}
				// The save is only triggered while the loader is still showing, so a loader that
				// is already dismissed or cancelled leaves the favourite unsaved.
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
