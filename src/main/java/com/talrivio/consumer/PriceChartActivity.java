/*
 * Shows a fare chart screen for the city saved in shared preferences. On creation it reads the
 * city, the city list and two fare text blobs from preferences, then starts FareChartTask to fetch
 * the city's fare chart in the background. When the response arrives, parseFareChart fills paired
 * day and night lists for point-to-point, to-airport, from-airport and package fares. It joins
 * each airport per-km list with its fixed-fare list by car type, merges the from and to rows, and
 * shows day point-to-point fares first. The click handlers update dorn_flag or p2pORat, then build
 * a fresh adapter from the list that both flags select. Pausing cancels a running fetch, and
 * resuming restarts a cancelled one.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtelin.inapp.InAppTracker;
import com.facebook.appevents.AppEventsLogger;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.Airport;
import com.talrivio.jsonclassnames.Fixed;
import com.talrivio.jsonclassnames.PackageType;
import com.talrivio.jsonclassnames.PerKM;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ProgressHud;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceChartActivity extends Activity implements DialogInterface.OnCancelListener {
	/**
	 * Every fare view replaces this list's adapter with a new animated adapter, so the list never
	 * keeps a stale adapter across selections.
	 */
	ListView lv_fare_chart;
	ImageView iv_day, iv_night;
	/**
	 * Holds the current fetch. An AsyncTask instance can execute only once, so onResume creates a
	 * new one after a cancel instead of re-running this one.
	 */
	FareChartTask mFareChartTask;

	/**
	 * Shows the waiting-charge message of whichever period, day or night, was last selected.
	 */
	TextView tv_waiting_cahrge;
	Spinner spinner;
	/**
	 * Starts at 0 and is set to 1 by parseFareChart when the night response has at least one
	 * from-airport flat fare.
	 */
	int isPkgPresent = 0;
	/**
	 * Read once in setupViews from the CITY preference and placed straight into the fetch URL's
	 * query string.
	 */
	String city;
	boolean isLoaded = false;
	SharedPreferences sharedPref;
	/**
	 * Name of the shared preferences file that holds the city, the city polygons, the loader
	 * message and the fare text blobs.
	 */
	String refrenceName = "TFSCustomerApp";

	/**
	 * Filled by parseFareChart. The day text stays null if the day object has no waiting_message,
	 * and dayFare then sets null on the waiting-charge view.
	 */
	String day_timings, night_timings, day_text, night_text;

	RelativeLayout rl_city_layout;

	/**
	 * Background colours mark the selected category: dark grey for the active button and yellow
	 * for the other.
	 */
	Button p2p, airport;

	int selectionFlag = 1;
	// 1 = day fares, 2 = night fares
	int dorn_flag = 1;
	// 1 = point to point, 2 = airport, 3 = packages
	int p2pORat = 1;

	/**
	 * Each list is filled with a header row first (isHeader 1, car_type "CAR"), then one row per
	 * car type from the response. Each night_ list is the night counterpart of the list with the
	 * same name without the prefix.
	 */
	ArrayList<PerKM> p2p_list = new ArrayList<PerKM>();
	ArrayList<PerKM> night_p2p_list = new ArrayList<PerKM>();
	ArrayList<PerKM> to_air_per_km_list = new ArrayList<PerKM>();
	ArrayList<PerKM> night_to_air_per_km_list = new ArrayList<PerKM>();
	ArrayList<PerKM> from_air_per_km_list = new ArrayList<PerKM>();
	ArrayList<PerKM> night_from_air_per_km_list = new ArrayList<PerKM>();
	ArrayList<Fixed> to_air_fixed_list = new ArrayList<Fixed>();
	ArrayList<Fixed> from_air_fixed_list = new ArrayList<Fixed>();
	ArrayList<Fixed> night_from_air_fixed_list = new ArrayList<Fixed>();
	ArrayList<Fixed> night_to_air_fixed_list = new ArrayList<Fixed>();
	ArrayList<PackageType> pkg_list = new ArrayList<PackageType>();
	ArrayList<PackageType> night_pkg_list = new ArrayList<PackageType>();
	/**
	 * These four fields are replaced by buildAirportFares on each parse. Each one holds the joined
	 * per-km and fixed rows for one direction and period.
	 */
	ArrayList<Airport> from_airport_per_km_list = new ArrayList<Airport>();
	ArrayList<Airport> to_airport_per_km_list = new ArrayList<Airport>();
	ArrayList<Airport> night_from_airport_per_km_list = new ArrayList<Airport>();
	ArrayList<Airport> night_to_airport_per_km_list = new ArrayList<Airport>();
	/**
	 * The merged from- and to-airport rows that the airport tab shows. Rows are added by
	 * mergeAirportFares and removed by clearFareLists, so they must be cleared before each parse
	 * or they would repeat.
	 */
	ArrayList<Airport> airport_per_km_list = new ArrayList<Airport>();
	ArrayList<Airport> night_airport_per_km_list = new ArrayList<Airport>();
	/**
	 * City names from the POLYGON preference, sorted, that back the city spinner.
	 */
	ArrayList<String> district_name_list = new ArrayList<String>();

	/**
	 * Raw FARE_DETAILS preference text, handed unchanged to FareChartAdapter. It is an empty
	 * string when the key is missing.
	 */
	String pkg_string;
	/**
	 * Raw KM_FARE_DETAILS preference text, handed unchanged to the per-km and airport adapters.
	 */
	String per_km_json_string = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_chart);

		setupViews();
		// The spinner stays hidden until parseFareChart receives a non-null response.
		spinner.setVisibility(View.GONE);
		
	}

	/**
	 * The order matters here. sharedPref must be set before populateCities reads POLYGON, the
	 * spinner must be found before populateCities gives it an adapter, and the fetch starts last
	 * because its callbacks use the views found above.
	 */
	public void setupViews() {
		sharedPref = getSharedPreferences(refrenceName, Context.MODE_PRIVATE);
		city = sharedPref.getString("CITY", "");

		lv_fare_chart = (ListView) findViewById(R.id.lv_price_chart);
		iv_day = (ImageView) findViewById(R.id.iv_day);
		iv_night = (ImageView) findViewById(R.id.iv_night);
		spinner = (Spinner) findViewById(R.id.city_spinner);
		p2p = (Button) findViewById(R.id.p2p_selector);
		airport = (Button) findViewById(R.id.airport_selector);

		spinner.setOnItemSelectedListener(new PriceChartSpinnerListener(this));
		rl_city_layout = (RelativeLayout) findViewById(R.id.rl_city);
		rl_city_layout.setVisibility(View.GONE);
		tv_waiting_cahrge = (TextView) findViewById(R.id.tv_waiting_charge);

		// Replaces the day and night fare lists with fresh empty ones. The airport and merged
		// lists are not replaced here and depend on the clears done before each parse.
		p2p_list = new ArrayList<PerKM>();
		to_air_per_km_list = new ArrayList<PerKM>();
		to_air_fixed_list = new ArrayList<Fixed>();
		from_air_per_km_list = new ArrayList<PerKM>();
		from_air_fixed_list = new ArrayList<Fixed>();
		pkg_list = new ArrayList<PackageType>();

		night_p2p_list = new ArrayList<PerKM>();
		night_from_air_per_km_list = new ArrayList<PerKM>();
		night_to_air_per_km_list = new ArrayList<PerKM>();
		night_to_air_fixed_list = new ArrayList<Fixed>();
		night_from_air_fixed_list = new ArrayList<Fixed>();
		night_pkg_list = new ArrayList<PackageType>();

		per_km_json_string = sharedPref.getString("KM_FARE_DETAILS",
				"");
		
		// Logs the raw preference text so the fare blobs can be checked when adapters show odd
		// values.
		AppLogger.log("--@@--per_km_string-" + per_km_json_string);
		
		pkg_string = sharedPref.getString("FARE_DETAILS", "");
		
		AppLogger.log("--@@--pkg_string-" + pkg_string);
		// Fills the spinner before the fetch starts, so the spinner selection reflects the saved
		// CITY even while the spinner is hidden.
		populateCities();
		mFareChartTask = new FareChartTask();
		mFareChartTask.execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only a task in the RUNNING state is cancelled. With true, the background thread is
		// interrupted and onCancelled runs instead of onPostExecute.
		if(mFareChartTask != null)
		if(mFareChartTask.getStatus() == AsyncTask.Status.RUNNING){
			mFareChartTask.cancel(true);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reports activation to the Facebook app events SDK with the app id from resources. The
		// next call reports this screen's class name as the viewed screen.
		AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
		InAppTracker.trackInAppViewName(this,this.getLocalClassName(),null,null,null);
		// Restarts the fetch only after a cancel from onPause. A task that already finished is
		// left alone, so a resume after a full load does not fetch again.
		if (mFareChartTask != null && mFareChartTask.isCancelled()) {
			mFareChartTask = new FareChartTask();
			mFareChartTask.execute();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** Fetches the fare chart for the current city and fills the fare lists */
	class FareChartTask extends AsyncTask<Void, Void, String> {
		/**
		 * Not read by any method shown here.
		 */
		String contr_message = "";
		/**
		 * Created in onPreExecute, so it is non-null in every later callback of this task. It is
		 * dismissed on a null or non-success response, dismissed in onCancelled, and cancelled in
		 * parseFareChart's finally block if still showing.
		 */
		Dialog m_progress_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Empties every fare list so a restarted fetch builds its rows from nothing, not on
			// top of an earlier run's rows.
			p2p_list.clear();
			to_air_per_km_list.clear();
			to_air_fixed_list.clear();
			from_air_per_km_list.clear();
			from_air_fixed_list.clear();
			pkg_list.clear();

			night_p2p_list.clear();
			night_from_air_per_km_list.clear();
			night_to_air_per_km_list.clear();
			night_to_air_fixed_list.clear();
			night_from_air_fixed_list.clear();
			night_pkg_list.clear();

			from_airport_per_km_list.clear();
			to_airport_per_km_list.clear();
			night_from_airport_per_km_list.clear();
			night_to_airport_per_km_list.clear();

			airport_per_km_list.clear();
			night_airport_per_km_list.clear();

			// The activity is passed as the dialog's cancel listener, so cancelling the dialog
			// reaches onCancel below.
			m_progress_dialog = ProgressHud.createProgressDialog(PriceChartActivity.this, "Please Wait...", true, false, PriceChartActivity.this);

			// Uses the LOADER_MSG_GENERAL preference as the loader text, with the fixed fallback
			// when that key is absent.
			ProgressHud.setMessage(sharedPref.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread. A null result means the request threw, because the exception
			// is swallowed below, or the client returned null.
			return fetchFareChart();
		}

		protected String fetchFareChart() {

			String json_response = null;
			try {
				// The city is joined into the query as is, with no URL encoding.
				String fetch_fare_chart_url = AppConfig.BASE_URL
						+ "/api/consumer-app/fare-chart/?city=" + city + "&source=app";

				json_response = new ApiClient(PriceChartActivity.this).get(
						fetch_fare_chart_url, true, false, "", "");
			} catch (Exception e) {

			}

			return json_response;
		}

		@Override
		protected void onPostExecute(String result) {
			// All parsing and view updates happen here on the UI thread. onPostExecute is skipped
			// when the task was cancelled.
			parseFareChart(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Covers a cancel from onPause that happens while the loader is still up. Without it
			// the dialog would outlive the cancelled fetch.
			if (m_progress_dialog != null && m_progress_dialog.isShowing()) {
				m_progress_dialog.dismiss();
			}
		}

		// parses the fare chart response and shows the day point to point fares

		protected void parseFareChart(String result) {
			// Calls the base AsyncTask onPostExecute, which does nothing, so the parse below
			// carries all of the work.
			super.onPostExecute(result);
			try {
				// A null result stops here with a timeout dialog. The finally block still runs
				// afterwards and reveals the category selector.
				if (result == null) {
					m_progress_dialog.dismiss();
					AppUtils.showConnectionTimeoutDialog(PriceChartActivity.this);
				} else {

					// A second clear after the one in onPreExecute, so parsing always starts from
					// empty lists.
					clearFareLists();

					// Shown for any non-null response, including a non-success status or a body
					// that fails to parse.
					spinner.setVisibility(View.VISIBLE);

					JSONObject root = new JSONObject(result);

					// Case-insensitive, so "SUCCESS" also passes. Any other value, or a missing
					// key (getString throws), ends the parse without filling the lists.
					String status = root.getString("status");
					if (status.equalsIgnoreCase("success")) {
						JSONObject response_data = root
								.getJSONObject("response_data");
						// Each string in this array names a key that must hold a JSON array in
						// both the day and the night object. The same names are reused for the
						// night packages below.
						JSONArray package_list = response_data
								.getJSONArray("packages");

						// day fares
						JSONObject day_object = response_data
								.getJSONObject("day");
						// Required: getString throws JSONException on a missing key, and the outer
						// catch then ends the whole parse.
						day_timings = day_object
								.getString("timings");

						// day waiting charges
						if (day_object.has("waiting_message")) {
							day_text = day_object
									.getString("waiting_message");
							tv_waiting_cahrge.setText(day_text);
						}

						// array list to hold packages
						ArrayList<String> packages_list = new ArrayList<String>();
						for (int i = 0; i < package_list.length(); i++) {
							packages_list.add(package_list.getString(i));
						}

						ArrayList<PackageType> tempPackageList = new ArrayList<PackageType>();
						for (String pack : packages_list) {
							// A package name with no matching array in the day object throws here
							// and ends the parse.
							JSONArray levelList = day_object.getJSONArray(pack);

							PackageType pstemp1 = new PackageType();

							// Each package gets its own header row carrying the package name,
							// followed by one row per car in that package.
							pstemp1.car_type = "CAR";
							pstemp1.base_fare = "Fare";
							pstemp1.extra_hour_fare = "";
							pstemp1.extra_km_fare = "";
							pstemp1.isHeader = 1;
							pstemp1.package_name = pack;
							tempPackageList.add(pstemp1);

							for (int j = 0; j < levelList.length(); j++) {
								JSONObject innerobj = levelList
										.getJSONObject(j);

								PackageType ps = new PackageType();
								ps.car_type = innerobj
										.getString("car_type");
								ps.extra_km_fare = innerobj
										.getString("extra_km_fare");
								ps.extra_hour_fare = innerobj
										.getString("extra_hour_fare");
								ps.base_fare = innerobj
										.getString("base_fare");
								ps.isHeader = 0;
								// A missing minimum_fare becomes "0", so the value is 0.0. A value
								// that is not a number throws NumberFormatException, and the outer
								// catch ends the parse.
								ps.minimum_fare = Double
										.valueOf(innerobj
												.has("minimum_fare") ? innerobj
												.getString("minimum_fare")
												: "0");
								// The flag is true only for a number above zero. For example "1"
								// or "0.5" gives true, while "0", "-1" or a missing key gives
								// false.
								ps.minimum_fare_flag = Double
										.valueOf(innerobj
												.has("minimum_fare_flag") ? innerobj
												.getString("minimum_fare_flag")
												: "0") > 0;
								tempPackageList.add(ps);
							}
						}
						// Rows are added only after every package has parsed. A failure partway
						// through therefore leaves pkg_list empty rather than half filled.
						pkg_list.addAll(tempPackageList);

						// Despite the variable name, this array comes from the from_at_flat_fares
						// key and fills from_air_fixed_list under a FROM AIRPORT header.
						JSONArray to_airport_list = day_object
								.getJSONArray("from_at_flat_fares");

						Fixed fixed1 = new Fixed();
						fixed1.car_type = "CAR";
						fixed1.fare = "Fixed Fare";
						fixed1.isHeader = 1;
						fixed1.header_name = "FROM AIRPORT";
						from_air_fixed_list.add(fixed1);

						for (int k = 0; k < to_airport_list.length(); k++) {
							Fixed fi = new Fixed();
							JSONObject object = to_airport_list.getJSONObject(k);

							fi.car_type = object.getString("car_type");
							fi.fare = object.getString("fare");
							fi.isHeader = 0;
							fi.minimum_fare = Double
									.valueOf(object.has("minimum_fare") ? object
											.getString("minimum_fare")
											: "0");
							fi.minimum_fare_flag = Double
									.valueOf(object.has("minimum_fare_flag") ? object
											.getString("minimum_fare_flag")
											: "0") > 0;
							from_air_fixed_list.add(fi);
						}

						// Despite the variable name, this holds the from_at_km_fares per-km rows
						// that fill from_air_per_km_list.
						JSONArray from_airport_list = day_object
								.getJSONArray("from_at_km_fares");

						PerKM from_perkm = new PerKM();
						from_perkm.car_type = "CAR";
						from_perkm.extra_km_fare = "";
						from_perkm.base_km = "";
						from_perkm.base_fare = "Fare";
						from_perkm.isHeader = 1;
						from_perkm.header_name = "FROM AIRPORT";
						from_air_per_km_list.add(from_perkm);

						for (int k = 0; k < from_airport_list.length(); k++) {
							PerKM perkm = new PerKM();
							JSONObject obj = from_airport_list.getJSONObject(k);
							perkm.car_type = obj.getString("car_type");
							perkm.extra_km_fare = obj
									.getString("extra_km_fare");
							perkm.base_km = obj.getString("base_km");
							perkm.base_fare = obj.getString("base_fare");
							perkm.isHeader = 0;
							perkm.minimum_fare = Double
									.valueOf(obj.has("minimum_fare") ? obj
											.getString("minimum_fare")
											: "0");
							perkm.minimum_fare_flag = Double
									.valueOf(obj.has("minimum_fare_flag") ? obj
											.getString("minimum_fare_flag")
											: "0") > 0;
							from_air_per_km_list.add(perkm);
						}

						// The join runs only after both from-airport lists are complete. It
						// replaces the field with a new list and does not append to the old one.
						from_airport_per_km_list = buildAirportFares(
								from_air_per_km_list, from_air_fixed_list);

						// The at key carries the to-airport fixed fares, which fill
						// to_air_fixed_list under a TO AIRPORT header.
						JSONArray fixed_list = day_object
								.getJSONArray("at");

						Fixed fixed = new Fixed();
						fixed.car_type = "CAR";
						fixed.fare = "Fixed Fare";
						fixed.isHeader = 1;
						fixed.header_name = "TO AIRPORT";
						to_air_fixed_list.add(fixed);

						for (int k = 0; k < fixed_list.length(); k++) {
							Fixed fi = new Fixed();
							JSONObject object = fixed_list.getJSONObject(k);

							fi.car_type = object.getString("car_type");
							fi.fare = object.getString("fare");
							fi.isHeader = 0;
							fi.minimum_fare = Double
									.valueOf(object.has("minimum_fare") ? object
											.getString("minimum_fare")
											: "0");
							fi.minimum_fare_flag = Double
									.valueOf(object.has("minimum_fare_flag") ? object
											.getString("minimum_fare_flag")
											: "0") > 0;
							to_air_fixed_list.add(fi);
						}

						// The at-km key carries the to-airport per-km fares. They are joined with
						// to_air_fixed_list once this loop finishes.
						JSONArray to_airport_perkm_list = day_object
								.getJSONArray("at-km");

						PerKM to_perkm = new PerKM();
						to_perkm.car_type = "CAR";
						to_perkm.extra_km_fare = "";
						to_perkm.base_km = "";
						to_perkm.base_fare = "Fare";
						to_perkm.isHeader = 1;
						to_perkm.header_name = "TO AIRPORT";
						to_air_per_km_list.add(to_perkm);

						for (int k = 0; k < to_airport_perkm_list.length(); k++) {
							PerKM perkm = new PerKM();
							JSONObject obj = to_airport_perkm_list
									.getJSONObject(k);
							perkm.car_type = obj.getString("car_type");
							perkm.extra_km_fare = obj
									.getString("extra_km_fare");
							perkm.base_km = obj.getString("base_km");
							perkm.base_fare = obj.getString("base_fare");
							perkm.isHeader = 0;
							perkm.minimum_fare = Double
									.valueOf(obj.has("minimum_fare") ? obj
											.getString("minimum_fare")
											: "0");
							perkm.minimum_fare_flag = Double
									.valueOf(obj.has("minimum_fare_flag") ? obj
											.getString("minimum_fare_flag")
											: "0") > 0;
							to_air_per_km_list.add(perkm);
						}

						to_airport_per_km_list = buildAirportFares(
								to_air_per_km_list, to_air_fixed_list);

						JSONArray p2p_list_arr = day_object
								.getJSONArray("p2p");

						// The point-to-point header row has no header_name, unlike the airport
						// headers.
						PerKM p2p_per_km = new PerKM();
						p2p_per_km.car_type = "CAR";
						p2p_per_km.extra_km_fare = "";
						p2p_per_km.base_km = "";
						p2p_per_km.base_fare = "Fare";
						p2p_per_km.isHeader = 1;
						p2p_list.add(p2p_per_km);

						for (int k = 0; k < p2p_list_arr.length(); k++) {
							PerKM perkm = new PerKM();
							JSONObject obj = p2p_list_arr.getJSONObject(k);
							perkm.car_type = obj.getString("car_type");
							perkm.extra_km_fare = obj
									.getString("extra_km_fare");
							perkm.base_km = obj.getString("base_km");
							perkm.base_fare = obj.getString("base_fare");
							perkm.isHeader = 0;
							perkm.minimum_fare = Double
									.valueOf(obj.has("minimum_fare") ? obj
											.getString("minimum_fare")
											: "0");
							perkm.minimum_fare_flag = Double
									.valueOf(obj.has("minimum_fare_flag") ? obj
											.getString("minimum_fare_flag")
											: "0") > 0;
							p2p_list.add(perkm);
						}

						// Night fare
						JSONObject night_object = response_data.getJSONObject("night");

						// Unlike the day object, the night object must have both timings and
						// waiting_message. A missing key throws and stops the parse with the night
						// lists only partly filled.
						night_timings = night_object
								.getString("timings");
						night_text = night_object
								.getString("waiting_message");

						// night packages
						ArrayList<PackageType> temp_night_package_list = new ArrayList<PackageType>();
						// The night packages are looked up with the day package names, so each
						// name must also exist as an array in the night object.
						for (String pack : packages_list) {
							JSONArray levelList = night_object.getJSONArray(pack);

							PackageType pstemp1 = new PackageType();

							pstemp1.car_type = "CAR";
							pstemp1.base_fare = "Fare";
							pstemp1.extra_hour_fare = "";
							pstemp1.extra_km_fare = "";
							pstemp1.isHeader = 1;
							pstemp1.package_name = pack;
							temp_night_package_list.add(pstemp1);

							for (int j = 0; j < levelList.length(); j++) {
								JSONObject innerobj = levelList
										.getJSONObject(j);

								PackageType ps = new PackageType();
								ps.car_type = innerobj
										.getString("car_type");
								ps.extra_km_fare = innerobj
										.getString("extra_km_fare");
								ps.extra_hour_fare = innerobj
										.getString("extra_hour_fare");
								ps.base_fare = innerobj
										.getString("base_fare");
								ps.isHeader = 0;
								ps.minimum_fare = Double
										.valueOf(innerobj
												.has("minimum_fare") ? innerobj
												.getString("minimum_fare")
												: "0");
								ps.minimum_fare_flag = Double
										.valueOf(innerobj
												.has("minimum_fare_flag") ? innerobj
												.getString("minimum_fare_flag")
												: "0") > 0;
								temp_night_package_list.add(ps);
							}
						}
						// The night packages are added in one step, like the day packages, so a
						// parse failure leaves night_pkg_list empty.
						night_pkg_list.addAll(temp_night_package_list);

						// from airport list
						JSONArray to_airport_list_night = night_object
								.getJSONArray("from_at_flat_fares");

						// Any night from-airport flat fare sets isPkgPresent to 1. No line shown
						// here sets it back to 0.
						if (to_airport_list_night.length() > 0) {

							isPkgPresent = 1;

						}

						Fixed night_fixed = new Fixed();
						night_fixed.car_type = "CAR";
						night_fixed.fare = "Fixed Fare";
						night_fixed.isHeader = 1;
						night_fixed.header_name = "FROM AIRPORT";
						night_from_air_fixed_list.add(night_fixed);

						for (int k = 0; k < to_airport_list_night.length(); k++) {
							Fixed fi = new Fixed();
							JSONObject object = to_airport_list_night
									.getJSONObject(k);

							fi.car_type = object.getString("car_type");
							fi.fare = object.getString("fare");
							fi.isHeader = 0;
							fi.minimum_fare = Double
									.valueOf(object.has("minimum_fare") ? object
											.getString("minimum_fare")
											: "0");
							fi.minimum_fare_flag = Double
									.valueOf(object.has("minimum_fare_flag") ? object
											.getString("minimum_fare_flag")
											: "0") > 0;
							night_from_air_fixed_list.add(fi);
						}

						JSONArray night_from_airport_list = night_object
								.getJSONArray("from_at_km_fares");

						PerKM from_night_perkm = new PerKM();
						from_night_perkm.car_type = "CAR";
						from_night_perkm.extra_km_fare = "";
						from_night_perkm.base_km = "";
						from_night_perkm.base_fare = "Fare";
						from_night_perkm.isHeader = 1;
						from_night_perkm.header_name = "FROM AIRPORT";
						night_from_air_per_km_list.add(from_night_perkm);

						for (int k = 0; k < night_from_airport_list.length(); k++) {
							PerKM perkm = new PerKM();
							JSONObject obj = night_from_airport_list
									.getJSONObject(k);
							perkm.car_type = obj.getString("car_type");
							perkm.extra_km_fare = obj
									.getString("extra_km_fare");
							perkm.base_km = obj.getString("base_km");
							perkm.base_fare = obj.getString("base_fare");
							perkm.isHeader = 0;
							perkm.minimum_fare = Double
									.valueOf(obj.has("minimum_fare") ? obj
											.getString("minimum_fare")
											: "0");
							perkm.minimum_fare_flag = Double
									.valueOf(obj.has("minimum_fare_flag") ? obj
											.getString("minimum_fare_flag")
											: "0") > 0;
							night_from_air_per_km_list.add(perkm);
						}

						// The night from-airport join follows the same order as the day join: both
						// source lists are complete before it runs.
						night_from_airport_per_km_list = buildAirportFares(
								night_from_air_per_km_list,
								night_from_air_fixed_list);

						// to airport lists

						JSONArray night_fixed_list = night_object
								.getJSONArray("at");

						Fixed night_fixed1 = new Fixed();
						night_fixed1.car_type = "CAR";
						night_fixed1.fare = "Fixed Fare";
						night_fixed1.isHeader = 1;
						night_fixed1.header_name = "TO AIRPORT";
						night_to_air_fixed_list.add(night_fixed1);

						for (int k = 0; k < night_fixed_list.length(); k++) {
							Fixed fi = new Fixed();
							JSONObject object = night_fixed_list
									.getJSONObject(k);

							fi.car_type = object.getString("car_type");
							fi.fare = object.getString("fare");
							fi.isHeader = 0;
							fi.minimum_fare = Double
									.valueOf(object.has("minimum_fare") ? object
											.getString("minimum_fare")
											: "0");
							fi.minimum_fare_flag = Double
									.valueOf(object.has("minimum_fare_flag") ? object
											.getString("minimum_fare_flag")
											: "0") > 0;
							night_to_air_fixed_list.add(fi);
						}

						JSONArray night_to_airport_perkm_list = night_object
								.getJSONArray("at-km");

						PerKM to_night_perkm = new PerKM();
						to_night_perkm.car_type = "CAR";
						to_night_perkm.extra_km_fare = "";
						to_night_perkm.base_km = "";
						to_night_perkm.base_fare = "Fare";
						to_night_perkm.isHeader = 1;
						to_night_perkm.header_name = "TO AIRPORT";
						night_to_air_per_km_list.add(to_night_perkm);

						for (int k = 0; k < night_to_airport_perkm_list.length(); k++) {
							PerKM perkm = new PerKM();
							JSONObject obj = night_to_airport_perkm_list
									.getJSONObject(k);
							perkm.car_type = obj.getString("car_type");
							perkm.extra_km_fare = obj
									.getString("extra_km_fare");
							perkm.base_km = obj.getString("base_km");
							perkm.base_fare = obj.getString("base_fare");
							perkm.isHeader = 0;
							perkm.minimum_fare = Double
									.valueOf(obj.has("minimum_fare") ? obj
											.getString("minimum_fare")
											: "0");
							perkm.minimum_fare_flag = Double
									.valueOf(obj.has("minimum_fare_flag") ? obj
											.getString("minimum_fare_flag")
											: "0") > 0;
							night_to_air_per_km_list.add(perkm);
						}

						// This is the last of the four airport joins, so all four joined lists are
						// ready when mergeAirportFares runs below.
						night_to_airport_per_km_list = buildAirportFares(
								night_to_air_per_km_list,
								night_to_air_fixed_list);

						// point to point list
						JSONArray p2p_list_arr_night = night_object
								.getJSONArray("p2p");

						PerKM p2p_per_km_night = new PerKM();
						p2p_per_km_night.car_type = "CAR";
						p2p_per_km_night.extra_km_fare = "";
						p2p_per_km_night.base_km = "";
						p2p_per_km_night.base_fare = "Fare";
						p2p_per_km_night.isHeader = 1;
						night_p2p_list.add(p2p_per_km_night);

						for (int k = 0; k < p2p_list_arr_night.length(); k++) {
							JSONObject obj = p2p_list_arr_night
									.getJSONObject(k);

							PerKM perkm = new PerKM();
							perkm.car_type = obj.getString("car_type");
							perkm.extra_km_fare = obj
									.getString("extra_km_fare");
							perkm.base_km = obj.getString("base_km");
							perkm.base_fare = obj.getString("base_fare");
							perkm.isHeader = 0;
							perkm.minimum_fare = Double
									.valueOf(obj.has("minimum_fare") ? obj
											.getString("minimum_fare")
											: "0");
							perkm.minimum_fare_flag = Double
									.valueOf(obj.has("minimum_fare_flag") ? obj
											.getString("minimum_fare_flag")
											: "0") > 0;
							night_p2p_list.add(perkm);
						}

						// Must follow all four buildAirportFares calls, because it reads their
						// results and the header row at index 0 of each.
						mergeAirportFares();

						TextView tv_day = (TextView) findViewById(R.id.tv_day);
						TextView tv_night = (TextView) findViewById(R.id.tv_night);

						// Wraps each timing string in parentheses; for example "6 AM - 10 PM" is
						// shown as "(6 AM - 10 PM)".
						tv_day.setText("(" + day_timings + ")");
						tv_night.setText("(" + night_timings + ")");

						rl_city_layout.setVisibility(View.VISIBLE);

						// Every successful load resets the screen to day point-to-point fares. The
						// icons, button colours and both flags are set together so later taps
						// start from the list actually shown.
						iv_day.setImageResource(R.drawable.morning_yellow);
						iv_night.setImageResource(R.drawable.night);

						p2p.setBackgroundColor(getResources().getColor(
								R.color.dark_grey));
						airport.setBackgroundColor(getResources().getColor(
								R.color.bg_yellow));

						dorn_flag = 1;
						p2pORat = 1;
						// The adapter is cleared before the new one is set. The animation wrapper
						// needs setAbsListView before it is attached to the list view.
						lv_fare_chart.setAdapter(null);
						PerKmFareAdapter perkm_adapter = new PerKmFareAdapter(
								PriceChartActivity.this, p2p_list,
								per_km_json_string);
						com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
								perkm_adapter);
						swingBottomInAnimationAdapter
								.setAbsListView(lv_fare_chart);
						lv_fare_chart
								.setAdapter(swingBottomInAnimationAdapter);

					} else {
						// A response whose status is not success gets a generic dialog. The fare
						// lists stay empty from the clear above.
						m_progress_dialog.dismiss();
						AppUtils.showDialogWithTitle(PriceChartActivity.this,
								"Something went wrong...Please try again!",
								"QuickCab");

					}
				}
			} catch (Exception e) {
				// A parse failure is only printed. Lists filled before the failure stay filled,
				// and the list view keeps whatever adapter it had.
				e.printStackTrace();
			} finally {
				// Runs on every path, including after the dialog was already dismissed, which the
				// isShowing check allows for.
				if (m_progress_dialog.isShowing()) {
					m_progress_dialog.cancel();
				}
				// The divider and the category selector are revealed even after a failed or
				// timed-out fetch.
				LinearLayout ll_selection_divider = (LinearLayout) findViewById(R.id.ll_selection_divider);
				RelativeLayout rl_p2p_at_pkg = (RelativeLayout) findViewById(R.id.rl_p2p_at_pkg);
				ll_selection_divider.setVisibility(View.VISIBLE);
				rl_p2p_at_pkg.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Closes the fare chart */
	public void finishActivity(View v) {
		// Finishes the activity; the view argument is not used.
		this.finish();
	}

	/** Shows the day fares of the selected category */
	public void dayFare(View view) {
		// Keeps p2pORat and changes only the period, so the current category is redrawn with its
		// day list.
		dorn_flag = 1;
		if (p2pORat == 1) {
			lv_fare_chart.setAdapter(null);
			PerKmFareAdapter perkm_adapter = new PerKmFareAdapter(
					PriceChartActivity.this, p2p_list, per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					perkm_adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);

		} else if (p2pORat == 2) {
			lv_fare_chart.setAdapter(null);
			AirportFareAdapter adapter_airport = new AirportFareAdapter(
					PriceChartActivity.this, airport_per_km_list,
					per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					adapter_airport);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);

		} else if (p2pORat == 3) {
			lv_fare_chart.setAdapter(null);
			FareChartAdapter pkg_adapter = new FareChartAdapter(
					PriceChartActivity.this, pkg_list, pkg_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					pkg_adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		}

		// The yellow icon marks the selected period. nightFare sets the opposite pair of icons.
		iv_day.setImageResource(R.drawable.morning_yellow);
		iv_night.setImageResource(R.drawable.night);
		tv_waiting_cahrge.setText(day_text);
	}

	/**
	 * Each joined list holds at least its header row, because both source lists start with a
	 * header whose car type "CAR" matches, so get(0) has a row to read. A size of 1 therefore
	 * means no car rows. An empty from side is dropped and the to side's header is renamed
	 * AIRPORT. An empty to side is relabelled NO AIRPORT FARE, which replaces AIRPORT when both
	 * sides are empty. For example, from rows [header, Sedan] and to rows [header] give from
	 * header, Sedan, NO AIRPORT FARE header.
	 */
	private void mergeAirportFares() {
		// Night airport fares
		if (night_from_airport_per_km_list.size() == 1) {
			night_to_airport_per_km_list.get(0).header_name = "AIRPORT";
		} else {
			night_airport_per_km_list.addAll(night_from_airport_per_km_list);
		}
		if (night_to_airport_per_km_list.size() == 1) {
			night_to_airport_per_km_list.get(0).header_name = "NO AIRPORT FARE";
		}
		night_airport_per_km_list.addAll(night_to_airport_per_km_list);

		// Day airport fares
		if (from_airport_per_km_list.size() == 1) {
			to_airport_per_km_list.get(0).header_name = "AIRPORT";
		} else {
			airport_per_km_list.addAll(from_airport_per_km_list);
		}
		if (to_airport_per_km_list.size() == 1) {
			to_airport_per_km_list.get(0).header_name = "NO AIRPORT FARE";
		}
		airport_per_km_list.addAll(to_airport_per_km_list);
	}

	/** Shows the night fares of the selected category */
	public void nightFare(View view) {
		// Keeps the current category and redraws it with the night lists, the night icons and the
		// night waiting text.
		dorn_flag = 2;

		if (p2pORat == 1) {
			lv_fare_chart.setAdapter(null);
			PerKmFareAdapter adapter = new PerKmFareAdapter(
					PriceChartActivity.this, night_p2p_list, per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);

		} else if (p2pORat == 2) {
			lv_fare_chart.setAdapter(null);
			AirportFareAdapter adapter_airport = new AirportFareAdapter(
					PriceChartActivity.this, night_airport_per_km_list,
					per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					adapter_airport);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);

		} else if (p2pORat == 3) {
			lv_fare_chart.setAdapter(null);
			FareChartAdapter adapter = new FareChartAdapter(
					PriceChartActivity.this, night_pkg_list, pkg_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		}

		iv_day.setImageResource(R.drawable.morning);
		iv_night.setImageResource(R.drawable.night_yellow);
		tv_waiting_cahrge.setText(night_text);
	}

	/** Shows the point to point fares */
	public void pointToPoint(View view) {
		// Changes only the category. The period icons and waiting text are left as they are, and
		// dorn_flag picks the day or night list.
		p2pORat = 1;
		p2p.setBackgroundColor(getResources().getColor(R.color.dark_grey));
		airport.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
		if (dorn_flag == 1) {
			lv_fare_chart.setAdapter(null);
			PerKmFareAdapter perkm_adapter = new PerKmFareAdapter(
					PriceChartActivity.this, p2p_list, per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					perkm_adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);

			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		} else if (dorn_flag == 2) {
			lv_fare_chart.setAdapter(null);
			PerKmFareAdapter perkm_adapter = new PerKmFareAdapter(
					PriceChartActivity.this, night_p2p_list, per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					perkm_adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		}
	}

	/** Shows the airport fares */
	public void airport(View view) {
		// The airport view uses the merged list built by mergeAirportFares for the period stored
		// in dorn_flag.
		p2pORat = 2;
		p2p.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
		airport.setBackgroundColor(getResources().getColor(R.color.dark_grey));
		if (dorn_flag == 1) {
			lv_fare_chart.setAdapter(null);
			AirportFareAdapter adapter_airport = new AirportFareAdapter(
					PriceChartActivity.this, airport_per_km_list,
					per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					adapter_airport);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		} else if (dorn_flag == 2) {
			lv_fare_chart.setAdapter(null);
			AirportFareAdapter adapter_airport = new AirportFareAdapter(
					PriceChartActivity.this, night_airport_per_km_list,
					per_km_json_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					adapter_airport);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		}
	}

	/** Shows the package fares */
	public void packageTour(View view) {
		// Both buttons turn yellow because the package view has no button of its own among these
		// two.
		p2pORat = 3;
		p2p.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
		airport.setBackgroundColor(getResources().getColor(R.color.bg_yellow));
		if (dorn_flag == 1) {
			lv_fare_chart.setAdapter(null);
			FareChartAdapter pkg_adapter = new FareChartAdapter(
					PriceChartActivity.this, pkg_list, pkg_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					pkg_adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		} else if (dorn_flag == 2) {
			lv_fare_chart.setAdapter(null);
			FareChartAdapter pkg_adapter = new FareChartAdapter(
					PriceChartActivity.this, night_pkg_list, pkg_string);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomInAnimationAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(
					pkg_adapter);
			swingBottomInAnimationAdapter.setAbsListView(lv_fare_chart);
			lv_fare_chart.setAdapter(swingBottomInAnimationAdapter);
		}
	}

	// Joins per km and fixed airport fares by car type; rows missing on one side get "--"
	private ArrayList<Airport> buildAirportFares(ArrayList<PerKM> arg_perkm,
			ArrayList<Fixed> arg_fixed) {
		// The first pass builds one row for every fixed and per-km pair whose car types match
		// case-insensitively. A car type listed twice on one side therefore yields a row for each
		// pair.
		ArrayList<Airport> results = new ArrayList<Airport>();

		int perkmlen = arg_perkm.size();
		int fixedlen = arg_fixed.size();

		for (int i = 0; i < fixedlen; i++) {
			for (int j = 0; j < perkmlen; j++) {
				// Matches the two header rows. Every list passed in has its header at index 0, so
				// i is 0 here and perkm.get(i) reads the per-km header.
				if (arg_fixed.get(i).isHeader == 1
						&& arg_perkm.get(j).isHeader == 1) {
					Airport ap = new Airport();
					ap.car_type = arg_fixed.get(i).car_type;
					ap.base_fare = arg_perkm.get(i).base_fare;
					ap.base_km = arg_perkm.get(i).base_km;
					ap.extra_km_fare = arg_perkm.get(i).extra_km_fare;
					ap.fixed_fare = arg_fixed.get(i).fare;
					ap.header_name = arg_perkm.get(i).header_name;
					ap.isHeader = arg_perkm.get(i).isHeader;
					ap.minimum_fare = arg_perkm.get(i).minimum_fare;
					ap.minimum_fare_flag = arg_perkm.get(i).minimum_fare_flag;
					results.add(ap);
				} else if (arg_fixed
						.get(i)
						.car_type
						.equalsIgnoreCase(
								arg_perkm.get(j).car_type)) {
					Airport ap = new Airport();
					ap.car_type = arg_fixed.get(i).car_type;
					ap.base_fare = arg_perkm.get(j).base_fare;
					ap.base_km = arg_perkm.get(j).base_km;
					ap.extra_km_fare = arg_perkm.get(j).extra_km_fare;
					ap.fixed_fare = arg_fixed.get(i).fare;
					ap.header_name = arg_perkm.get(j).header_name;
					ap.isHeader = arg_perkm.get(j).isHeader;
					ap.minimum_fare = arg_perkm.get(j).minimum_fare;
					ap.minimum_fare_flag = arg_perkm.get(j).minimum_fare_flag;
					results.add(ap);
				}

			}
		}

		// Cars found in only one list are appended after the joined rows, with "--"
		// for the side that has no row. Example: fixed [header, Sedan, SUV] and per-km [header,
		// Sedan] give the header, Sedan joined, then SUV with "--" for base fare, base km and
		// extra km fare.
		if (perkmlen > 1) {
			for (int i = 0; i < perkmlen; i++) {
				boolean joined = false;
				for (int k = 0; k < fixedlen; k++) {
					// The header rows share the car type "CAR", so they always count as matched
					// and are never added a second time here.
					if (arg_fixed.get(k).car_type.equalsIgnoreCase(arg_perkm.get(i).car_type)) {
						joined = true;
					}
				}
				if (joined) {
					continue;
				}
				// A per-km row with no fixed fare keeps its own fares and shows "--" as its fixed
				// fare.
				Airport ap = new Airport();
				ap.car_type = arg_perkm.get(i).car_type;
				ap.base_fare = arg_perkm.get(i).base_fare;
				ap.base_km = arg_perkm.get(i).base_km;
				ap.extra_km_fare = arg_perkm.get(i).extra_km_fare;
				ap.fixed_fare = "--";
				ap.header_name = arg_perkm.get(i).header_name;
				ap.isHeader = arg_perkm.get(i).isHeader;
				ap.minimum_fare = arg_perkm.get(i).minimum_fare;
				ap.minimum_fare_flag = arg_perkm.get(i).minimum_fare_flag;
				results.add(ap);
			}
		}
		// A fixed side with no car rows is skipped. With fixed [header] and per-km [header,
		// Sedan], only the header is joined and Sedan is added by the loop above.
		if (fixedlen > 1) {
			for (int j = 0; j < fixedlen; j++) {
				boolean joined = false;
				for (int k = 0; k < perkmlen; k++) {
					if (arg_perkm.get(k).car_type.equalsIgnoreCase(arg_fixed.get(j).car_type)) {
						joined = true;
					}
				}
				if (joined) {
					continue;
				}
				// A fixed row with no per-km match shows "--" for base fare, base km and extra km
				// fare. Its minimum fare values come from the fixed row.
				Airport ap = new Airport();
				ap.car_type = arg_fixed.get(j).car_type;
				ap.base_fare = "--";
				ap.base_km = "--";
				ap.extra_km_fare = "--";
				ap.fixed_fare = arg_fixed.get(j).fare;
				ap.header_name = arg_fixed.get(j).header_name;
				ap.isHeader = arg_fixed.get(j).isHeader;
				ap.minimum_fare = arg_fixed.get(j).minimum_fare;
				ap.minimum_fare_flag = arg_fixed.get(j).minimum_fare_flag;
				results.add(ap);
			}
		}

		// The header row is first, then the matched rows in fixed-list order, then the per-km-only
		// rows, then the fixed-only rows.
		return results;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	private void populateCities(){
		// A missing POLYGON key gives an empty string, which JSONArray rejects. The catch then
		// leaves the spinner without an adapter.
		String polygon = sharedPref.getString("POLYGON", "");
		try{
			JSONArray polygon_array = new JSONArray(polygon);
			for(int i=0; i<polygon_array.length(); i++){
				JSONObject polygon_obj = polygon_array.getJSONObject(i);				
				String city_name = polygon_obj.getString("city");
				
				// Each polygon object must have a city key, or getString throws and ends the loop.
				// The same name listed twice appears twice in the spinner.
				district_name_list.add(city_name);
				// The list is sorted after each add, so the spinner gets the final sorted order.
				Collections.sort(district_name_list);

			}
			
			ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, district_name_list);
			spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinner_adapter);
			// Selects the saved city, or the first city when there is no match.
			spinner.setSelection(findCityIndex());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Find the selected location index from the list
	private int findCityIndex() {
		// Reloads the same preferences file, so the lookup uses the CITY value as stored now, not
		// the copy read in setupViews.
		sharedPref = getSharedPreferences(refrenceName, Context.MODE_PRIVATE);

		String city_from_session = sharedPref.getString("CITY", "");

		for (int i = 0; i < district_name_list.size(); i++) {

			// Compares case-insensitively and returns the first match. For example, "bexley" in
			// ["Ashford", "Bexley"] gives index 1.
			if (district_name_list.get(i).equalsIgnoreCase(city_from_session)) {
				return i;
			}
		}
		// Default selection
		return 0;
	}

	/**
	 * Clears the lists but keeps the same list objects. Adapters built on these lists see the
	 * same, now empty, lists.
	 */
	private void clearFareLists(){
		p2p_list.clear();
		from_air_per_km_list.clear();
		to_air_per_km_list.clear();
		night_p2p_list.clear();
		night_from_air_per_km_list.clear();
		night_to_air_per_km_list.clear();
		to_air_fixed_list.clear();
		from_air_fixed_list.clear();
		night_from_air_fixed_list.clear();
		night_to_air_fixed_list.clear();
		pkg_list.clear();
		night_pkg_list.clear();

		// These four joined lists are replaced by buildAirportFares later in the parse. Clearing
		// them also empties the lists they held before the new ones are built.
		from_airport_per_km_list.clear();
		to_airport_per_km_list.clear();
		night_from_airport_per_km_list.clear();
		night_to_airport_per_km_list.clear();

		// The merged lists only grow through addAll, so they must be emptied here before each
		// parse.
		airport_per_km_list.clear();
		night_airport_per_km_list.clear();
	}
	
}
