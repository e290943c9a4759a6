/*
 * Lets the user pick a drop location, starting from a pickup location passed in the launching
 * intent. On each resume it rebuilds a default list of rows: recent places stored under the saved
 * city's name, then cached customer favourites, then cached popular places. When the popular cache
 * is empty or belongs to another city, it fetches favourites and popular places from the app
 * server. Typing two or more characters starts a Places autocomplete request, and a refused Places
 * request falls back to the app's own search endpoint. A tapped row is geocoded if it has no
 * coordinates, and it is returned as the activity result only when its city equals the saved city.
 * The row lists, the shared preferences and the single editor are shared state that the async
 * tasks' UI-thread callbacks clear and refill.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.SearchLocation;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.Point;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.DotsProgressBar;
import com.talrivio.utils.ProgressHud;
import com.talrivio.utils.TaskExecutor;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own search-box text watcher, progress-dialog cancel listener and Play
 * services connection and location callback, so these callbacks all reach the same fields.
 */
public class SearchLocationActivity extends Activity implements DialogInterface.OnCancelListener, TextWatcher,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Shared by every instance and used only in onConnected. Intervals are in milliseconds (5000
	 * normal, 16 fastest), and updates also need 10 metres of movement.
	 */
	private static final LocationRequest locationRequest = LocationRequest.create().setInterval(5000).setFastestInterval(16).setSmallestDisplacement(10);
	EditText searchBox;
	private ListView resultsList;
	private DotsProgressBar progressBar;
	private SearchLocation pickupLocation;
	/**
	 * True from onResume until onPause. PopularLoadTask shows its timeout dialog only while this
	 * is true.
	 */
	private boolean resumed;
	ArrayList<FavouriteItem> searchResults;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private GoogleApiClient googleApiClient;
	private String lastQuery;
	/**
	 * The int codes below are compared against FavouriteItem.fav_type in FavouriteAdapter.getView:
	 * 1 customer favourite, 2 popular or server-search row, 3 Places result, 4 recent place, -2
	 * section separator.
	 */
	private final int headerType = 2;
	private final int defaultType = 1;
	private PlaceAutocompleteTask autocompleteTask;
	private ImageView googleLogo;
	/**
	 * Set on every resume and cleared only after a successful popular load. While it is true,
	 * PopularLoadTask shows a blocking progress dialog.
	 */
	private boolean featuredPending;
	private PopularLoadTask popularTask;
	/**
	 * The full default list (recent plus favourites plus popular), restored when the search box is
	 * emptied.
	 */
	private ArrayList<FavouriteItem> allItems;
	/**
	 * Despite its name, this holds the favourites block and also the popular block, each preceded
	 * by its separator row.
	 */
	private ArrayList<FavouriteItem> customerFavourites;
	/**
	 * The backing list of whichever adapter is current. Adapters keep a reference to this same
	 * object, so every refill is followed by setting a new adapter.
	 */
	private ArrayList<FavouriteItem> displayedItems;
	/**
	 * A query must be longer than this, so at least two characters, before autocomplete runs.
	 */
	private int minSearchLength = 1;
	/**
	 * The city of the tapped drop point, taken from the text before the first comma of
	 * AppUtils.getCityForPoint. finishWithDropLocation compares it with the saved city.
	 */
	private String dropCity;
	private Location currentLocation;
	private String cityName;
	private Dialog progressDialog;
	private LocationManager locationManager;
	private final int searchType = 3;
	private final int recentType = 4;
	private final int separatorType = -2;
	private ArrayList<FavouriteItem> recentItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_location);
		// These preferences hold the saved city under "CITY", the cached favourites and popular
		// JSON strings, and recent places keyed by the city name itself.
		prefs = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Every server and Places request reads this pickup location's coordinates. When it is
		// missing, calling finish here skips onStart and onResume, so loadFavourites never runs
		// against views that were never set up.
		pickupLocation = (SearchLocation) getIntent().getParcelableExtra("PICKUP_LOCATION");

		if (pickupLocation == null) {
			Toast.makeText(this, "Current PickUp Location is Missing!!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initViews();
		}
	}

	/**
	 * Creates the five lists once. Later code only clears and refills these list objects and never
	 * replaces them.
	 */
	private void initViews() {
		resultsList = (ListView) findViewById(R.id.lv_search_location);
		resultsList.setOnItemClickListener(new ItemClickListener());
		googleLogo = (ImageView) findViewById(R.id.google_logo);
		cityName = prefs.getString("CITY", "");

		progressBar = (DotsProgressBar) findViewById(R.id.progressBar);
		progressBar.setDotsCount(3);
		searchBox = (EditText) findViewById(R.id.et_search);
		searchBox.setHint(R.string.search_drop_location);
		searchBox.addTextChangedListener(this);
		searchBox.setOnEditorActionListener(new SearchEditorActionListener2(this));
		allItems = new ArrayList<FavouriteItem>();
		customerFavourites = new ArrayList<FavouriteItem>();
		displayedItems = new ArrayList<FavouriteItem>();
		recentItems = new ArrayList<FavouriteItem>();
		searchResults = new ArrayList<FavouriteItem>();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Cancels a running popular load and dismisses its dialog, so no dialog is left open over a
	 * paused window.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// PopularLoadTask checks this flag before showing its timeout dialog.
		resumed = false;
		if (googleApiClient != null)
			googleApiClient.disconnect();
		if (popularTask != null && popularTask.getStatus() == AsyncTask.Status.RUNNING) {
			popularTask.cancel(true);
			popularTask.hideLoadingDialog();
		}
		// The keyboard is hidden only when the activity is finishing, using the window token of
		// the focused view.
		if (isFinishing()) {
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

	}

	/**
	 * Every resume reloads the lists from preferences. Setting featuredPending first makes any
	 * popular fetch started here show its dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		featuredPending = true;
		loadFavourites();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each edit cancels the running autocomplete task, and cancel(true) prevents its
	 * onPostExecute. For example, typing "ab" then "abc" leaves only the "abc" response able to
	 * fill the list. Lengths of 2 or more start a new task. Length 1 shows an empty list, and
	 * length 0 restores allItems and hides the logo.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		AppLogger.debug("consumerApp", "Content: " + s);
		// Comparing status names is the same as comparing with RUNNING. A pending or finished task
		// is left alone.
		if (autocompleteTask != null && autocompleteTask.getStatus().name().equals(AsyncTask.Status.RUNNING.name())) {
			autocompleteTask.cancel(true);
			AppLogger.log("async cancelled");
		}
		lastQuery = s.toString();
		if (s.length() > minSearchLength) {
			if (AppConfig.debugLogging) {
				AppLogger.log("Content: " + s);
			}
			autocompleteTask = new PlaceAutocompleteTask(lastQuery);
			TaskExecutor.executeOnThreadPool(autocompleteTask, (Void[]) null);
		}

		else if (s.length() <= 1) {
			AppLogger.info("consumerApp", "_________Caught now________");
			progressBar.setVisibility(View.GONE);
			resultsList.setAdapter(null);
			displayedItems.clear();
			// An adapter over the just-cleared displayedItems blanks the list while the query is
			// one character long.
			FavouriteAdapter deflt = new FavouriteAdapter(SearchLocationActivity.this, displayedItems);
			resultsList.setAdapter(deflt);
			if (s.length() == 0) {
				FavouriteAdapter itemsadapter = new FavouriteAdapter(SearchLocationActivity.this, allItems);
				resultsList.setAdapter(itemsadapter);
				googleLogo.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Starts fused updates with the shared request. Fixes arrive in onLocationChanged.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Without Play services, city detection falls back to the platform LocationManager and saved
	 * preferences.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		detectCity();
	}

	/**
	 * Only a fix with both latitude and longitude positive is stored. For example, 12.9, 77.6 is
	 * kept, while -33.8, 151.2, a 0,0 fix or a null fix goes through detectCity instead.
	 */
	@Override
	public void onLocationChanged(Location loc) {
		if (loc != null) {
			if (loc.getLatitude() > 0 && loc.getLongitude() > 0)
				setCurrentLocation(loc);
			else
				detectCity();

		} else {
			detectCity();

		}
	}

	/**
	 * Prefers the fused last location while the client is connected. Otherwise it uses the GPS
	 * last-known fix, then the network last-known fix, and it may return null.
	 */
	private Location getBestLocation() {
		Location bestLocation = null;
		if (googleApiClient != null && googleApiClient.isConnected()) {
			if (getFusedLastLocation() != null) {
				bestLocation = getFusedLastLocation();
			} else {
				bestLocation = getLastKnownLocation();
			}
		} else {
			bestLocation = getLastKnownLocation();
		}
		return bestLocation;
	}

	/**
	 * Queries fused services only while currentLocation is null. After that it returns the cached
	 * value, which only setCurrentLocation replaces, so the second call in getBestLocation returns
	 * that same cached object.
	 */
	private Location getFusedLastLocation() {
		if (currentLocation == null) {
			currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		}
		return currentLocation;
	}

	private void setCurrentLocation(Location loc) {
		this.currentLocation = loc;
	}

	/**
	 * A provider is used only if it exists and has a last-known fix, with GPS tried first. The
	 * local variable shadows the field, so the field is left unchanged.
	 */
	private Location getLastKnownLocation() {
		Location currentLocation = null;
		if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null
				&& locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
			currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null
				&& locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return currentLocation;
	}

	/**
	 * Decides how to find the city from the platform location settings, and every path ends in
	 * applyCityFromResult, onNoCityFound or nothing.
	 */
	private void detectCity() {

		// Below API 19 the only check is whether the network provider is enabled.
		if (Build.VERSION.SDK_INT < 19) {

			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Location loc = getBestLocation();
				if (loc != null) {
					// The city lookup returns a comma-separated string, and applyCityFromResult
					// reads its city and detection flag.
					String cityObj = AppUtils.getCityForPoint(this, new Point(loc.getLatitude(), loc.getLongitude()));
					applyCityFromResult(cityObj);
				} else {
					useSavedLocation();
				}
			} else {
				String city = prefs.getString("CITY", "");
				if (city.equals(""))
					onNoCityFound();
				else
					useSavedLocation();
			}

		} else if (Build.VERSION.SDK_INT >= 19) {
			// From API 19, the location mode is read from secure settings. If the setting cannot
			// be read, it counts as off.
			int location_mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

			// In sensors-only or battery-saving mode, a live or last-known fix is used.
			// High-accuracy mode falls to the final else and uses the stored coordinates.
			if (location_mode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || location_mode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {

				Location loc = getBestLocation();
				if (loc != null) {
					String cityObj = AppUtils.getCityForPoint(SearchLocationActivity.this, new Point(loc.getLatitude(), loc.getLongitude()));
					applyCityFromResult(cityObj);
				} else {
					useSavedLocation();
				}

			} else if (location_mode == Settings.Secure.LOCATION_MODE_OFF) {

				String city = prefs.getString("CITY", "");
				if (city.equals(""))
					onNoCityFound();
				else
					useSavedLocation();

			} else {
				useSavedLocation();
			}
		}
	}

	private void onNoCityFound() {

	}

	/**
	 * Re-resolves the city from coordinates stored as floats, which default to 0. Nothing happens
	 * when no city is saved.
	 */
	private void useSavedLocation() {
		float lat = prefs.getFloat("currentLatitude", 0f);
		float lng = prefs.getFloat("currentLongitude", 0f);
		String savedCity = prefs.getString("CITY", "");
		if (!savedCity.equals("")) {
			String cityObj = AppUtils.getCityForPoint(SearchLocationActivity.this, new Point(lat, lng));
			applyCityFromResult(cityObj);
		}
	}

	/**
	 * The comparison ignores case, so "Pune" to "pune" writes nothing. On a real change it also
	 * blanks both cached lists, so the next loadFavourites finds an empty popular cache and
	 * fetches from the server.
	 */
	private void saveCity(String city) {
		String existingCity = prefs.getString("CITY", "");
		if (!city.equalsIgnoreCase(existingCity)) {
			prefsEditor.putString("CITY", city);
			prefsEditor.putString("city_favourite", "");
			prefsEditor.putString("customer_favourite", "");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				prefsEditor.commit();
			} else {
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Builds the default list in a fixed order: the recent block, then favourites, then popular.
	 * When the popular cache is empty, it only starts PopularLoadTask and shows nothing yet; the
	 * task rebuilds favourites and popular from the server and reuses recentItems.
	 */
	private void loadFavourites() {
		customerFavourites.clear();
		allItems.clear();
		recentItems.clear();
		displayedItems.clear();
		searchResults.clear();
		FavouriteItem recentTitle;
		recentTitle = new FavouriteItem();
		cityName = prefs.getString("CITY", "");
		// Recent places live under a key equal to the city name. For example, with CITY "Pune"
		// they are read from the key "Pune".
		String currentRecentPlaces = prefs.getString(cityName, "");
		String recentPlaces = currentRecentPlaces;
		if (recentPlaces.length() > 0) {
			JSONArray recentArray;
			try {
				recentArray = new JSONArray(recentPlaces);
				// A separator row is added only when at least one recent place is stored.
				if (recentArray.length() > 0) {
					recentTitle = new FavouriteItem();
					recentTitle.title = "RECENT";
					recentTitle.address = "RECENT";
					recentTitle.list_item_type = -2;
					recentTitle.fav_type = separatorType;
					recentItems.add(recentTitle);
				}
				for (int i = 0; i < recentArray.length(); i++) {
					JSONObject favPlace = recentArray.getJSONObject(i);
					recentTitle = new FavouriteItem();
					recentTitle.latitude = favPlace.getDouble("latitude");
					recentTitle.longitude = favPlace.getDouble("longitude");
					recentTitle.address = favPlace.getString("postaladdress");
					recentTitle.title = recentTitle.address;
					recentTitle.locality = favPlace.getString("locality");
					recentTitle.landmark = favPlace.getString("landmark");
					recentTitle.fav_type = recentType;
					// Unlike the other blocks, a recent row takes its list_item_type from the
					// stored JSON.
					recentTitle.list_item_type = favPlace.getInt("list_item_type");
					recentItems.add(recentTitle);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		FavouriteItem fav;
		fav = new FavouriteItem();
		String favs = prefs.getString("customer_favourite", "");
		if (favs.length() > 0) {
			JSONArray customerFavorites;
			try {
				customerFavorites = new JSONArray(favs);
				if (customerFavorites.length() > 0) {
					fav = new FavouriteItem();
					fav.title = "FAVOURITES";
					fav.address = "FAVOURITES";
					fav.list_item_type = -2;
					fav.fav_type = separatorType;
					customerFavourites.add(fav);
				}
				for (int i = 0; i < customerFavorites.length(); i++) {
					JSONObject favoriteObj = customerFavorites.getJSONObject(i);
					// Entries missing any listed key, or holding JSON null there, are skipped.
					// favorite_id is not checked, so a missing one throws and ends the loop with
					// the earlier rows kept.
					if (!favoriteObj.isNull("city") && !favoriteObj.isNull("title")
							&& !favoriteObj.isNull("type") && !favoriteObj.isNull("locality")
							&& !favoriteObj.isNull("longitude") && !favoriteObj.isNull("landmark")
							&& !favoriteObj.isNull("address") && !favoriteObj.isNull("latitude")
							&& !favoriteObj.isNull("longitude")) {
						fav = new FavouriteItem();
						fav.city = favoriteObj.getString("city");
						fav.title = favoriteObj.getString("title");
						fav.favIconType = favoriteObj.getString("type");
						fav.locality = favoriteObj.getString("locality");
						fav.landmark = favoriteObj.getString("landmark");
						fav.address = favoriteObj.getString("address");
						fav.latitude = favoriteObj.getDouble("latitude");
						fav.longitude = favoriteObj.getDouble("longitude");
						fav.favorite_id = favoriteObj.getInt("favorite_id");
						fav.fav_type = defaultType;
						fav.list_item_type = headerType;
						customerFavourites.add(fav);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		String popStr = prefs.getString("city_favourite", "");
		int size = 0;
		// size stays 0 when the cache is empty or fails to parse, and either case triggers a
		// server fetch.
		if (popStr.length() > 0) {
			try {
				JSONArray popular = new JSONArray(popStr);
				size = popular.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (size == 0) {
			popularTask = new PopularLoadTask();
			TaskExecutor.executeOnThreadPool(popularTask, (Void[]) null);

		} else {
			try {
				JSONArray popular = new JSONArray(popStr);
				int popularSize = popular.length();
				// This branch runs only when popularSize is above zero, so the header is always
				// filled here.
				FavouriteItem header = new FavouriteItem();
				if (popularSize > 0) {
					header.title = "POPULAR";
					header.address = "POPULAR";
					header.list_item_type = -2;
					header.fav_type = separatorType;
				}
				for (int i = 0; i < popular.length(); i++) {
					// Each popular entry is a positional array: 0 city, 1 name (copied into title,
					// locality, landmark and address), 2 latitude, 3 longitude, 4 icon type.
					JSONArray popObj = popular.getJSONArray(i);
					fav = new FavouriteItem();
					fav.city = popObj.getString(0);
					AppLogger.log(" Current city :: " + cityName + " favCity :: " + fav.city);
					// The first entry's city decides whether the whole cache belongs to the
					// current city, and only then is the POPULAR header added. On a mismatch, the
					// loop stops and a fresh task runs on the serial executor, while recent places
					// and favourites are shown in the meantime.
					if (i == 0) {
						// cached popular places belong to another city: reload them
						if (!fav.city.equalsIgnoreCase(cityName)) {
							popularTask = new PopularLoadTask();
							popularTask.execute(new Void[0]);
							break;

						} else {
							customerFavourites.add(header);
						}
					}
					fav.title = popObj.getString(1);
					fav.locality = popObj.getString(1);
					fav.landmark = popObj.getString(1);
					fav.address = popObj.getString(1);
					fav.latitude = popObj.getDouble(2);
					fav.longitude = popObj.getDouble(3);
					fav.favIconType = popObj.getString(4);
					fav.fav_type = headerType;
					fav.list_item_type = headerType;
					customerFavourites.add(fav);
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
			displayedItems.addAll(recentItems);
			displayedItems.addAll(customerFavourites);
			allItems.addAll(recentItems);
			allItems.addAll(customerFavourites);
			// Without any rows, the current adapter is left as it is.
			if (displayedItems.size() > 0) {
				FavouriteAdapter deflt = new FavouriteAdapter(SearchLocationActivity.this, displayedItems);
				resultsList.setAdapter(deflt);
			}
		}

	}

	/**
	 * Expects "city,flag". For example, "Pune,true" saves Pune and "Pune,false" is ignored. A
	 * string without a comma or a null string throws inside the try, so nothing is saved.
	 */
	private void applyCityFromResult(String cityResult) {
		try {
			String[] data = cityResult.split(",");
			boolean isCityDetected = Boolean.valueOf(data[1]);
			String city = data[0];
			String prefsCity = prefs.getString("CITY", "");
			AppLogger.log("city : " + prefsCity + "From preference saving: " + prefsCity);

			if (isCityDetected) {
				// saveCity clears the caches only on a real change. CITY is then written and
				// committed again in every detected case.
				if (!prefsCity.equalsIgnoreCase(city)) {
					saveCity(city);
				}
				prefsEditor.putString("CITY", city);
				prefsEditor.commit();

				String prefCity = prefs.getString("CITY", "");
				AppLogger.log("city : " + prefCity + "From preference saving: " + prefCity);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A raw AsyncTask whose overridden callbacks delegate to typed helpers. The background step
	 * calls the server, and the UI-thread step parses the result, caches it in preferences and
	 * rebuilds the lists.
	 */
	class PopularLoadTask extends AsyncTask {

		long startTime = System.currentTimeMillis();
		Dialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only on the first load after a resume, because featuredPending is
			// cleared on success.
			if (featuredPending) {
				loadingDialog = ProgressHud.createProgressDialog(SearchLocationActivity.this, "", true, false, new LocationSearchCancelListener(SearchLocationActivity.PopularLoadTask.this));
				// The dialog text comes from preferences, with a built-in fallback.
				ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
			}
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			onProgress((Void[]) values);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePopularResult((String) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPopularInBackground((Void[]) params);
		}

		/**
		 * Sends the pickup coordinates and the saved city. Any exception yields null, which
		 * handlePopularResult treats as a connection failure.
		 */
		protected String loadPopularInBackground(Void... params) {
			String mResponse = null;
			try {
				ApiClient apiClient = new ApiClient(SearchLocationActivity.this);
				String city = prefs.getString("CITY", "");
				mResponse = apiClient.get(
						AppConfig.primaryUrl + "/api/consumer-app/featured-list-new/?latitude=" + pickupLocation.getLatitude() + "&longitude="
								+ pickupLocation.getLongitude() + "&city=" + city, true, false, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mResponse;
		}

		protected void onProgress(Void... progress) {
			super.onProgressUpdate(progress);
		}

		protected void handlePopularResult(String result) {
			super.onPostExecute(result);
			try {
				// Cleared before parsing, but displayedItems is replaced only on the full success
				// path. A parse failure therefore leaves the list on screen unchanged.
				customerFavourites.clear();
				if (result != null) {
					JSONObject results = new JSONObject(result);
					String status = results.getString("status");
					// A non-success status keeps the previous lists, and the dialog is hidden here
					// and again in finally.
					if (!status.equalsIgnoreCase("success")) {
						hideLoadingDialog();
						return;
					}
					JSONObject objResult = results.getJSONObject("response_data");

					FavouriteItem fav;
					JSONArray customerFavorites = null;
					if (!objResult.getJSONArray("customer_favs").equals(null)) {
						customerFavorites = objResult.getJSONArray("customer_favs");
						// The favourites array is cached, or blanked when empty, so the next
						// loadFavourites shows the same favourites without a request.
						if (customerFavorites.length() > 0) {
							prefsEditor.putString("customer_favourite", customerFavorites.toString());
						} else {
							prefsEditor.putString("customer_favourite", "");
						}
						prefsEditor.commit();

						if (customerFavorites.length() > 0) {
							fav = new FavouriteItem();
							fav.title = "FAVOURITES";
							fav.list_item_type = -2;
							fav.fav_type = separatorType;
							customerFavourites.add(fav);
						}
						// Uses the same per-entry key filter as the favourites block in
						// loadFavourites.
						for (int i = 0; i < customerFavorites.length(); i++) {
							JSONObject favoriteObj = customerFavorites.getJSONObject(i);
							if (!favoriteObj.isNull("city") && !favoriteObj.isNull("title")
									&& !favoriteObj.isNull("type") && !favoriteObj.isNull("locality")
									&& !favoriteObj.isNull("longitude") && !favoriteObj.isNull("landmark")
									&& !favoriteObj.isNull("address") && !favoriteObj.isNull("latitude")
									&& !favoriteObj.isNull("longitude")) {
								fav = new FavouriteItem();
								fav.city = favoriteObj.getString("city");
								fav.title = favoriteObj.getString("title");
								fav.favIconType = favoriteObj.getString("type");
								fav.locality = favoriteObj.getString("locality");
								fav.landmark = favoriteObj.getString("landmark");
								fav.address = favoriteObj.getString("address");
								fav.latitude = favoriteObj.getDouble("latitude");
								fav.longitude = favoriteObj.getDouble("longitude");
								fav.favorite_id = favoriteObj.getInt("favorite_id");
								fav.fav_type = defaultType;
								fav.list_item_type = headerType;
								customerFavourites.add(fav);
							}
						}

					}
					// A response without city_favs throws here and is only logged.
					JSONArray popular = objResult.getJSONArray("city_favs");
					if (popular.length() > 0) {
						fav = new FavouriteItem();
						fav.title = "POPULAR";
						fav.list_item_type = -2;
						fav.fav_type = separatorType;
						customerFavourites.add(fav);
						// Only a non-empty popular list is cached. An empty one stores "", so
						// every later resume fetches again.
						prefsEditor.putString("city_favourite", popular.toString());
					} else {
						prefsEditor.putString("city_favourite", "");
					}
					prefsEditor.commit();
					for (int i = 0; i < popular.length(); i++) {
						JSONArray popObj = popular.getJSONArray(i);
						fav = new FavouriteItem();
						fav.city = popObj.getString(0);
						fav.title = popObj.getString(1);
						fav.landmark = popObj.getString(1);
						fav.locality = popObj.getString(1);
						fav.address = popObj.getString(1);
						fav.latitude = popObj.getDouble(2);
						fav.longitude = popObj.getDouble(3);
						fav.favIconType = popObj.getString(4);
						fav.fav_type = headerType;
						fav.list_item_type = headerType;
						customerFavourites.add(fav);
					}
					// The rebuilt list keeps recent places from loadFavourites ahead of the
					// server's favourites and popular rows.
					featuredPending = false;
					allItems.clear();
					displayedItems.clear();
					allItems.addAll(recentItems);
					allItems.addAll(customerFavourites);
					displayedItems.addAll(recentItems);
					displayedItems.addAll(customerFavourites);
				} else if (resumed) {
					hideLoadingDialog();
					AppUtils.showConnectionTimeoutDialog(SearchLocationActivity.this);
					return;
				}

				if (displayedItems.size() > 0) {
					FavouriteAdapter deflt = new FavouriteAdapter(SearchLocationActivity.this, displayedItems);
					resultsList.setAdapter(deflt);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				hideLoadingDialog();
			}
		}

		private void hideLoadingDialog() {
			// onPause also calls this when it cancels a running load.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	}

	/**
	 * The app server's own place search. The Places handlers start it when Places reports its
	 * query limit was reached or the request was denied.
	 */
	class SearchQueryTask extends AsyncTask {

		String query;
		long startTime = System.currentTimeMillis();

		public SearchQueryTask(String query) {
			this.query = query;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchSearchInBackground((Void[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSearchResult((String) result);
		}

		protected String fetchSearchInBackground(Void... params) {
			String searchQueryJSON = null;
			try {
				ApiClient apiClient = new ApiClient(SearchLocationActivity.this);
				String city = prefs.getString("CITY", "");
				// The query is appended to the URL as typed.
				searchQueryJSON = apiClient.get(AppConfig.primaryUrl + "/featured-list/search/?latitude=" + pickupLocation.getLatitude() + "&longitude="
						+ pickupLocation.getLongitude() + "&city=" + city + "&search_param=" + query, true, false, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return searchQueryJSON;
		}

		protected void handleSearchResult(String result) {
			super.onPostExecute(result);
			try {
				progressBar.setVisibility(View.GONE);
				// Both a null result and the literal body "null" count as failure and show a
				// toast.
				if (result != null && !result.equalsIgnoreCase("null")) {
					if (AppConfig.debugLogging) {
						AppLogger.log("result: " + result);
					}
					FavouriteItem search;
					JSONObject allSearchResults = new JSONObject(result);
					String status = allSearchResults.getString("status");
					if (status.equalsIgnoreCase("success")) {
						JSONObject objResult = allSearchResults.getJSONObject("response_data");
						String message = objResult.getString("message");
						// If the message is anything other than "Success", nothing changes on
						// screen and no toast appears.
						if (message.equalsIgnoreCase("Success")) {
							JSONArray resultsArray = objResult.getJSONArray("response");
							// Old results are cleared only when new ones arrive. An empty response
							// therefore shows the previous searchResults again.
							if (resultsArray.length() > 0) {
								resultsList.setAdapter(null);
								searchResults.clear();
							}
							for (int i = 0; i < resultsArray.length(); i++) {
								JSONObject searchResult = resultsArray.getJSONObject(i);
								search = new FavouriteItem();
								search.city = searchResult.getString("city");
								search.title = searchResult.getString("name");
								search.locality = searchResult.getString("locality");
								search.longitude = searchResult.getDouble("longitude");
								search.latitude = searchResult.getDouble("latitude");
								search.type = searchResult.getString("type");
								// Customer-favourite hits keep their id, landmark and address and
								// render with the favourite icon. Other hits copy locality into
								// address and landmark and render as popular-style rows. No
								// separator row is added.
								if (search.type.contains("customer_favorite")) {
									search.favorite_id = searchResult.getInt("favorite_id");
									search.landmark = searchResult.getString("landmark");
									search.address = searchResult.getString("address");
									search.fav_type = defaultType;
									search.list_item_type = headerType;

								} else {
									search.address = search.landmark = search.locality;
									search.fav_type = headerType;
									search.list_item_type = headerType;
									search.type = searchResult.getString("type");
								}
								searchResults.add(search);
							}
							displayedItems.clear();
							displayedItems.addAll(searchResults);
							FavouriteAdapter deflt = new FavouriteAdapter(SearchLocationActivity.this, displayedItems);
							resultsList.setAdapter(deflt);

						}

					} else {
						AppUtils.showToast(SearchLocationActivity.this, "Something went wrong...Please try again!", "");
					}
				} else {
					AppUtils.showToast(SearchLocationActivity.this, "Something went wrong...Please try again", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A Places text search near the pickup point that shows at most five results under a
	 * separator. It uses the same refusal fallback as autocomplete.
	 */
	class PlaceTextSearchTask extends AsyncTask {

		String query;
		String responseBody;

		long startTime = System.currentTimeMillis();

		public PlaceTextSearchTask(String query) {
			this.query = query;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPlacesInBackground((Void[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePlacesResult((String) result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected String fetchPlacesInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				String url = AppConfig.mapsApiUrl + "/maps/api/place/textsearch/json?query=" + query + "&location=" + pickupLocation.getLatitude() + ","
						+ pickupLocation.getLongitude() + "&radius=80000&key=" + AppConfig.gcmProjectId;
				// The whole URL, query included, is percent-decoded and then only spaces are
				// re-escaped. For example, "MG Road" is sent as "MG%20Road".
				url = URLDecoder.decode(url, "UTF-8");
				url = url.replace(" ", "%20");
				if (AppConfig.debugLogging) {
					AppLogger.log("url1: " + url);
				}
				HttpGet request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					java.io.InputStream responseStream = entity.getContent();
					responseBody = AppUtils.readStream(responseStream);
					responseStream.close();
					return responseBody;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handlePlacesResult(String result) {
			super.onPostExecute(result);
			try {
				progressBar.setVisibility(View.GONE);
				// A null result fails inside the try and is only logged, and finally still resets
				// lastQuery.
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				if (status.equalsIgnoreCase(AppConfig.OVER_QUERY_LIMIT_STATUS) || status.equalsIgnoreCase(AppConfig.REQUEST_DENIED_STATUS)) {
					// Google refused the request: fall back to the app's own search
					TaskExecutor.executeOnThreadPool(new SearchQueryTask(query), (Void[]) null);
				} else {
					// Any status other than "ok" leaves searchResults empty, so the list goes
					// blank.
					if (!result.equalsIgnoreCase("null")) {
						resultsList.setAdapter(null);
						searchResults.clear();
						String ok = "ok";
						if (status.equalsIgnoreCase(ok)) {

							JSONArray resultsArray = json.getJSONArray("results");
							FavouriteItem address;
							if (resultsArray.length() > 0) {
								address = new FavouriteItem();
								address.title = "SEARCH RESULTS";
								address.address = "SEARCH RESULTS";
								address.list_item_type = -2;
								address.fav_type = separatorType;
								searchResults.add(address);
								// i and j advance together, so j < 5 caps the rows. For example,
								// 20 results give the separator plus 5 rows.
								for (int i = 0, j = 0; i < resultsArray.length() && j < 5; i++, j++) {
									JSONObject addrObj = resultsArray.getJSONObject(i);
									String searchResult = addrObj.getString("formatted_address");
									JSONObject locationObj = addrObj.getJSONObject("geometry").getJSONObject("location");
									double lat = locationObj.getDouble("lat");
									double lng = locationObj.getDouble("lng");
									address = new FavouriteItem();
									address.address = searchResult;
									address.title = searchResult;
									address.latitude = lat;
									address.longitude = lng;
									address.fav_type = searchType;
									address.list_item_type = -1;
									searchResults.add(address);
								}
								// The logo stays visible only while Places rows are shown.
								// afterTextChanged hides it again when the box is emptied.
								googleLogo.setVisibility(View.VISIBLE);
							}
						}
					} else {
						progressBar.setVisibility(View.GONE);
						AppUtils.showToast(SearchLocationActivity.this, "Something went wrong...Please try again!", "");
					}

					progressBar.setVisibility(View.GONE);
					displayedItems.clear();
					displayedItems.addAll(searchResults);
					FavouriteAdapter search = new FavouriteAdapter(SearchLocationActivity.this, displayedItems);
					resultsList.setAdapter(search);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lastQuery = "";
			}
		}
	}

	/**
	 * The live suggestion request started by afterTextChanged. Its rows carry a place id and no
	 * coordinates, so tapping one goes through GeocodeTask.
	 */
	class PlaceAutocompleteTask extends AsyncTask {

		String query;
		String responseBody;

		long startTime = System.currentTimeMillis();

		public PlaceAutocompleteTask(String query) {
			this.query = query;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchAutocompleteInBackground((Void[]) params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleAutocompleteResult((String) result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected String fetchAutocompleteInBackground(Void... params) {
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 60 * 1000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				String url = AppConfig.mapsApiUrl + "/maps/api/place/autocomplete/json?key=" + AppConfig.gcmProjectId
						+ "&sensor=false&components=country:in" + "&location=" + pickupLocation.getLatitude() + "," + pickupLocation.getLongitude()
						+ "&radius=80000";
				// The fixed part of the URL is decoded and space-escaped before the input is
				// added. Only the input is URL-encoded, so "mg road" becomes input=mg+road.
				url = URLDecoder.decode(url, "UTF-8");
				url = url.replace(" ", "%20");
				url = url + "&input=" + URLEncoder.encode(query, "UTF-8");
				if (AppConfig.debugLogging) {
					AppLogger.log("url1: " + url);
				}
				HttpGet request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					java.io.InputStream responseStream = entity.getContent();
					responseBody = AppUtils.readStream(responseStream);
					responseStream.close();
					return responseBody;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void handleAutocompleteResult(String result) {
			super.onPostExecute(result);
			try {
				progressBar.setVisibility(View.GONE);
				// A failed request shows a toast, and finally still resets lastQuery.
				if (result == null) {
					AppUtils.showToast(SearchLocationActivity.this, "Something went wrong...Please try again!", "");
					return;
				}
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				if (status.equalsIgnoreCase(AppConfig.OVER_QUERY_LIMIT_STATUS) || status.equalsIgnoreCase(AppConfig.REQUEST_DENIED_STATUS)) {
					// Google refused the request: fall back to the app's own search
					TaskExecutor.executeOnThreadPool(new SearchQueryTask(query), (Void[]) null);
				} else {
					if (!result.equalsIgnoreCase("null")) {
						if (AppConfig.debugLogging) {
						}
						resultsList.setAdapter(null);
						searchResults.clear();
						String ok = "ok";
						if (status.equalsIgnoreCase(ok)) {

							JSONArray resultsArray = json.getJSONArray("predictions");

							FavouriteItem address;
							if (resultsArray.length() > 0) {
								address = new FavouriteItem();
								address.title = "SEARCH RESULTS";
								address.address = "SEARCH RESULTS";
								address.list_item_type = -2;
								address.fav_type = separatorType;
								searchResults.add(address);
								// Unlike the text search, every prediction is listed, with no cap.
								for (int i = 0; i < resultsArray.length(); i++) {
									JSONObject addrObj = resultsArray.getJSONObject(i);
									String description = addrObj.getString("description");
									String placeId = addrObj.getString("place_id");
									address = new FavouriteItem();
									address.address = description;
									address.title = description;
									address.placeId = placeId;
									address.fav_type = searchType;
									address.list_item_type = -1;
									searchResults.add(address);
								}
								googleLogo.setVisibility(View.VISIBLE);
							}
						}
					} else {
						progressBar.setVisibility(View.GONE);
						AppUtils.showToast(SearchLocationActivity.this, "Something went wrong...Please try again!", "");
					}

					// Reached for any non-refused status, so an error status shows an empty list.
					progressBar.setVisibility(View.GONE);
					displayedItems.clear();
					displayedItems.addAll(searchResults);
					FavouriteAdapter search = new FavouriteAdapter(SearchLocationActivity.this, displayedItems);
					resultsList.setAdapter(search);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lastQuery = "";
			}
		}
	}

	/**
	 * Passes the row object from the list's current adapter to onItemSelected.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			FavouriteItem loc = (FavouriteItem) adapterView.getItemAtPosition(position);
			onItemSelected(loc);

		}
	}

	/**
	 * A row with both coordinates non-zero is returned at once. Any row where either coordinate
	 * reads zero, such as an autocomplete row, is geocoded by its address first.
	 */
	private void onItemSelected(FavouriteItem loc) {
		if (loc.getLatitude() != 0d && loc.getLongitude() != 0d) {
			setCityFromLatLng(new LatLng(loc.getLatitude(), loc.getLongitude()));
			finishWithDropLocation(loc);
		} else {
			// progressDialog is dismissed in GeocodeTask.onGeocoded.
			progressDialog = ProgressHud.createProgressDialog(this, "", true, false, this);
			ProgressHud.setMessage("Please Wait...");
			new GeocodeTask(loc).execute(new Void[0]);
		}
	}

	/**
	 * Geocodes the row's address in the background and writes the coordinates into the same
	 * FavouriteItem object. It also sets dropCity before the result reaches the UI thread.
	 */
	class GeocodeTask extends AsyncTask {

		private final FavouriteItem item;

		@Override
		protected Object doInBackground(Object[] params) {
			return geocodeInBackground((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onGeocoded((FavouriteItem) result);
		}

		public GeocodeTask(FavouriteItem item) {
			this.item = item;
		}

		protected FavouriteItem geocodeInBackground(Void... params) {
			FavouriteItem mItem = null;
			if (item == null) {
				return mItem;
			} else {
				mItem = item;
			}
			JSONObject geocodeJson = SearchLocationActivity.this.fetchGeocodeJson(item.getAddress());
			LatLng latLng = parseLatLng(geocodeJson);
			// parseLatLng reports failure as 0,0, so a point is accepted when at least one
			// coordinate is non-zero.
			if (latLng != null && (latLng.latitude != 0d || latLng.longitude != 0d)) {
				item.setLatitude(latLng.latitude);
				item.setLongitude(latLng.longitude);
				// dropCity is written here on the background thread, and finishWithDropLocation
				// later reads it on the UI thread.
				setCityFromLatLng(latLng);
			} else {
				mItem = null;
			}

			return mItem;
		}

		/**
		 * On failure the dialog closes and the activity stays open, with only a log line to show
		 * it.
		 */
		protected void onGeocoded(FavouriteItem result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				finishWithDropLocation(item);
			} else {
				AppLogger.log("Drop Location is NULL.");
			}
		}
	}

	/**
	 * Keeps only the text before the first comma and ignores the detection flag that
	 * applyCityFromResult checks.
	 */
	public void setCityFromLatLng(LatLng latLng) {
		if (latLng != null) {
			String cityObj = AppUtils.getCityForPoint(SearchLocationActivity.this, new Point(latLng.latitude, latLng.longitude));
			dropCity = cityObj.split(",")[0];
		}
	}

	/**
	 * Reads the first result's geometry.location. A missing results key, an empty array or a
	 * missing field throws JSONException, which leaves 0,0.
	 */
	public LatLng parseLatLng(JSONObject geocodeJson) {
		Double lng = new Double(0);
		Double lat = new Double(0);
		try {
			lng = ((JSONArray) geocodeJson.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");

			lat = ((JSONArray) geocodeJson.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new LatLng(lat, lng);
	}

	/**
	 * Never returns null. Any network or parse failure yields an empty JSONObject, which
	 * parseLatLng turns into 0,0.
	 */
	public JSONObject fetchGeocodeJson(String locationAddress) {
		Exception exception = null;

		StringBuilder stringBuilder = new StringBuilder();
		String url;
		JSONObject jsonObject;
		HttpClient client = null;
		InputStream stream = null;
		try {
			// Only the address is URL-encoded, and it goes into the address parameter.
			url = URLEncoder.encode(locationAddress, "UTF-8");
			String geocodeUrl = AppConfig.mapsUrl + "/maps/api/geocode/json?address=" + url + "&sensor=true";
			HttpGet httpGet = new HttpGet(geocodeUrl);
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();
			int b;
			// Reads the response body one byte at a time until end of stream.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}

		} catch (Exception exception1) {
			exception = exception1;
			exception.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}

		}

		jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLogger.info("consumerApp", "_______In JSONobj method________");
		AppLogger.info("consumerApp", "_______Json obj________" + jsonObject);
		return jsonObject;
	}

	/**
	 * The comparison is exact and case-sensitive, unlike saveCity. For example, a saved "Pune"
	 * with dropCity "pune", or with dropCity null, shows the not-in-city dialog instead of
	 * returning.
	 */
	private void finishWithDropLocation(FavouriteItem loc) {
		if (prefs.getString("CITY", "").equals(dropCity)) {
			Intent searchResult = new Intent();
			searchResult.putExtra("DROP_LOCATION", loc);
			setResult(RESULT_OK, searchResult);
			finish();
		} else {
			showNotInCityDialog(prefs.getString("CITY", ""));
		}
	}

	private void showNotInCityDialog(String city) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Drop location not in " + city);
		builder.setPositiveButton("Ok", new SearchLocationDialogDismissListener(SearchLocationActivity.this));
		builder.show();
	}

	/**
	 * Renders every row from the single fav_item layout, styled by fav_type. Rows are recycled, so
	 * each branch resets icon visibility, text size, typeface, gravity and background. A row whose
	 * fav_type matches none of the five codes keeps the recycled view's look.
	 */
	private class FavouriteAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<FavouriteItem> items;

		public FavouriteAdapter(Context context, ArrayList<FavouriteItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FavouriteItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id, 0.
			return 0;
		}

		public FavouriteItem getItemAt(int pos) {
			return getItem(pos);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fav_item, null);
			}
			TextView title = (TextView) view.findViewById(R.id.item_title);
			ImageView favIcon = (ImageView) view.findViewById(R.id.iv_item);
			if (items.get(position) != null) {
				FavouriteItem fav = items.get(position);
				// Places results show only their text, with no icon.
				if (fav.fav_type == searchType) {
					title.setText(fav.title);
					favIcon.setVisibility(View.GONE);
					title.setTextSize(14);
					title.setTypeface(null, Typeface.NORMAL);
					view.setBackgroundResource(R.drawable.default_button_selector);
					title.setGravity(Gravity.LEFT);

				} else if (fav.fav_type == recentType) {
					favIcon.setVisibility(View.VISIBLE);
					favIcon.setImageResource(R.drawable.recents);
					title.setTextSize(14);
					title.setTypeface(null, Typeface.NORMAL);
					title.setText(fav.address);
					view.setBackgroundResource(R.drawable.default_button_selector);

					title.setGravity(Gravity.LEFT);

				} else if (fav.fav_type == headerType) {
					title.setText(fav.title);
					favIcon.setVisibility(View.VISIBLE);
					// Popular rows match "airport" anywhere in the type, while favourite rows
					// below need an exact "airport". For example, "international_airport" gets the
					// airport icon only here. "home" is a case-sensitive substring match in both.
					if (fav.favIconType != null && fav.favIconType.equalsIgnoreCase("railway")) {
						favIcon.setImageResource(R.drawable.train);
					} else if (fav.favIconType != null && fav.favIconType.contains("airport")) {
						favIcon.setImageResource(R.drawable.airport);
					} else if (fav.favIconType != null && fav.favIconType.contains("home")) {
						favIcon.setImageResource(R.drawable.home);
					} else {
						favIcon.setImageResource(R.drawable.list_favourite);
					}
					title.setTextSize(14);
					title.setTypeface(null, Typeface.NORMAL);
					view.setBackgroundResource(R.drawable.default_button_selector);

					title.setGravity(Gravity.LEFT);
				} else if (fav.fav_type == defaultType) {
					title.setText(fav.title);
					favIcon.setVisibility(View.VISIBLE);
					if (fav.favIconType != null && fav.favIconType.equalsIgnoreCase("railway")) {
						favIcon.setImageResource(R.drawable.train);
					} else if (fav.favIconType != null && fav.favIconType.equalsIgnoreCase("airport")) {
						favIcon.setImageResource(R.drawable.airport);
					} else if (fav.favIconType != null && fav.favIconType.contains("home")) {
						favIcon.setImageResource(R.drawable.home);
					} else {
						favIcon.setImageResource(R.drawable.list_favourite);
					}
					title.setTextSize(14);
					title.setTypeface(null, Typeface.NORMAL);
					view.setBackgroundResource(R.drawable.default_button_selector);

					title.setGravity(Gravity.LEFT);

				} else if (fav.fav_type == separatorType) {
					title.setText(fav.title);
					if (fav.title != null && fav.title.equalsIgnoreCase("RECENT")) {

						favIcon.setVisibility(View.VISIBLE);
						favIcon.setImageResource(R.drawable.recents);
					} else if (fav.title != null && fav.title.equalsIgnoreCase("POPULAR")) {

						favIcon.setVisibility(View.VISIBLE);
						favIcon.setImageResource(R.drawable.list_favourite);
					} else if (fav.title != null && fav.title.equalsIgnoreCase("FAVOURITES")) {

						favIcon.setVisibility(View.VISIBLE);
						favIcon.setImageResource(R.drawable.list_favourite);
					}
					favIcon.setVisibility(View.GONE);
					title.setTextSize(14);
					title.setTypeface(null, Typeface.BOLD);
					view.setBackgroundColor(getResources().getColor(R.color.bg_grey));
					title.setGravity(Gravity.LEFT);

				}

			}
			return view;
		}

	}
}
