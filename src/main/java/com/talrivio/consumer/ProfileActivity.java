/*
 * Shows the customer's profile screen: a pager with contact details and a list of saved favourite
 * places that can be edited, deleted or added through the map screen. On create, a background
 * profile-details request runs, and once it ends it chains a favourites fetch whose parsed entries
 * fill a shared list that one adapter renders. A successful save refetches the whole list, while a
 * delete removes the entry at its list position in place. One SharedPreferences editor is shared
 * by every task and caches the favourites JSON, which onStop blanks while cancelling any running
 * fetch. Analytics sessions open and close in step with the resume and pause callbacks.
 */
package com.talrivio.consumer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.consumer.model.common.VolleyTasksListener;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.moengage.MoEngageTracker;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.CardValidator;
import com.talrivio.utils.ProgressHud;
import com.evtelin.inapp.InAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the cancel listener for progress dialogs, the click listener for the menu button
 * and favourites header, and the receiver of SaveLocationDialog results, which feed saveFavourite.
 */
public class ProfileActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener,
		View.OnClickListener, AdapterView.OnItemClickListener, SaveLocationDialog.SaveLocationListener {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TextView nameText;
	TextView responseText;
	View favouritesHeader;
	ImageView arrowView;
	ImageView responseImage;
	ImageButton menuButton;

	private FragmentListPagerAdapter pagerAdapter;
	/**
	 * Supplies the coordinates, address fields and favourite id for SaveFavouriteTask. It must be
	 * set before a save runs, because postFavourite reads it on the background thread.
	 */
	public SaveLocationDialog favouriteForm;

	List<Fragment> fragments;
	/**
	 * Shared list: FetchFavouritesTask refills it, DeleteFavouriteTask removes from it by
	 * position, and FavouriteAdapter renders this same instance, so ListView positions match the
	 * indexes here.
	 */
	ArrayList<FavouriteItem> favourites;
	ListView favouritesList;
	FavouriteAdapter favouriteAdapter;
	/**
	 * Holds the latest favourites fetch so onStop can cancel it while it runs. Each new fetch
	 * replaces the reference.
	 */
	FetchFavouritesTask fetchTask;
	PrefsCache scoreStore;
	ViewPager viewPager;
	Dialog progressDialog;
	private MoEngageTracker activityTracker;

	boolean loading = false;

	private boolean wasStarted = false;

	private boolean wasStopped = false;

	/** True while the activity is in the foreground. */
	private boolean isResumed = false;

	private AnalyticsTracker sessionStore;
	private LocalyticsSession analyticsSession;
	
	/**
	 * Favourite category chosen in the save dialog. saveFavourite maps it to a title, so it has to
	 * be set before that call, as onLocationSaved does.
	 */
	private int favouriteType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		scoreStore = new PrefsCache();

		// All profile state lives in these private preferences. The single editor created next is
		// reused by every task and callback.
		prefs = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
		editor = prefs.edit();
		bindViews();

		sessionStore = AnalyticsTracker.getInstance();
		analyticsSession = new LocalyticsSession(this);
		// The session is opened and uploaded here and again in onResume, and closed in onPause.
		analyticsSession.open();
		analyticsSession.upload();

		favourites = new ArrayList<FavouriteItem>();
		// The favourites list is created before this task starts, so the chained fetch and the
		// adapter never see a null list.
		new ProfileDetailsTask().execute();
		// Relies on bindViews having run, since it uses favouritesList and favouritesHeader.
		showFavourites();

		// Created last in onCreate. onStart, onResume, onPause and onStop use it, and they only
		// run after onCreate returns.
		activityTracker = new MoEngageTracker(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		analyticsSession.open();
		analyticsSession.upload();
		com.facebook.appevents.AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
		InAppTracker.trackInAppViewName(this, this.getLocalClassName(), null,
				null, null);
		activityTracker.onResume();
	}

	@Override
	protected void onPause() {
		isResumed = false;
		analyticsSession.close();
		analyticsSession.upload();
		super.onPause();
		activityTracker.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back navigation reports RESULT_OK to the starting activity, the same result that
		// finishActivity reports.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void bindViews() {
		nameText = (TextView) findViewById(R.id.tv_name);
		// Shows the stored customer_name, or Guest when none is stored, formatted by
		// CardValidator.formatName.
		nameText.setText(CardValidator.formatName(prefs.getString("customer_name", "Guest")));
		favouritesList = (ListView) findViewById(R.id.lv_fav);
		responseText = (TextView) findViewById(R.id.tv_respText);
		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		responseImage = (ImageView) findViewById(R.id.iv_respImage);
		menuButton = (ImageButton) findViewById(R.id.iv_menu);
		menuButton.setOnClickListener(this);
		favouritesHeader = (View) findViewById(R.id.viewFavorites);
		favouritesHeader.setOnClickListener(this);
	}

	/**
	 * Builds a pager with one contact-details page made from phone and email. A fresh fragment
	 * list and adapter are made on each call, so a second profile load replaces the pages rather
	 * than appending to them.
	 */
	private void setupPager(String trips, String distance, String duration, String phone, String email) {
		fragments = new Vector<Fragment>();
		fragments.add(ContactDetailsFragment.newInstance(phone, email));
		pagerAdapter = new FragmentListPagerAdapter(super.getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
	}

	private void showFavourites() {
		favouritesList.setVisibility(View.VISIBLE);
		favouritesHeader.setBackgroundResource(R.color.bg_yellow);
	}

	VolleyTasksListener volleyListener = new ConfigResultListener(this);

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		// Registration here is paired with unregister in onStop, so the activity is registered
		// only while it is started.
		SharedInstanceHolder.getSharedInstance().register(this);
		activityTracker.onStart();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		// The favourites JSON cached by parseFavourites is blanked every time the screen stops.
		editor.putString("customer_favourite", "");
		editor.apply();
		// Only a fetch in the RUNNING state is cancelled. After cancel(true), AsyncTask does not
		// call onPostExecute, so the list is not rebuilt from that fetch.
		if (fetchTask != null
				&& fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
			fetchTask.cancel(true);
		}
		SharedInstanceHolder.getSharedInstance().unregister(this);
		activityTracker.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the change-password launch in openChangePassword. On RESULT_OK the
		// user is signed out with the CHANGE_PWD_SIGNOUT_MSG text, or the built-in default when
		// that key is absent.
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				AppUtils.logout(ProfileActivity.this,
						prefs.getString("CHANGE_PWD_SIGNOUT_MSG",
								"Your Password has been changed Successfully, please Sign In with new password"));
			}
		}

	}

	/**
	 * Shows a confirmation dialog: OK goes to LogoutClickListener and Cancel to
	 * ProfileDialogDismissListener. The Logout Clicked event is tracked as soon as the dialog
	 * opens, before the user answers.
	 */
	public void logout() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage("Are you sure you want to logout?")
				.setPositiveButton(getString(R.string.ok), new LogoutClickListener(this));
		build.setNegativeButton("Cancel", new ProfileDialogDismissListener(this));
		AlertDialog alertDialog = build.create();
		alertDialog.show();
		trackLogout("Logout Clicked");
	}

	/**
	 * Writes the event's category, action and screen name with commit, which is synchronous, so
	 * they are stored before trackAppEvents is called. The MoEngage and Localytics attribute maps
	 * are emptied and written back before that call as well.
	 */
	private void trackLogout(String trackAction) {
		editor.putString("category", "Logout");
		editor.putString("action", trackAction);
		editor.putString("screen_name", "Profile");
		editor.commit();

		HashMap<String, String> moengage = sessionStore.getMoEngageAttributes();
		moengage.clear();
		sessionStore.setMoEngageAttributes(moengage);

		HashMap<String, String> localytics = sessionStore.getLocalyticsAttributes();
		localytics.clear();
		sessionStore.setLocalyticsAttributes(localytics);

		sessionStore.trackAppEvents(this);

	}

	public void openChangePassword() {
		// Only a signed-in user (loggedin preference true) reaches the change-password screen.
		// CLEAR_TOP reuses an existing instance on the back stack, and request code 4 ties its
		// result to onActivityResult.
		if (prefs.getBoolean("loggedin", false)) {
			Intent passwordIntent = new Intent(this, ChangePasswordActivity.class);
			passwordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(passwordIntent, 4);
		} else {
			Toast.makeText(this, "You are not logged in user", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Click handler from the layout. It sets the same RESULT_OK as back navigation, then closes
	 * the screen.
	 */
	public void finishActivity(View view) {
		setResult(RESULT_OK);
		finish();

	}

	/**
	 * Dialog for one favourite. Edit hands all of its fields to EditFavouriteClickListener, and
	 * Delete passes only the list position to FavouriteEditConfirmListener. Below API 11 the title
	 * is yellow, otherwise grey. The divider is yellow either way.
	 */
	final void showEditDeleteDialog(String title, double lat, double longi, String city, String address,
			String localityName, String landmark, int favouriteId, int position) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this);
		builder.setTitleText("Edit / Delete favourites?");
		builder.setMessageText(address)
				.setCancelable(true)
				.setPositiveButton(
						"Edit",
						new EditFavouriteClickListener(this, title, lat, longi, city,
								address, localityName, landmark, favouriteId));
		builder.setNegativeButton(
				"Delete",
				new FavouriteEditConfirmListener(this, position));

		if (android.os.Build.VERSION.SDK_INT < 11) {
			builder.setTitleColor("#EFC807");
			builder.setDividerColor("#EFC807");
		} else {
			builder.setTitleColor("#494848");
			builder.setDividerColor("#EFC807");
		}
		builder.show();
	}

	/**
	 * The prompt cannot be cancelled, so the user must choose: Yes passes the position to
	 * FavouriteDeleteConfirmListener, and No goes to ProfileDialogCloseListener. The
	 * FAV_DELETE_PROMPT preference can override the text.
	 */
	void confirmDelete(int position) {
		CustomAlertDialogBuilder alertbuilder = new CustomAlertDialogBuilder(ProfileActivity.this);
		alertbuilder
				.setMessageText(prefs.getString("FAV_DELETE_PROMPT", "Are you sure you want to delete?"))
				.setCancelable(false)
				.setPositiveButton("Yes", new FavouriteDeleteConfirmListener(this, position));
		alertbuilder.setNegativeButton("No",
				new ProfileDialogCloseListener(this));
		if (android.os.Build.VERSION.SDK_INT < 11) {
			alertbuilder.setTitleColor("#EFC807");
			alertbuilder.setDividerColor("#EFC807");
		} else {
			alertbuilder.setTitleColor("#494848");
			alertbuilder.setDividerColor("#EFC807");
		}

		alertbuilder.show();
	}



	private void saveFavourite(String title) {
		// Types 1-3 use a fixed title; type 4 keeps the title that was entered.
		String favTitle = title;
		if (favouriteType == 1) {
			favTitle = "HOME";
		} else if (favouriteType == 2) {
			favTitle = "OFFICE";
		} else if (favouriteType == 3) {
			favTitle = "HANGOUT";
		} else if (favouriteType != 4) {
			favTitle = "";
		}
		
		
		if (favTitle.trim().length() > 0) {
			new SaveFavouriteTask(favTitle).execute();
		} else {
			Toast.makeText(this, "Please enter name of favourite", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Posts the edited favourite, then on success refetches the whole list instead of patching it
	 * locally. Its own progressDialog field shadows the activity's field of the same name.
	 */
	class SaveFavouriteTask extends AsyncTask<Void, String, String> {

		String favouriteTitle;
		Dialog progressDialog;

		public SaveFavouriteTask(String title) {
			this.favouriteTitle = title;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The activity is passed as the dialog's last argument, and its onCancel does nothing.
			progressDialog = ProgressHud.createProgressDialog(ProfileActivity.this,
					"Please Wait...", true, false, ProfileActivity.this);

		}

		@Override
		protected String doInBackground(Void... voids) {
			return postFavourite(voids);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSaveResponse(result);
		}

		/**
		 * Runs on the UI thread. A success status sets RESULT_OK and starts a new
		 * FetchFavouritesTask, stored in fetchTask so onStop can cancel it. Any other status shows
		 * error_desc.message. A response that fails to parse is only printed, and the finally
		 * block closes the progress dialog in every case.
		 */
		protected void handleSaveResponse(String response) {
			super.onPostExecute(response);
			try {
				JSONObject jObj = new JSONObject(response);

				if (jObj.getString("status").equalsIgnoreCase("success")) {
					setResult(RESULT_OK);
					Toast toast = Toast.makeText(ProfileActivity.this,
							"Favourite edited successfully", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					fetchTask = new FetchFavouritesTask();
					fetchTask.execute();

				} else {
					JSONObject errorObj = jObj.getJSONObject("error_desc");
					String message = errorObj.getString("message");
					Toast.makeText(ProfileActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();

				}
			}
		}

		/**
		 * Runs on the background thread and reads favouriteForm there. The code maps the getters
		 * to fields as follows: city from getHomeAddress, address from getOfficeAddress,
		 * locality_name from getHangoutAddress and landmark from getOtherAddress. Double.toString
		 * sends a latitude of 12.97 as the text 12.97. Any exception gives a null response.
		 */
		protected String postFavourite(Void... voids) {
			String response = null;
			try {

				ApiClient client = new ApiClient(ProfileActivity.this);

				String url = AppConfig.primaryUrl
						+ "/api/consumer-app/featured-list/edit/";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("title", this.favouriteTitle));
				nameValuePairs.add(new BasicNameValuePair("latitude", new Double(favouriteForm.getLatitude())
						.toString()));
				nameValuePairs.add(new BasicNameValuePair("longitude", new Double(favouriteForm.getLongitude())
						.toString()));
				nameValuePairs.add(new BasicNameValuePair("city", favouriteForm
						.getHomeAddress()));
				nameValuePairs.add(new BasicNameValuePair("address", favouriteForm
						.getOfficeAddress()));
				nameValuePairs.add(new BasicNameValuePair("locality_name", favouriteForm
						.getHangoutAddress()));
				nameValuePairs.add(new BasicNameValuePair("landmark", favouriteForm
						.getOtherAddress()));
				nameValuePairs.add(new BasicNameValuePair("favorite_id", "" + favouriteForm
						.getFavouriteId()));

				// The full parameter list is logged only when debugLogging is on.
				if (AppConfig.debugLogging) {
					AppLogger.logError("consumerApp", "NameValuePairs:"
							+ nameValuePairs);
				}

				response = client.postAnonymous(url, nameValuePairs, false, "", "");

			} catch (Exception e) {
				response = null;
				e.printStackTrace();
			}

			return response;
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {

	}

	@Override
	public void onClick(View view) {
		// The menu button opens a popup whose items ProfileMenuClickListener handles. The
		// favourites header shows the list again.
		switch (view.getId()) {
		case R.id.iv_menu:
			PopupMenu popup = new PopupMenu(ProfileActivity.this, menuButton);
			popup.getMenuInflater().inflate(R.menu.profile_popup_menu, popup.getMenu());
			popup.setOnMenuItemClickListener(new ProfileMenuClickListener(this));
			popup.show();
			break;
		case R.id.viewFavorites:
			showFavourites();
			favouritesHeader.setBackgroundResource(R.color.bg_yellow);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {

	}

	/**
	 * Built over the activity's favourites list, so changes made there appear after
	 * notifyDataSetChanged.
	 */
	public class FavouriteAdapter extends ArrayAdapter {
		private final Context context;
		private final ArrayList<FavouriteItem> items;

		public FavouriteAdapter(Context context, ArrayList<FavouriteItem> items) {
			super(context, R.layout.fav_list, items);
			this.context = context;
			this.items = items;

		}

		public FavouriteItem getFavourite(int position) {
			return items.get(position);
		}

		@Override
		public Object getItem(int i) {
			return getFavourite(i);
		}

		/**
		 * Inflates a new row on every call without reusing convertView. The icon follows the
		 * title: home, airport or railway, matched only in lower, capitalised or upper case. For
		 * example, My Home gives the home icon, Railway Station gives the train icon, Office gives
		 * the generic icon, and hOme matches nothing special.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.fav_list, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.tv_favItem);
			textView.setText(items.get(position).title);
			ImageView iconView = (ImageView) rowView.findViewById(R.id.iv_favItem);
			if ((items.get(position).title != null && items.get(position).title.contains("home"))
					|| items.get(position).title.contains("Home")
					|| items.get(position).title.contains("HOME")) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.home);
			} else if ((items.get(position).title != null && items.get(position).title.contains("Airport"))
					|| items.get(position).title.contains("airport")
					|| items.get(position).title.contains("AIRPORT")) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.airport);
			} else if ((items.get(position).title != null && items.get(position).title.contains("Railway"))
					|| items.get(position).title.contains("railway")
					|| items.get(position).title.contains("RAILWAY")) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.train);
			} else {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(R.drawable.list_favourite);
			}
			return rowView;
		}

	}

	/**
	 * Schedules FavoritesToastRunnable 3000 ms later on the current thread's looper. It then opens
	 * the map in a fresh task that clears the old one, with isFromProfile set, and finishes this
	 * screen. The queued runnable still runs after the finish.
	 */
	public void add_favorite(View view) {
		(new Handler()).postDelayed(new FavoritesToastRunnable(this), 3000);
		Intent i = new Intent(this, MainMapActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("isFromProfile", true);
		startActivity(i);
		finish();
	}

	/**
	 * Deletes the favourite at a list position. The id is read from favourites in the background,
	 * and on success that same position is removed, so the list must not change between execute
	 * and completion.
	 */
	class DeleteFavouriteTask extends AsyncTask<Void, Void, String> {
		int position;
		Dialog progressDialog;

		public DeleteFavouriteTask(int pos) {
			this.position = pos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The message comes from LOADER_MSG_GENERAL, or the built-in default, and is set after
			// the dialog is created.
			progressDialog = ProgressHud.createProgressDialog(ProfileActivity.this,
					"", true, false, ProfileActivity.this);

			ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL",
					"Internet pipes seem to be clogged"));

		}

		@Override
		protected String doInBackground(Void... voids) {
			return postDelete(voids);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDeleteResponse(result);
		}

		protected void handleDeleteResponse(String respString) {
			super.onPostExecute(respString);
			try {
				// The progress dialog is closed before any result handling, so it never stays up
				// under the error dialogs.
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}

				if (respString == null) {
					progressDialog.dismiss();
					AppUtils.showConnectionTimeoutDialog(ProfileActivity.this);
				}

				else {
					JSONObject jObj = new JSONObject(respString);

					if (jObj.getString("status").equalsIgnoreCase("success")) {
						// Both cached favourites strings are blanked, since they no longer match
						// the server list.
						editor.putString("city_favourite", "");
						editor.putString("customer_favourite", "");
						editor.apply();
						// Removes the entry from the shared list and notifies the adapter, so no
						// refetch is needed. For example, deleting position 2 of 5 leaves 4 rows,
						// and the later items move up one place.
						favourites.remove(position);
						favouriteAdapter.notifyDataSetChanged();
					} else {
						JSONObject errorObj = jObj.getJSONObject("error_desc");
						String message = errorObj.getString("message");
						AppUtils.showErrorDialog(ProfileActivity.this, message,
								"CityRide");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected String postDelete(Void... voids) {
			String response = null;
			try {
				ApiClient client = new ApiClient(ProfileActivity.this);
				// An out-of-range position throws here and gives a null response.
				String favouriteId = String
						.valueOf(favourites.get(position).favorite_id);

				String url = AppConfig.primaryUrl
						+ "/api/consumer-app/featured-list/delete/";
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("favorite_id", favouriteId));

				response = client.postAnonymous(url, postParams, false, "", "");

			} catch (Exception e) {
				response = null;
				e.printStackTrace();
			}

			return response;
		}

	}

	@Override
	public void onLocationSaved(Dialog dialog, String title, int type) {
		dialog.dismiss();
		this.favouriteType = type;
		saveFavourite(title);

	}

	@Override
	public void onCancelled2(Dialog dialog) {
		dialog.dismiss();

	}

	/**
	 * Loads the profile details and fills the contact page from them.
	 */
	class ProfileDetailsTask extends AsyncTask<Void, Void, String> {
		Dialog loadingDialog;
		String message = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = ProgressHud.createProgressDialog(
					ProfileActivity.this, "", true, false, ProfileActivity.this);
			ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL",
					"Internet pipes seem to be clogged"));
		}

		@Override
		protected String doInBackground(Void... voids) {
			return fetchProfile(voids);
		}

		@Override
		protected void onPostExecute(String result) {
			applyProfile(result);
		}

		protected String fetchProfile(Void... voids) {
			String response = null;

			try {

				// Profile details come from secondaryUrl, while every favourites request uses
				// primaryUrl.
				String url = AppConfig.secondaryUrl
						+ "/api/consumer-app/profile-details/";
				ApiClient client = new ApiClient(ProfileActivity.this);
				response = client.get(url, false, false, "", "");

			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}

			return response;

		}

		/**
		 * When debugLogging is on, the raw response is logged before the null check.
		 */
		protected void applyProfile(String response) {
			super.onPostExecute(response);
			try {
				if (AppConfig.debugLogging) {
					AppLogger.logError("consumerApp", response);
				}

				if (response == null) {
					loadingDialog.dismiss();
					AppUtils.showConnectionTimeoutDialog(ProfileActivity.this);

				} else {
					JSONObject jObj = new JSONObject(response);

					if (jObj.getString("status").equalsIgnoreCase("success")) {

						JSONObject jsonObject = jObj.getJSONObject("response_data");
						String time = jsonObject.getString("time_traveled");
						String distance = jsonObject.getString("distance_traveled");
						// The value is discarded, but getString throws if first_name is missing.
						// That sends the whole response to the catch, and the pager is not set up.
						jsonObject.getString("first_name");
						int tripCount = jsonObject.getInt("trip_count");
						String email = jsonObject.getString("primaryEmail");
						editor.commit();

						// The phone number on the contact page comes from the stored
						// customer_number, not from this response. It is empty when none is
						// stored.
						String customerNumber = prefs.getString(
								"customer_number", "");

						// For a trip_count of 5 this gives TRIP# 5.
						String tripCnt = "TRIP# " + String.valueOf(tripCount);

						String distanceTraveled = distance;
						// org.json returns the text null for a JSON null, so that text marks a
						// missing distance, which is shown as --.
						if (distance.equalsIgnoreCase("null")) {
							distanceTraveled = "--";
						} 

						String durationTraveled = "--";
						if (time.equalsIgnoreCase("null")) {
							durationTraveled = "--";
						} else {
							// Integer division by 60, so 150 gives 2 Hours and the remainder is
							// dropped. Text that is not a number throws, and the pager is not set
							// up.
							int totalTime = Integer.valueOf(time);
							int hours = totalTime / 60;
							durationTraveled = String.valueOf(hours) + " Hours";
						}

						setupPager(tripCnt, distanceTraveled, durationTraveled,
								customerNumber, email);
					} else {
						loadingDialog.dismiss();
						AppUtils.showDialogWithTitle(ProfileActivity.this,
								"Something went wrong...Please try again!",
								"CityRide");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dialog is cancelled even when the activity is in the background. The
				// favourites fetch below is chained here in finally, so it starts once the profile
				// request ends, whether it succeeded, failed, returned null or threw.
				if (loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				fetchTask = new FetchFavouritesTask();
				fetchTask.execute();
			}
		}

	}

	/**
	 * Downloads the favourites for the stored pickup point and rebuilds the list. It runs after
	 * the profile load and after each successful save.
	 */
	class FetchFavouritesTask extends AsyncTask<Void, Void, String> {
		final ProfileActivity activity = ProfileActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... voids) {
			return fetchFavourites(voids);
		}

		@Override
		protected void onProgressUpdate(Void... voids) {
			reportProgress(voids);
		}

		@Override
		protected void onPostExecute(String result) {
			parseFavourites(result);
		}

		protected String fetchFavourites(Void... voids) {
			String responseStr = "";
			try {
				ApiClient client = new ApiClient(ProfileActivity.this);
				// Coordinates come from the pickupLatitude and pickupLongitude float preferences,
				// 0 when unset, and the city from CITY, empty when unset. For example, 12.5 and
				// 77.25 with no city give ?latitude=12.5&longitude=77.25&city= with nothing after
				// the last equals sign.
				String latitude = String.valueOf(prefs.getFloat("pickupLatitude",
						0));
				String longitude = String.valueOf(prefs.getFloat("pickupLongitude",
						0));
				String city = prefs.getString("CITY", "");
				String url = AppConfig.primaryUrl
						+ "/api/consumer-app/featured-list-new/?latitude="
						+ latitude + "&longitude=" + longitude + "&city=" + city;
				responseStr = client.get(url, true, false, "", "");

			} catch (Exception e) {
				e.printStackTrace();
				responseStr = null;
			} 

			return responseStr;
		}

		protected void reportProgress(Void... voids) {
			super.onProgressUpdate(voids);

		}

		/**
		 * A null response shows an error dialog. A status other than success leaves the list as it
		 * was.
		 */
		protected void parseFavourites(String response) {
			super.onPostExecute(response);
			try {

				if (response != null) {
					JSONObject jObj = new JSONObject(response);

					if (jObj.getString("status").equalsIgnoreCase("success")) {
						JSONObject respObject = jObj.getJSONObject("response_data");

						if (!respObject.getJSONArray("customer_favs").equals(null)) {
							JSONArray fav_arr = respObject
									.getJSONArray("customer_favs");

							if (fav_arr.length() > 0) {
								// The raw array is cached in customer_favourite, or blanked when
								// it is empty, before the items are parsed.
								editor.putString("customer_favourite",
										fav_arr.toString());
							} else {
								editor.putString("customer_favourite", "");

							}
							editor.apply();

							// The list is cleared in place rather than replaced, because the
							// adapter holds this same instance.
							favourites.clear();
							for (int i = 0; i < fav_arr.length(); i++) {
								JSONObject obj = fav_arr.getJSONObject(i);
								// A favourite with a missing or null field is skipped.
								if (!obj.isNull("city")
										&& !obj.isNull("title")
										&& !obj.isNull("locality")
										&& !obj.isNull("longitude")
										&& !obj.isNull("landmark")
										&& !obj.isNull("address")
										&& !obj.isNull("latitude")
										&& !obj.isNull("longitude")) {
									FavouriteItem favObj = new FavouriteItem();
									favObj.city = obj.getString("city");
									favObj.title = obj.getString("title");
									favObj.locality = obj.getString("locality");
									favObj.landmark = obj.getString("landmark");
									favObj.address = obj.getString("address");
									favObj.latitude = obj.getDouble("latitude");
									favObj.longitude = obj.getDouble("longitude");
									favObj.favorite_id = obj.getInt("favorite_id");
									favObj.list_item_type = 2;
									favourites.add(favObj);
								}
							}
						}
					}
				} else {
					AppUtils.showDialogWithTitle(ProfileActivity.this,
							"Something went wrong...Please try again!",
							"CityRide");
				}
				// The adapter and click listener are attached only when at least one favourite was
				// parsed. Each attach builds a new FavouriteAdapter over the shared list, and
				// FavouriteItemClickListener receives this task.
				if (favourites.size() > 0) {
					favouriteAdapter = new FavouriteAdapter(ProfileActivity.this,
							favourites);
					favouritesList.setAdapter(favouriteAdapter);
					favouritesList
							.setOnItemClickListener(new FavouriteItemClickListener(
									this));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
