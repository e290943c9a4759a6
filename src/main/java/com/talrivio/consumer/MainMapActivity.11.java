package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.DotsProgressBar;
import com.talrivio.utils.TaskExecutor;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c implements
		DialogInterface.OnCancelListener, TextWatcher,
		View.OnClickListener, Interpolator, RadioGroup.OnCheckedChangeListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		GoogleMap.OnCameraChangeListener, OnMapReadyCallback, SaveLocationDialog.SaveLocationListener,
		FeedbackDialog.FeedbackSubmitListener,
		OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {

	static final String TAG = MainMapActivity.class.getSimpleName();

	/**
	 * The pickup coordinates bias every search: the featured list, the text search and
	 * autocomplete. They start at 0.0 until LocationLookupTask or other code sets them.
	 */
	double pickupLatitude;
	double pickupLongitude;
	TextView currentLocationText;

	GeocodeTask geocodeTask;
	AddressGeocodeTask addressGeocodeTask;
	private ImageView clearButton;

	public boolean isLoading;
	Button confirmButton;

	private DotsProgressBar dotsProgressBar;

	/**
	 * These are the fav_type codes that FavouriteAdapter switches on. SECTION_POPULAR,
	 * customerFavType, SECTION_AUTOCOMPLETE, recentType and headerType must stay distinct, or rows
	 * take the wrong style. defaultSection shares the value 1 with customerFavType.
	 */
	private int defaultSection = 1;
	private int SECTION_POPULAR = 2;
	private int customerFavType = 1;
	private int SECTION_AUTOCOMPLETE = 3;
	private int recentType = 4;
	private int headerType = -2;

	private ListView favouriteListView;
	SharedPreferences preferences;
	private ArrayList<FavouriteItem> adapterFavourites;
	/**
	 * Results are built in favouriteItems, then copied into adapterFavourites. The adapter keeps a
	 * reference to adapterFavourites, so clearing it changes what any live adapter shows.
	 */
	ArrayList<FavouriteItem> favouriteItems;

	String carCategory;

	private String airportName = "";

	String locality = "";

	String currentAddress2 = "";

	/**
	 * Resolves the given address to coordinates and uses them as the pickup position.
	 */
	class LocationLookupTask extends AsyncTask<Void, Void, String> {

		LatLng latLng;

		String address;

		public LocationLookupTask(String address) {

			this.address = address;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The lookup runs off the UI thread. latLng is read only in onPostExecute.
			latLng = getLatLngFromJson(getLocationInfo(address));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// These fields are written on the UI thread only after the lookup finishes, so
			// searches started earlier still use the previous position.
			pickupLatitude = latLng.latitude;
			pickupLongitude = latLng.longitude;
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the featured-list search near the pickup for the current city. It fills the list
	 * with customer favourites and popular places.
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

				// An unset "CITY" preference is sent as an empty city parameter.
				String city = preferences.getString("CITY", "");

				result = apiClient
						.get(AppConfig.primaryUrl + "/featured-list/search/?latitude=" + pickupLatitude + "&longitude=" + pickupLongitude +"&city=" + city +
								"&search_param=" +searchQuery, true, false, "", "");

			} catch (Exception e) {
				e.printStackTrace();
				// A null result tells onPostExecute that the request failed.
				result = null;
			}
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dotsProgressBar.setVisibility(View.GONE);

			try {
				// The server may return the literal text "null", which is compared
				// case-insensitively.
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
							// The current list is cleared only when the response has entries, so
							// an empty search result leaves the earlier suggestions on screen.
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
								// The match is by substring. Only customer favourites read
								// favorite_id, landmark and address. Other entries reuse locality
								// as both address and landmark.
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
									// Popular places have no separate address, so locality fills
									// both address and landmark.
									favouriteItem.address = favouriteItem.landmark = favouriteItem.locality;
									favouriteItem.fav_type = SECTION_POPULAR;
									favouriteItem.list_item_type = 2;
									favouriteItem.type = item.getString("type");
								}
								favouriteItems.add(favouriteItem);
							}
							adapterFavourites.clear();
							adapterFavourites.addAll(favouriteItems);
							// A new adapter is set on each update instead of notifying the old
							// one. The list view is first cleared with a null adapter.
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
	 * Draws the mixed list of headers, favourites, popular places, recents and search results,
	 * styled by fav_type.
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
			// Rows are recycled, so every branch below resets text, icon visibility, size,
			// typeface, background and gravity. Otherwise a reused view could keep the bold grey
			// header styling or a hidden icon from another row type.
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
						// Here "airport" and "home" match by substring and "railway" only exactly.
						// The customer-favourite branch below matches "airport" exactly.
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

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Runs a Places text search around the pickup. If the quota is exceeded or the request is
	 * denied, it falls back to the featured-list search.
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
				// Decoding the whole URL turns any '+' in the query into a space and resolves
				// percent escapes. Spaces are then re-escaped, so "MG Road" is sent as
				// "MG%20Road".
				String url = URLDecoder.decode("https://maps.googleapis.com/maps/api/place/textsearch/json?query="
								+ query
							+"&location="+ pickupLatitude + ","+pickupLongitude+"&radius=80000"
								+ "&key="+AppConfig.gcmProjectId, "UTF-8").replace(" ",
						"%20");

				if (AppConfig.debugLogging) {
					AppLogger.log("url1: " + url);
				}

				BasicHttpParams httpParams = new BasicHttpParams();
				// Connection and read each time out after 60000 ms, which is 60 s.
				HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
				HttpConnectionParams.setSoTimeout(httpParams, 60000);
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpGet app = new HttpGet(url);

				HttpResponse resp = client.execute(app);
				HttpEntity entity = resp.getEntity();

				// A response without an entity falls through and returns null.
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
				// Any parse or field error lands in the catch below. The list is left as it was
				// and the progress dots are already hidden.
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
					// The literal "null" text is treated as a failure and shows the toast instead
					// of results.
					if (!result.equalsIgnoreCase("null")) {

						// From here the list is cleared for every non-fallback status. A status
						// other than "ok", or "ok" with no results, leaves the list empty with no
						// header.
						favouriteListView.setAdapter(null);
						favouriteItems.clear();

						if (status.equalsIgnoreCase("ok")) {

							JSONArray predictions = jsonObject.getJSONArray("results");

							if (predictions.length() > 0) {

								// A single header row is added only when there are results. It
								// uses headerType so the adapter draws it bold on grey.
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
									// SECTION_AUTOCOMPLETE rows show plain text with no icon.
									// list_item_type -1 sets them apart from saved entries (2) and
									// headers.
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
				// This runs after every outcome, including the fallback path and parse failures,
				// so airportName never outlives one search.
				airportName = "";
			}

		}
	}

	/**
	 * Runs Places autocomplete around the pickup, with the same fallback as the text search.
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
				String url = URLDecoder.decode("https://maps.googleapis.com/maps/api/place/autocomplete/json?"
								+ "key="+AppConfig.gcmProjectId+"&input="
								+ query
								+"&sensor=false"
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

								// Unlike the text search, every prediction is kept. Items get only
								// a place_id and no latitude or longitude.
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

}
