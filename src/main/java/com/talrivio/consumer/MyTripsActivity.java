/*
 * Shows the user's taxi bookings in a list and lets them cancel, track, email a receipt, share a
 * trip, refer friends and send feedback. onCreate reads '$'-separated preference strings into
 * car-type lists and cancellation reasons, binds the views, then calls fetchBookings.
 * fetchBookings picks one of two loaders: logged-in users get LoadBookingsTask, which reads all
 * bookings from a cache or the server; guests get BookingStatusTask, which posts the booking ids
 * stored on the device. Both loaders fill the shared bookings list and install a new
 * BookingsAdapter whose rows call back into the activity. onPause cancels a running load and sets
 * reloadOnResume, so onResume fetches the list again.
 */
package com.talrivio.consumer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.localytics.android.LocalyticsSession;
import com.talrivio.jsonclassnames.MyBookings;
import com.talrivio.moengage.MoEngageTracker;
import com.talrivio.net.ApiClient;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.AppPreferences;
import com.talrivio.consumer.driverscore.BookingFeedback;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.consumer.driverscore.ReferralFeedbackFragment;
import com.talrivio.consumer.feedback.FeedbackFormBuilder;
import com.talrivio.consumer.model.common.FeedBackReason;
import com.talrivio.consumer.network.BaseRequest;
import com.talrivio.consumer.network.FeedbackRequest;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.KeyboardUtils;
import com.talrivio.utils.ValidationUtils;
import com.talrivio.utils.ProgressHud;
import com.evtelin.inapp.InAppTracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the cancel listener passed to every progress dialog built here, so cancelling any of
 * them dismisses loadingDialog, and receives results from the feedback dialogs through
 * onFeedbackSubmitted.
 */
public class MyTripsActivity extends SherlockFragmentActivity implements DialogInterface.OnCancelListener,
		FeedbackDialog.FeedbackSubmitListener {

	/**
	 * The pull gesture is turned off in bindViews, but each load still ends with onRefreshComplete
	 * on this list.
	 */
	PullToRefreshListView bookingsList;
	/**
	 * Stays null until the first load succeeds with bookings, which is why LoadBookingsTask checks
	 * for null before notifying it. After that, each successful load replaces it with a new
	 * instance.
	 */
	BookingsAdapter bookingsAdapter;

	// widgets
	RelativeLayout cancelPanel, emptyTripLayout;
	/**
	 * bindViews fills the first four of these labels from cancelReasons by position: wrongTimeText
	 * gets entry 0, wrongAddText 1, earlyTaxiText 2 and taxiTooFarText 3.
	 */
	TextView wrongTimeText, wrongAddText, earlyTaxiText, taxiTooFarText, emptyTripText, myBookingTitle;
	/**
	 * receiptEmailInput is replaced each time showEmailReceiptDialog inflates its layout, and
	 * EmailReceiptTask reads it later, so it always holds the field of the most recent receipt
	 * dialog.
	 */
	EditText otherCancelInput, receiptEmailInput;

	/**
	 * Shared by LoadBookingsTask and BookingStatusTask, which each assign a new dialog in
	 * onPreExecute. onCancel, onPause and both loaders' finally blocks dismiss it.
	 */
	Dialog loadingDialog;

	// booking data
	MyBookings selectedBooking;
	/**
	 * One list shared by both loaders and both JSON parsers; new entries are appended to it. The
	 * adapter's getCount reads this list directly rather than the adapter's own reference.
	 */
	ArrayList<MyBookings> bookings = new ArrayList<MyBookings>();
	/**
	 * selectedCancelIndex 1 to 5 maps to the radio circles iv1 to iv5, and 0 means nothing is
	 * selected. It starts at 1, but onResume sets it to 0 before the user can interact.
	 */
	int selectedCancelIndex = 1, counter = 0;
	String selectedCancelReason, cancelReasonsPref, emailReceiptDisabledPref, tripDetailsDisabledPref,
			emailReceiptDisabledMsg, tripDetailsDisabledMsg;
	/**
	 * getView hides the email-receipt button for car types in emailReceiptDisabledCarTypes and the
	 * ride icon for those in tripDetailsDisabledCarTypes. cancelReasons supplies both the label
	 * texts and the reason sent for options 1 to 4.
	 */
	ArrayList<String> emailReceiptDisabledCarTypes, tripDetailsDisabledCarTypes, cancelReasons;
	/**
	 * Passed to each new adapter as its catYears list, which sendBookingMessage removes matching
	 * entries from.
	 */
	List<String> adapterStrings = new ArrayList<String>();

	// general
	SharedPreferences prefs;
	/**
	 * A single editor reused for every write in this activity. Some callers finish with apply and
	 * others with commit, and both flush everything pending on this editor.
	 */
	private SharedPreferences.Editor prefsEditor;
	View lastUpdateView;

	private AnalyticsTracker eventTracker;

	/**
	 * Name of the private SharedPreferences file read in onCreate. Every preference key used in
	 * this class lives in that file.
	 */
	String userId, prefsName = "TFSCustomerApp";

	private MoEngageTracker lifecycleTracker;

	FeedbackFormBuilder feedbackFragmentFactory;
	private LocalyticsSession localyticsSession;

	/**
	 * Source of the guest bookings JSON that loadBookingIds parses.
	 */
	private AppPreferences appPreferences;

	/**
	 * Kept in a field so onPause can cancel it while it is running.
	 */
	BookingStatusTask bookingStatusTask;

	private final TextWatcher emailTextWatcher = new MyTripsEmailTextWatcher(this);

	/**
	 * Reads visibility directly, so it returns true only while the cancellation panel is VISIBLE,
	 * not while it is INVISIBLE or GONE.
	 */
	final boolean isCancelPanelVisible() {

		return cancelPanel.getVisibility() == View.VISIBLE;

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.log("::oncreate called::");
		// Used only for the elapsed-time log below. The division by 1000 truncates to whole
		// seconds, so 1500 ms logs as 1.
		long startTime = System.currentTimeMillis();
		setContentView(R.layout.activity_my_trips);

		appPreferences = new AppPreferences();
		lastUpdateView = getLayoutInflater().inflate(R.layout.include_last_update_view, null);
		lastUpdateView.setVisibility(View.GONE);
		// Prefs must be opened before the reads below, because bindViews needs the cancel reasons
		// that are parsed from them.
		prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Defaults to an empty string when no id is stored. CancelBookingTask sends this value as
		// user_id.
		userId = prefs.getString("user_id", "");
		eventTracker = AnalyticsTracker.getInstance();

		// The analytics session is opened and uploaded here and again in onResume and onPause.
		localyticsSession = new LocalyticsSession(this);
		localyticsSession.open();
		localyticsSession.upload();

		// Seeds optionChecked with eleven false entries at indices 0 to 10. The field is declared
		// further down, but it is initialised when the object is constructed, so it exists before
		// onCreate runs.
		for (int i = 0; i < 11; i++)
			optionChecked.add(i, false);

		selectedCancelReason = "";

		bookings = new ArrayList<MyBookings>();
		emailReceiptDisabledCarTypes = new ArrayList<String>();
		tripDetailsDisabledCarTypes = new ArrayList<String>();
		cancelReasons = new ArrayList<String>();
		
		this.emailReceiptDisabledPref = this.prefs.getString("EMAIL_RECIEPT_NOT_REQ", "");
        // split takes a regex, so the '$' must be escaped. For example, "AUTO$MINI" gives ["AUTO",
        // "MINI"], while an empty preference gives a single empty string, so the list then holds
        // one "" entry that matches only a blank car_type.
        String[] emailReceiptDisabledArray = this.emailReceiptDisabledPref.split("\\$");
        for (int i=0; i < emailReceiptDisabledArray.length; i++)
        {
            this.emailReceiptDisabledCarTypes.add(emailReceiptDisabledArray[i]);
        }
        this.tripDetailsDisabledPref = this.prefs.getString("TRIP_DETAILS_NOT_REQ", "");
        String[] tripDetailsNotReqArray = this.tripDetailsDisabledPref.split("\\$");
        for (int i=0; i < tripDetailsNotReqArray.length; i++)
        {
            this.tripDetailsDisabledCarTypes.add(tripDetailsNotReqArray[i]);
        }
        // The default string holds exactly four reasons, one for each of the four fixed reason
        // labels.
        this.cancelReasonsPref = this.prefs.getString("CANCELLATION_REASONS", "Driver denied duty$Driver not reachable$I'm getting late$Booked by mistake");
        String[] cancelReasonsArray = this.cancelReasonsPref.split("\\$");
        for (int i=0; i < cancelReasonsArray.length; i++)
        {
            this.cancelReasons.add(cancelReasonsArray[i]);
        }
        
        // These two messages are read with defaults and stored alongside the car-type lists they
        // relate to.
        this.emailReceiptDisabledMsg = this.prefs.getString("EMAIL_RECIEPT_NOT_REQ_MSG", "Not valid for Auto bookings");
        this.tripDetailsDisabledMsg = this.prefs.getString("TRIP_DETAILS_NOT_REQ_MSG", "Not valid for Auto bookings");

		// Must run after cancelReasons is filled, because it copies the reasons into the labels.
		bindViews();
		long timeDiff = (System.currentTimeMillis() - startTime) / 1000;
		AppLogger.log("calling apis: " + timeDiff);
		// Passes true so a logged-in user always gets a server load at startup instead of a cached
		// response.
		fetchBookings(true);
		// Created after the first fetch is started. onStart always follows onCreate, so the
		// tracker is ready by the time onStart uses it.
		lifecycleTracker = new MoEngageTracker(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleTracker.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		lifecycleTracker.onStop();
	}

	@Override
	public void onBackPressed() {

		// The first back press only closes the cancellation panel with the scale-down animation
		// and shows the list again. The activity finishes only when the panel is not visible.
		Animation hideAnim = getHideAnimation();
		if (cancelPanel.getVisibility() == View.VISIBLE) {
			bookingsList.setVisibility(View.VISIBLE);
			cancelPanel.setAnimation(hideAnim);
			cancelPanel.setVisibility(View.GONE);

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Turns the stored guest JSON, an array of objects that each have a booking_id, into a list of
	 * ids. For example, [{"booking_id":"A1"},{"booking_id":"B2"}] gives [A1, B2]. A null or empty
	 * string is read as "[]", and a parse error is printed and the ids collected so far are
	 * returned.
	 */
	private ArrayList<String> loadBookingIds() {

		ArrayList<String> bookingIds = new ArrayList<String>();

		String jsonString = appPreferences.getGuestBooking();

		if (jsonString == null || jsonString.length() == 0) {
			jsonString = "[]";
		}

		try {
			JSONArray bookingArr = new JSONArray(jsonString);

			for (int i = 0; i < bookingArr.length(); i++)
				bookingIds.add(bookingArr.getJSONObject(i).getString("booking_id"));

		} catch (Exception e) {

			e.printStackTrace();
		}

		return bookingIds;
	}

	/**
	 * LoadBookingsTask dismisses loadingDialog in its finally block only while this is true.
	 */
	boolean resumed = false;
	/**
	 * Set by onPause when it cancels a running load, and cleared by onResume when it starts the
	 * reload.
	 */
	boolean reloadOnResume = false;

	@Override
	protected void onResume() {
		resumed = true;

		super.onResume();

		localyticsSession.open();
		localyticsSession.upload();

		com.facebook.appevents.AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));

		// Every resume starts the cancellation choice with nothing selected, so selectCancelOption
		// has no previous circle to reopen.
		selectedCancelIndex = 0;

		InAppTracker.trackInAppViewName(MyTripsActivity.this, getLocalClassName(), null, null, null);

		// The flag is cleared before fetching so that one interrupted load causes exactly one
		// reload.
		if (reloadOnResume) {
			reloadOnResume = false;
			fetchBookings(true);
		}

		lifecycleTracker.onResume();
	}

	@Override
	protected void onPause() {
		resumed = false;
		localyticsSession.open();
		localyticsSession.upload();

		super.onPause();
		// Only tasks in the RUNNING state are cancelled, and each cancellation marks the list for
		// reload. A task that is pending or already finished is left as it is.
		if (loadBookingsTask != null && loadBookingsTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadBookingsTask.cancel(true);
			reloadOnResume = true;
		}

		if (bookingStatusTask != null && bookingStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			bookingStatusTask.cancel(true);
			reloadOnResume = true;
		}
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the loader's own
		// finally block never runs. The dialog has to be dismissed here.
		if (reloadOnResume && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		lifecycleTracker.onPause();

	}

	/**
	 * Appends one MyBookings for each entry and tags it "past_booking", which getView uses to
	 * choose its button set. Every key except drop_latlong is read with getString, so a missing
	 * key throws JSONException and stops the remaining entries. A missing drop_latlong becomes "".
	 */
	private void parsePastBookings(JSONArray pastBookings) throws JSONException {
		for (int i = 0; i < pastBookings.length(); i++) {

			MyBookings booking = new MyBookings();
			JSONObject pastBooking = pastBookings.getJSONObject(i);
			AppLogger.debug("consumerApp", "_______Fare________" + pastBooking.getString("fare"));
			booking.fare = pastBooking.getString("fare");
			booking.car_type = pastBooking.getString("car_type");
			booking.pickup_time = pastBooking.getString("pickup_time");
			booking.pickup_address = pastBooking.getString("pickup_address");
			booking.pickup_area = pastBooking.getString("pickup_area");
			booking.booking_status = pastBooking.getString("booking_status");
			booking.pickup_city = pastBooking.getString("pickup_city");
			booking.drop_area = pastBooking.getString("drop_area");
			booking.has_feedback = pastBooking.getString("has_feedback");
			booking.booking_type = pastBooking.getString("booking_type");
			booking.booking_id = pastBooking.getString("booking_id");
			booking.pickup_latlong = pastBooking.getString("pickup_latlong");

			if (pastBooking.has("drop_latlong")) {
				booking.drop_latlong = pastBooking.getString("drop_latlong");
			} else {
				booking.drop_latlong = "";
			}

			booking.drop_address = pastBooking.getString("drop_address");
			booking.pickup_date = pastBooking.getString("pickup_date");

			booking.service_status = pastBooking.getString("service_status");
			booking.is_outstation = pastBooking.getString("is_outstation");
			booking.pendingPastBooking = "past_booking";
			bookings.add(booking);

		}
	}

	/**
	 * Same field mapping as the past parser, with two optional keys added. When is_ola_booking is
	 * absent, isOlaBooking keeps its default, and when track_message is absent, track_message is
	 * left unset. Entries are tagged "pending_booking".
	 */
	private void parsePendingBookings(JSONArray pendingBookings) throws JSONException {
		for (int i = 0; i < pendingBookings.length(); i++) {
			MyBookings booking = new MyBookings();

			JSONObject pendingBooking = pendingBookings.getJSONObject(i);
			AppLogger.debug("consumerApp", "_______Fare________" + pendingBooking.getString("fare"));
			booking.fare = pendingBooking.getString("fare");
			booking.car_type = pendingBooking.getString("car_type");
			booking.pickup_time = pendingBooking.getString("pickup_time");
			booking.pickup_address = pendingBooking.getString("pickup_address");
			booking.pickup_area = pendingBooking.getString("pickup_area");
			booking.booking_status = pendingBooking.getString("booking_status");
			booking.pickup_city = pendingBooking.getString("pickup_city");
			booking.drop_area = pendingBooking.getString("drop_area");
			booking.has_feedback = pendingBooking.getString("has_feedback");
			booking.booking_type = pendingBooking.getString("booking_type");
			booking.booking_id = pendingBooking.getString("booking_id");
			booking.pickup_latlong = pendingBooking.getString("pickup_latlong");

			if (pendingBooking.has("is_ola_booking")) {
				booking.isOlaBooking = pendingBooking.getBoolean("is_ola_booking");
			}

			if (pendingBooking.has("drop_latlong")) {
				booking.drop_latlong = pendingBooking.getString("drop_latlong");
			} else {
				booking.drop_latlong = "";
			}

			booking.drop_address = pendingBooking.getString("drop_address");
			booking.pickup_date = pendingBooking.getString("pickup_date");
			booking.service_status = pendingBooking.getString("service_status");
			booking.is_outstation = pendingBooking.getString("is_outstation");

			if (pendingBooking.has("track_message")) {
				booking.track_message = pendingBooking.getString("track_message");

			}
			booking.pendingPastBooking = "pending_booking";
			bookings.add(booking);

		}
	}

	private void bindViews() {

		bookingsList = (PullToRefreshListView) findViewById(R.id.myBookingsList);

		// The pull gesture is turned off, but the refresh listener is still attached below.
		bookingsList.setMode(PullToRefreshBase.Mode.DISABLED);
		ListView list = bookingsList.getRefreshableView();
		list.setItemsCanFocus(true);

		cancelPanel = (RelativeLayout) findViewById(R.id.rl_cancelBooking);
		otherCancelInput = (EditText) findViewById(R.id.et_otherCancel);
		myBookingTitle = (TextView) findViewById(R.id.tv_MyBookingTitle);
		emptyTripLayout = (RelativeLayout) findViewById(R.id.rl_emptyTrip);
		emptyTripText = (TextView) findViewById(R.id.tv_emptyTrip);
		earlyTaxiText = (TextView) findViewById(R.id.tv_early_taxi);
		wrongTimeText = (TextView) findViewById(R.id.tv_wrong_time);
		wrongAddText = (TextView) findViewById(R.id.tv_wrong_add);
		taxiTooFarText = (TextView) findViewById(R.id.tv_taxi_too_far);

		// Only the first four reasons are shown. With the preference "A$B", only wrongTimeText and
		// wrongAddText change, the other two labels keep their layout text, and any entries after
		// the fourth are ignored.
		for (int i = 0; i < cancelReasons.size(); i++)
        {
            switch (i)
            {
                case 0:
                	wrongTimeText.setText(cancelReasons.get(0));
                    break;
                case 1:
                	wrongAddText.setText(cancelReasons.get(1));
                    break;
                case 2:
                	earlyTaxiText.setText(cancelReasons.get(2));
                    break;
                case 3:
                	taxiTooFarText.setText(cancelReasons.get(3));
                    break;
            }
        }
		
		bookingsList.setOnRefreshListener(new MyTripsRefreshListener(this));

		bookingsList.setOnItemClickListener(new MyTripsItemClickListener(this));

	}

	public void goToHomePage(View v) {
		AppLogger.debug("consumerApp", "_____Track goToHomePage______");
		finish();
	}

	/**
	 * Non-static inner class, so getView can read the activity's car-type lists and pass itself to
	 * the row listeners.
	 */
	public class BookingsAdapter extends BaseAdapter {
		final MyTripsActivity activity = MyTripsActivity.this;

		private Context context;
		private ArrayList<MyBookings> bookings;
		private List<String> catYears;

		public BookingsAdapter(Context context, ArrayList<MyBookings> bookings, List<String> catYears) {
			this.context = context;
			this.bookings = bookings;
			this.catYears = catYears;
		}

		@Override
		public int getCount() {

			// Counts the activity's list, while getView reads the adapter's own bookings field.
			// Both refer to the same list until updateBookings replaces the adapter's field.
			int count = MyTripsActivity.this.bookings.size();
			AppLogger.log("count::" + count);
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Casts to ArrayList, so the list passed in must be an ArrayList or the cast throws
		 * ClassCastException.
		 */
		public void updateBookings(List<MyBookings> bookings) {
			this.bookings = (ArrayList<MyBookings>) bookings;
			notifyDataSetChanged();
		}

		public void sendBookingMessage(String input) {
			// Removal is delegated to AppUtils, using this input and the catYears list given at
			// construction.
			AppUtils.removeAllMatching(input, catYears);
		}

		@Override
		public View getView(int position, View vi, ViewGroup parent) {
			AppLogger.log("called");
			final BookingViewHolder holder;

			// Inflates a row and caches its child views in a holder only when there is no recycled
			// view. Otherwise it reuses the holder stored in the view's tag.
			if (vi == null) {
				holder = new BookingViewHolder();
				LayoutInflater vi1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				vi = vi1.inflate(R.layout.mytrips_list_item, null);

				holder.fromToLayout = (LinearLayout) vi.findViewById(R.id.ll_fromTo);
				holder.pickUpText = (TextView) vi.findViewById(R.id.et_trips_PickUp);
				holder.dropText = (TextView) vi.findViewById(R.id.et_trips_Drop);
				holder.statusIcon = (ImageView) vi.findViewById(R.id.iv_trips_status);

				holder.trackIcon = (ImageView) vi.findViewById(R.id.iv_track);
				holder.rideIcon = (ImageView) vi.findViewById(R.id.iv_ride);
				holder.cabIcon = (ImageView) vi.findViewById(R.id.iv_cab);

				holder.cancelButton = (Button) vi.findViewById(R.id.btn_trip_cancel);
				holder.notifyButton = (Button) vi.findViewById(R.id.btn_trip_notify);
				holder.emailReceiptButton = (Button) vi.findViewById(R.id.btn_trip_emailReceipt);

				holder.bookingIdText = (TextView) vi.findViewById(R.id.currentBookingId);
				holder.bookingTimeText = (TextView) vi.findViewById(R.id.currentBookingTime);
				holder.bookingDayText = (TextView) vi.findViewById(R.id.currentBookingDay);

				holder.pickDropIcon = (ImageView) vi.findViewById(R.id.iv_trips_pickdrop);
				holder.dividerView = vi.findViewById(R.id.devider_view);

				vi.setTag(holder);
			} else {
				holder = (BookingViewHolder) vi.getTag();
			}

			// Captured as final so the listeners created below keep the booking shown in this row.
			final MyBookings data = bookings.get(position);
			holder.pickUpText.setText(bookings.get(position).pickup_address);
			// When there is no drop address, the divider and the drop line are hidden and the
			// single-point icon is shown. The else branch restores all three, because a recycled
			// row may have hidden them.
			if (bookings.get(position).drop_address == null || bookings.get(position).drop_address.equals("")) {

				holder.pickDropIcon.setImageResource(R.drawable.mybook_current);
				holder.dividerView.setVisibility(View.GONE);
				holder.dropText.setVisibility(View.GONE);

			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
				holder.dropText.setVisibility(View.VISIBLE);
				holder.pickDropIcon.setImageResource(R.drawable.pickpoint);
				holder.dropText.setText(bookings.get(position).drop_address);
			}
			holder.bookingIdText.setText(bookings.get(position).booking_id);
			holder.bookingTimeText.setText(bookings.get(position).pickup_time);
			holder.bookingDayText.setText(bookings.get(position).pickup_date);
			// Every branch below sets all six action views and the status icon, because recycled
			// rows keep whatever visibility was set before. Past bookings use service_status: done
			// or done-issue shows the ride icon and receipt button, cancelled or canceled shows
			// nothing, and anything else shows cancel and cab.
			if (bookings.get(position).pendingPastBooking.equalsIgnoreCase("past_booking")) {

				if ((bookings.get(position).service_status.equalsIgnoreCase("done"))
						|| (bookings.get(position).service_status.equalsIgnoreCase("done-issue"))) {
					holder.cancelButton.setVisibility(View.GONE);
					holder.notifyButton.setVisibility(View.GONE);
					holder.rideIcon.setVisibility(View.VISIBLE);
					holder.cabIcon.setVisibility(View.GONE);
					holder.trackIcon.setVisibility(View.GONE);
					holder.statusIcon.setImageResource(R.drawable.mybook_completed);
					holder.emailReceiptButton.setVisibility(View.VISIBLE);
				} else if ((bookings.get(position).service_status.equalsIgnoreCase("cancelled"))
						|| (bookings.get(position).service_status.equalsIgnoreCase("canceled"))) {
					holder.cancelButton.setVisibility(View.GONE);
					holder.notifyButton.setVisibility(View.GONE);
					holder.rideIcon.setVisibility(View.GONE);
					holder.cabIcon.setVisibility(View.GONE);
					holder.trackIcon.setVisibility(View.GONE);
					holder.emailReceiptButton.setVisibility(View.GONE);
					holder.statusIcon.setImageResource(R.drawable.mybook_cancel);

				} else {
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.notifyButton.setVisibility(View.GONE);
					holder.rideIcon.setVisibility(View.GONE);
					holder.cabIcon.setVisibility(View.VISIBLE);
					holder.trackIcon.setVisibility(View.GONE);
					holder.emailReceiptButton.setVisibility(View.GONE);
					holder.statusIcon.setImageResource(R.drawable.mybook_current);
				}
			} else if (bookings.get(position).pendingPastBooking.equalsIgnoreCase("pending_booking")) {
				holder.statusIcon.setImageResource(R.drawable.mybook_current);

				// Pending bookings use booking_status. "2" or "3" shows cancel and cab, "4" shows
				// cancel, notify and track, "5" shows notify and track, "6" or "7" shows only
				// track, and any other value hides all six.
				if (bookings.get(position).booking_status.equalsIgnoreCase("2")
						|| bookings.get(position).booking_status.equalsIgnoreCase("3")) {
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.notifyButton.setVisibility(View.GONE);
					holder.rideIcon.setVisibility(View.GONE);
					holder.cabIcon.setVisibility(View.VISIBLE);
					holder.trackIcon.setVisibility(View.GONE);
					holder.emailReceiptButton.setVisibility(View.GONE);
				} else if (bookings.get(position).booking_status.equalsIgnoreCase("4")) {
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.notifyButton.setVisibility(View.VISIBLE);
					holder.rideIcon.setVisibility(View.GONE);
					holder.cabIcon.setVisibility(View.GONE);
					holder.trackIcon.setVisibility(View.VISIBLE);
					holder.emailReceiptButton.setVisibility(View.GONE);

				} else if (bookings.get(position).booking_status.equalsIgnoreCase("5")) {
					holder.cancelButton.setVisibility(View.GONE);
					holder.notifyButton.setVisibility(View.VISIBLE);
					holder.rideIcon.setVisibility(View.GONE);
					holder.cabIcon.setVisibility(View.GONE);
					holder.trackIcon.setVisibility(View.VISIBLE);
					holder.emailReceiptButton.setVisibility(View.GONE);

				} else if (bookings.get(position).booking_status.equalsIgnoreCase("6")
						|| bookings.get(position).booking_status.equalsIgnoreCase("7")) {
					holder.cancelButton.setVisibility(View.GONE);
					holder.notifyButton.setVisibility(View.GONE);
					holder.rideIcon.setVisibility(View.GONE);
					holder.cabIcon.setVisibility(View.GONE);
					holder.trackIcon.setVisibility(View.VISIBLE);
					holder.emailReceiptButton.setVisibility(View.GONE);
				} else {
					holder.cancelButton.setVisibility(View.GONE);
					holder.notifyButton.setVisibility(View.GONE);
					holder.rideIcon.setVisibility(View.GONE);
					holder.cabIcon.setVisibility(View.GONE);
					holder.trackIcon.setVisibility(View.GONE);
					holder.emailReceiptButton.setVisibility(View.GONE);
				}
			} else {
				// A row tagged as neither past nor pending gets the cancel button and cab icon.
				holder.statusIcon.setImageResource(R.drawable.mybook_current);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.notifyButton.setVisibility(View.GONE);
				holder.rideIcon.setVisibility(View.GONE);
				holder.cabIcon.setVisibility(View.VISIBLE);
				holder.trackIcon.setVisibility(View.GONE);
				holder.emailReceiptButton.setVisibility(View.GONE);
			}
			// New listeners are created on every bind, so each one carries the position and
			// booking of the row as it is shown now.
			holder.fromToLayout.setOnClickListener(new BookingRowMenuClickListener(this, data, position));

			holder.trackIcon.setOnClickListener(new BookingRowPositionClickListener(this, position));

			holder.rideIcon.setOnClickListener(new BookingDetailClickListener(this, data));

			holder.cabIcon.setOnClickListener(new BookingRowActionClickListener(this, position));

			holder.cancelButton.setOnClickListener(new BookingRowSelectListener(this, position));

			holder.notifyButton.setOnClickListener(new BookingReceiptClickListener(this, data));

			holder.emailReceiptButton.setOnClickListener(new BookingCarTypeClickListener(this, position));
			
			// These checks run after the status branches, so a car type listed in the preferences
			// hides the button even when its status would show it. The match ignores case, so
			// "auto" matches "AUTO".
			for (int i = 0; i <emailReceiptDisabledCarTypes.size(); i++)
	        {
	            if (bookings.get(position).car_type.equalsIgnoreCase(emailReceiptDisabledCarTypes.get(i)))
	            {
	            	holder.emailReceiptButton.setVisibility(View.GONE);
	            }
	        }
	        for (int i = 0; i < tripDetailsDisabledCarTypes.size(); i++)
	        {
	            if (bookings.get(position).car_type.equalsIgnoreCase(tripDetailsDisabledCarTypes.get(i)))
	            {
	            	holder.rideIcon.setVisibility(View.GONE);
	            }
			
			}		

			return vi;
		}

		/**
		 * Holds the row's child views after the first lookup, so recycled rows skip findViewById.
		 */
		class BookingViewHolder {
			public LinearLayout fromToLayout;
			public ImageView statusIcon, trackIcon, rideIcon, cabIcon, pickDropIcon;
			public Button cancelButton, notifyButton, emailReceiptButton;
			public TextView pickUpText, dropText, bookingIdText, bookingTimeText, bookingDayText;
			public View dividerView;
		}
	}

	/**
	 * Posts the cancellation for selectedBooking with selectedCancelReason. Both are read on the
	 * background thread, so they must be set before execute.
	 */
	class CancelBookingTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog;

		@Override
		protected String doInBackground(Void... params) {
			return cancelBookingRequest(params);

		}

		@Override
		protected void onPostExecute(String result) {
			onCancelBookingResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressHud.createProgressDialog(MyTripsActivity.this, "Please Wait...", true, false,
					MyTripsActivity.this);

			ProgressHud.setMessage(prefs.getString("LOADER_MSG_CANCEL_BOOKING", "Cancelling your booking..."));

		}

		/**
		 * Any exception leaves the result null, and the result handler then shows the
		 * connection-timeout dialog.
		 */
		protected String cancelBookingRequest(Void... params) {
			String responseString = null;
			try {
				ApiClient httpClient = new ApiClient(MyTripsActivity.this);
				String url = AppConfig.secondaryUrl + "/api/customer/cancel-taxi/";
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("user_id", userId));
				parameters.add(new BasicNameValuePair("booking_id", selectedBooking.booking_id));
				parameters.add(new BasicNameValuePair("cancellation_reason", selectedCancelReason));

				responseString = httpClient.postAnonymous(url, parameters, false, "", "");

			} catch (Exception e) {

			}
			return responseString;
		}

		/**
		 * Handles three outcomes. Null shows the timeout dialog. A "success" status hides the
		 * panel, reloads the list and records the cancellation. Any other status shows the message
		 * taken from error_desc.status and hides the panel. The finally block always dismisses the
		 * progress dialog and shows the list again.
		 */
		protected void onCancelBookingResult(String result) {
			super.onPostExecute(result);
			try {
				if (AppConfig.debugLogging) {
					AppLogger.verbose("consumerApp", "" + result);
				}
				if (result == null) {
					progressDialog.dismiss();
					AppUtils.showConnectionTimeoutDialog(MyTripsActivity.this);
				} else {
					JSONObject jsonResult = new JSONObject(result);
					if (jsonResult.getString("status").equals("success")) {
						cancelPanel.setVisibility(View.GONE);
						// Forces a server reload so the cancelled booking shows its new state.
						fetchBookings(true);
						Toast.makeText(MyTripsActivity.this, "Booking cancelled", Toast.LENGTH_LONG).show();
						
						// Lowers the stored booking count by one after each successful
						// cancellation, for example from 3 to 2. Starting from 0 it becomes -1,
						// since the value is not clamped.
						int bookingFrequency = prefs.getInt("BOOKING_FREQUENCY", 0);
						bookingFrequency--;
						prefsEditor.putInt("BOOKING_FREQUENCY", bookingFrequency);
						prefsEditor.apply();

						// This extra analytics tag fires only when the cancelled booking's
						// isOlaBooking flag was set by the parser.
						if (selectedBooking.isOlaBooking) {
							localyticsSession.tagEvent("micro_ride_cancellation");
						}
						
						trackCancelEvent();

					} else {
						JSONObject errorDescription = jsonResult.getJSONObject("error_desc");
						String failureMessage = errorDescription.getString("status");
						AppUtils.showDialogWithTitle(MyTripsActivity.this, failureMessage, "TaxiForSure");

						Animation hideAnim = getHideAnimation();
						cancelPanel.setAnimation(hideAnim);
						cancelPanel.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			} finally {
				progressDialog.dismiss();
				bookingsList.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Clears earlier analytics preferences, stores this event's category, action and screen name,
	 * and then fires the tracker with an emptied attribute map. commit finishes the preference
	 * write before trackAppEvents runs.
	 */
	private void trackCancelEvent() {

		AppUtils.clearAnalyticsPreferences(MyTripsActivity.this);

		// preparing event key values to be tracked for app events
		prefsEditor.putString("category", "Cancellation");
		prefsEditor.putString("action", "Cancel Clicked");
		prefsEditor.putString("screen_name", "My Bookings");
		prefsEditor.commit();

		// send the key values to singleton class
		HashMap<String, String> tempLocalyticsAttributes;
		tempLocalyticsAttributes = eventTracker.getLocalyticsAttributes();
		tempLocalyticsAttributes.clear();
		eventTracker.setLocalyticsAttributes(tempLocalyticsAttributes);
		eventTracker.trackAppEvents(MyTripsActivity.this);

	}

	/**
	 * Filled with eleven false values in onCreate.
	 */
	ArrayList<Boolean> optionChecked = new ArrayList<Boolean>();

	/**
	 * Returns the cancellation panel to its starting state: the free-text field is cleared and
	 * disabled, the index is set to 0, and all five circles are shown open.
	 */
	final void resetCancelOptions() {
		EditText otherOption = (EditText) findViewById(R.id.et_otherCancel);
		otherOption.setText("");
		otherOption.setEnabled(false);
		selectedCancelIndex = 0;

		ImageView circle1 = (ImageView) findViewById(R.id.iv1);
		circle1.setImageResource(R.drawable.radio_open);
		ImageView circle2 = (ImageView) findViewById(R.id.iv2);
		circle2.setImageResource(R.drawable.radio_open);
		ImageView circle3 = (ImageView) findViewById(R.id.iv3);
		circle3.setImageResource(R.drawable.radio_open);
		ImageView circle4 = (ImageView) findViewById(R.id.iv4);
		circle4.setImageResource(R.drawable.radio_open);
		ImageView circle5 = (ImageView) findViewById(R.id.iv5);
		circle5.setImageResource(R.drawable.radio_open);

	}

	/**
	 * Each fixed-reason handler selects its circle, then clears and disables the free-text field
	 * and hides the keyboard, so onConfirmClick sends the preset reason.
	 */
	public void onWrongTimeClick(View v) {
		selectCancelOption(1);

		EditText otherOption = (EditText) findViewById(R.id.et_otherCancel);
		otherOption.setEnabled(false);

		otherOption.setText("");

		KeyboardUtils.hideKeyboard(this, otherOption);

	}

	public void onWrongAddClick(View v) {
		selectCancelOption(2);

		EditText otherOption = (EditText) findViewById(R.id.et_otherCancel);
		otherOption.setEnabled(false);
		otherOption.setText("");

		KeyboardUtils.hideKeyboard(this, otherOption);
	}

	public void onEarlyTaxiClick(View v) {
		selectCancelOption(3);

		EditText otherOption = (EditText) findViewById(R.id.et_otherCancel);
		otherOption.setEnabled(false);
		otherOption.setText("");

		KeyboardUtils.hideKeyboard(this, otherOption);
	}

	public void onTaxiTooFarClick(View v) {
		selectCancelOption(4);

		EditText otherOption = (EditText) findViewById(R.id.et_otherCancel);
		otherOption.setEnabled(false);
		otherOption.setText("");

		KeyboardUtils.hideKeyboard(this, otherOption);
	}

	/**
	 * Unlike the preset options, this one enables the free-text field and focuses it.
	 * onConfirmClick then sends whatever text the field holds.
	 */
	public void onOtherClcik(View v) {
		selectCancelOption(5);

		EditText otherOption = (EditText) findViewById(R.id.et_otherCancel);

		otherOption.setEnabled(true);
		otherOption.requestFocus();
	}

	/**
	 * First reopens the circle of the previous selection, then closes the new one. Going from 2 to
	 * 4 opens iv2, closes iv4 and sets the index to 4. An index outside 1 to 5 only reopens the
	 * old circle and leaves selectedCancelIndex unchanged.
	 */
	public void selectCancelOption(int index) {
		ImageView circle1 = (ImageView) findViewById(R.id.iv1);
		ImageView circle2 = (ImageView) findViewById(R.id.iv2);
		ImageView circle3 = (ImageView) findViewById(R.id.iv3);
		ImageView circle4 = (ImageView) findViewById(R.id.iv4);
		ImageView circle5 = (ImageView) findViewById(R.id.iv5);

		if (selectedCancelIndex == 1) {
			circle1.setImageResource(R.drawable.radio_open);
		} else if (selectedCancelIndex == 2) {
			circle2.setImageResource(R.drawable.radio_open);
		} else if (selectedCancelIndex == 3) {
			circle3.setImageResource(R.drawable.radio_open);
		} else if (selectedCancelIndex == 4) {
			circle4.setImageResource(R.drawable.radio_open);
		} else if (selectedCancelIndex == 5) {
			circle5.setImageResource(R.drawable.radio_open);
		}

		if (index == 1) {
			circle1.setImageResource(R.drawable.radio_closed);
			selectedCancelIndex = 1;
		} else if (index == 2) {
			circle2.setImageResource(R.drawable.radio_closed);
			selectedCancelIndex = 2;
		} else if (index == 3) {
			circle3.setImageResource(R.drawable.radio_closed);
			selectedCancelIndex = 3;
		} else if (index == 4) {
			circle4.setImageResource(R.drawable.radio_closed);
			selectedCancelIndex = 4;
		} else if (index == 5) {
			circle5.setImageResource(R.drawable.radio_closed);
			selectedCancelIndex = 5;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This activity is the cancel listener for every progress dialog created here, so
		// cancelling any of them dismisses the shared booking loader.
		loadingDialog.dismiss();
	}

	public Animation getShowAnimation() {
		Animation showAnim = AnimationUtils.loadAnimation(MyTripsActivity.this, R.anim.scale_anim_visible);
		// Resetting the freshly loaded animation makes it play from its start when it is set on
		// the panel.
		showAnim.reset();
		return showAnim;
	}

	public Animation getHideAnimation() {
		Animation hideAnim = AnimationUtils.loadAnimation(MyTripsActivity.this, R.anim.scale_anim_gone);
		hideAnim.reset();
		return hideAnim;
	}

	LoadBookingsTask loadBookingsTask;

	/**
	 * Acts only when service_status is done or pending. booking_status 1 to 3 shows the booking's
	 * track_message in a dialog, and 4 to 7 opens the tracking screen with the booking id and drop
	 * address. Any other status does nothing. The size check guards an empty list, but the
	 * position must still be within range.
	 */
	void trackTaxi(int position) {
		AppLogger.debug("consumerApp", "_____Track onTrackTaxiClick______");
		if (bookings.size() > 0) {
			MyBookings data = bookings.get(position);
			if ((data.service_status.equalsIgnoreCase("done")) || (data.service_status.equalsIgnoreCase("pending"))) {
				if ((data.booking_status.equalsIgnoreCase("1")) || (data.booking_status.equalsIgnoreCase("2"))
						|| (data.booking_status.equalsIgnoreCase("3"))) {
					showMessage(data.track_message);
				} else if ((data.booking_status.equalsIgnoreCase("4")) || (data.booking_status.equalsIgnoreCase("5"))
						|| (data.booking_status.equalsIgnoreCase("6")) || (data.booking_status.equalsIgnoreCase("7"))) {

					Intent trackTaxiIntent = new Intent(this, TrakingTaxiActivity.class);
					trackTaxiIntent.putExtra("booking_id", bookings.get(position).booking_id);
					trackTaxiIntent.putExtra("drop_address", bookings.get(position).drop_address);
					// Started for a result so that onActivityResult reloads the list when the user
					// comes back from tracking.
					startActivityForResult(trackTaxiIntent, trackRequestCode);

				}

			}

		}
	}

	/**
	 * Request codes for screens started from here. The tracking code reloads on any result, while
	 * the share code reloads only on RESULT_OK.
	 */
	int cancelRequestCode = 11;
	int trackRequestCode = 12;
	int shareRequestCode = 13;

	public void showMessage(String message) {

		AppUtils.showErrorDialog(MyTripsActivity.this, message, "TaxiForSure");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == trackRequestCode) {
			fetchBookings(true);
		} else if (requestCode == shareRequestCode && resultCode == RESULT_OK) {
			fetchBookings(true);
		}

	}

	/**
	 * Closes the cancellation panel the same way the back key does, without sending anything.
	 */
	public void onSkipClick(View v) {
		Animation hideAnim = getHideAnimation();
		cancelPanel.setAnimation(hideAnim);
		cancelPanel.setVisibility(View.GONE);
		bookingsList.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests a receipt email for one booking and shows the server's response_data.message in a
	 * toast. A null result shows the timeout dialog instead.
	 */
	class EmailReceiptTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog;
		String bookingId;

		public EmailReceiptTask(String bookingId) {
			this.bookingId = bookingId;
		}

		@Override
		protected String doInBackground(Void... params) {
			return emailReceiptReqBody(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onEmailResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressHud.createProgressDialog(MyTripsActivity.this, "Please Wait...", true, false,
					MyTripsActivity.this);
			ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
		}

		protected String emailReceiptReqBody(Void... params) {
			String responseString = null;
			try {
				String email = receiptEmailInput.getText().toString();
				ApiClient httpClient = new ApiClient(MyTripsActivity.this);
				String endpointUrl = AppConfig.secondaryUrl + "/api/consumer-app/email-receipt/?booking_id=" + bookingId
						+ "&email=" + URLEncoder.encode(email, "UTF-8");
				responseString = httpClient.get(endpointUrl, true, false, "", "");
			} catch (Exception e) {

			}
			return responseString;
		}

		protected void onEmailResult(String result) {
			super.onPostExecute(result);
			if (AppConfig.debugLogging) {
				AppLogger.debug("consumerApp", "EmailReceipt:" + result);
			}
			if (result == null) {
				progressDialog.dismiss();
				AppUtils.showConnectionTimeoutDialog(MyTripsActivity.this);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject responseData = jsonObject.getJSONObject("response_data");
					String msg = responseData.getString("message");
					Toast.makeText(MyTripsActivity.this, msg, Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Fetches a short link for a booking, puts it into the SHARE_TEXT preference in place of every
	 * "tUrl", and opens the system share sheet with shareRequestCode.
	 */
	class ShortUrlTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog;

		String bookingId;

		public ShortUrlTask(String bookingId) {
			this.bookingId = bookingId;
		}

		@Override
		protected String doInBackground(Void... params) {
			return shortUrlReqBody(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressHud.createProgressDialog(MyTripsActivity.this, "Please Wait...", true, false,
					MyTripsActivity.this);
			ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
		}

		protected String shortUrlReqBody(Void... params) {
			String responseString = null;
			try {
				ApiClient apiClient = new ApiClient(MyTripsActivity.this);
				String endpointUrl = AppConfig.secondaryUrl + "/api/shorten-url/?booking_id=" + bookingId;
				responseString = apiClient.get(endpointUrl, true, false, "", "");

			} catch (Exception e) {

			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (AppConfig.debugLogging) {
				AppLogger.debug("consumerApp", "_______Notify_______" + result);
			}
			if (result == null) {
				progressDialog.dismiss();
				AppUtils.showConnectionTimeoutDialog(MyTripsActivity.this);
			} else {
				try {
					JSONObject jobj = new JSONObject(result);
					JSONObject responseData = jobj.getJSONObject("response_data");
					// String.replace swaps every occurrence, so "Track me: tUrl" becomes "Track
					// me: " followed by the short link. An empty SHARE_TEXT shares an empty
					// string.
					String fbShareLink = prefs.getString("SHARE_TEXT", "").replace("tUrl",
							responseData.getString("shorten_url"));
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, fbShareLink);
					startActivityForResult(intent, shareRequestCode);
					AppLogger.debug("consumerApp", "_______Notify_______" + fbShareLink);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
			}

		}

	}

	public static boolean isValidEmail(String email) {
		Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * Builds the non-cancelable receipt dialog. The Email button's listener gets the booking id,
	 * and the address is filled in from customer_email for logged-in users or from
	 * track_customer_email otherwise.
	 */
	final void showEmailReceiptDialog(String bookingId) {

		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(MyTripsActivity.this);
		LayoutInflater inflater = getLayoutInflater();
		View emailReceiptView = inflater.inflate(R.layout.email_receipt, null);

		receiptEmailInput = (EditText) emailReceiptView.findViewById(R.id.et_emailReceipt);

		String email = prefs.getBoolean("loggedin", false) ? prefs.getString("customer_email", "")
				: prefs.getString("track_customer_email", "");

		receiptEmailInput.setText(email);

		builder.setView(emailReceiptView);
		builder.setTitleText("Trip Receipt").setCancelable(false)
				.setPositiveButton("Email", new MyTripsEmailDialogListener(this, bookingId));

		builder.setNegativeButton("Cancel", new MyTripsCancelClickListener(this));
		// Below API level 11 the title uses the same colour as the divider, and from API 11 on it
		// uses a darker grey.
		if (Build.VERSION.SDK_INT < 11) {
			builder.setTitleColor("#EFC807");
			builder.setDividerColor("#EFC807");
		} else {
			builder.setTitleColor("#494848");
			builder.setDividerColor("#EFC807");
		}
		builder.show();
	}

	/**
	 * Loads all bookings for a logged-in user. showLoader also chooses the source: when it is true
	 * the data comes from the server and is written to the cache, and when it is false a cached
	 * response is used.
	 */
	class LoadBookingsTask extends AsyncTask<Void, Void, String> {

		PrefsCache bookingsCache;

		boolean showLoader = false;

		public LoadBookingsTask(PrefsCache bookingsCache, boolean showLoader) {

			this.bookingsCache = bookingsCache;

			// load from the server when forced or when the cached bookings are stale
			if (showLoader) {
				this.showLoader = true;
			} else {
				this.showLoader = !bookingsCache.isFresh("all_bookings");
			}

		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchAllBookings(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onBookingsLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Only a server load shows the loader and clears the list. A cache load leaves the
			// existing list and its adapter untouched before parsing.
			if (showLoader) {

				String loaderMsg = prefs.getString("LOADER_MSG_MYTRIPS", "so slo..oow. Is the Internet full?");
				loadingDialog = ProgressHud.createProgressDialog(MyTripsActivity.this, loaderMsg, true, false,
						MyTripsActivity.this);

				bookings.clear();
				if (bookingsAdapter != null) {
					bookingsAdapter.notifyDataSetChanged();
				}
			}

		}

		protected String fetchAllBookings(Void... param) {
			String responseString;

			// A cache hit skips the network completely and returns the stored response string.
			boolean fetchFromCache = !showLoader;

			if (fetchFromCache) {

				AppLogger.log("Returning as cache is alive");
				responseString = bookingsCache.getAllBookings();

			} else {

				try {
					ApiClient httpClient = new ApiClient(MyTripsActivity.this);
					String endpointUrl = AppConfig.tertiaryUrl + "/api/consumer-app/all-bookings/";
					responseString = httpClient.get(endpointUrl, false, false, "", "");
				} catch (Exception e) {
					e.printStackTrace();
					// A network failure returns an empty string, which onBookingsLoaded treats
					// like a null result and answers with the timeout dialog.
					responseString = "";
				}

			}

			return responseString;
		}

		protected void onBookingsLoaded(String result) {
			super.onPostExecute(result);

			AppLogger.log("::result::" + result);
			try {
				if (result == null || result.isEmpty()) {

					AppUtils.showConnectionTimeoutDialog(MyTripsActivity.this);

				} else {
					// Only responses that came from the server are written back to the cache. A
					// cache hit is never re-saved.
					if (showLoader) {
						bookingsCache.saveAllBookings(result);
					}

					JSONObject jsonObject = new JSONObject(result);

					if (jsonObject.getString("status").equals("success")) {

						JSONObject response_data = jsonObject.getJSONObject("response_data");
						JSONArray past_bookings = response_data.getJSONArray("past_bookings");
						JSONArray pending_bookings = response_data.getJSONArray("pending_bookings");

						// Pending bookings are parsed first, so they come before past bookings in
						// the shared list.
						parsePendingBookings(pending_bookings);
						parsePastBookings(past_bookings);

						// The empty state depends on the server's count fields, not on the list
						// size. "2" past and "0" pending gives 2 and shows the list, while "0" and
						// "0" shows the empty layout.
						int pastBookings = Integer.parseInt(response_data.getString("num_past_bookings"));
						int pendingBookings = Integer.parseInt(response_data.getString("num_pending_bookings"));

						int totalBookings = pastBookings + pendingBookings;
						if (totalBookings > 0) {
							AppLogger.log("total bookings");
							// Each load builds a fresh adapter wrapped in a swing-in animation
							// adapter. setAbsListView must be called before the wrapper is set on
							// the list.
							bookingsAdapter = new BookingsAdapter(MyTripsActivity.this, bookings, adapterStrings);

							com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter adapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(bookingsAdapter);
							adapter.setAbsListView(bookingsList.getRefreshableView());
							bookingsList.setAdapter(adapter);

						} else {
							bookingsList.setVisibility(View.GONE);
							emptyTripLayout.setVisibility(View.VISIBLE);
						}

					} else {
						AppUtils.showDialogWithTitle(MyTripsActivity.this,
								"Something went wrong...Please try again!", "TaxiForSure");
					}

				}

			} catch (JSONException e) {
				AppLogger.log("::Error::" + e.getLocalizedMessage());
				e.printStackTrace();
			} finally {

				// While paused, the dialog is left alone here, because onPause handles it for
				// interrupted loads.
				if (resumed) {
					if (loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();

				}

				// Called on every outcome, including a JSONException, so the list never stays in
				// its refreshing state.
				bookingsList.onRefreshComplete();

			}

		}

	}

	/**
	 * Fetches the user's profile, stores travelled hours and referral details in preferences, and
	 * then opens the referral share sheet.
	 */
	class ProfileFetchTask extends AsyncTask<Void, Void, String> {
		Dialog progressDialog;
		String placeholder = "";

		@Override
		protected String doInBackground(Void... params) {
			return profileReqBody(params);

		}

		@Override
		protected void onPostExecute(String result) {
			onProfileFetched(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressHud.createProgressDialog(MyTripsActivity.this, placeholder, true, false,
					MyTripsActivity.this);
			ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));

		}

		protected String profileReqBody(Void... params) {
			String responseString = null;
			try {
				ApiClient apiClient = new ApiClient(MyTripsActivity.this);

				String endpointUrl = AppConfig.secondaryUrl + "/api/consumer-app/profile-details/";
				responseString = apiClient.get(endpointUrl, true, false, "", "");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		protected void onProfileFetched(String result) {
			super.onPostExecute(result);
			try {
				if (AppConfig.debugLogging) {
					AppLogger.verbose("consumerApp", result);
				}
				if (result == null) {
					progressDialog.dismiss();
					AppUtils.showConnectionTimeoutDialog(MyTripsActivity.this);
				} else {
					JSONObject jsonResult = new JSONObject(result);
					if (jsonResult.getString("status").equalsIgnoreCase("success")) {

						JSONObject response_data = jsonResult.getJSONObject("response_data");
						String timeTraveled = response_data.getString("time_traveled");
						// The server can return the literal text "null" here, which is stored as
						// an empty string so that shareReferral uses the fallback message.
						if (timeTraveled.equalsIgnoreCase("null")) {
							prefsEditor.putString("travelled_hours", "");
						} else {
							prefsEditor.putString("travelled_hours", timeTraveled);
						}
						String referralUrl = response_data.getString("referral_url");
						prefsEditor.putString("referral_url", referralUrl);
						String newCode = response_data.getString("referral_code");
						prefsEditor.putString("new_referral_code", newCode);
						// commit writes synchronously, so shareReferral, which reads these keys
						// back from prefs right away, sees the new values.
						prefsEditor.commit();

						shareReferral();
					} else {
						progressDialog.dismiss();
						AppUtils.showDialogWithTitle(MyTripsActivity.this, "Something went wrong...Please try again!",
								"TaxiForSure");
					}
				}
			} catch (Exception e) {
			} finally {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}
		}

	}

	/**
	 * Builds the referral text from preference templates by replacing tfsRc with the code and
	 * tfsUrl with the link. When the hour count is 0 it uses REFER_MESSAGE_FALLBACK; otherwise it
	 * uses REFER_MESSAGE and also replaces tfsHr.
	 */
	private void shareReferral() {

		String referralCode = prefs.getString("new_referral_code", "");
		String referralUrl = prefs.getString("referral_url", "");
		String referMessage = prefs.getString("REFER_MESSAGE", "");
		String referMessageFallback = prefs.getString("REFER_MESSAGE_FALLBACK", "");
		String referralTimeTraveled = prefs.getString("travelled_hours", "");
		int travelledHours;

		if (referralTimeTraveled.length() == 0) {
			travelledHours = 0;
		} else {
			// The stored value is divided by 60 using integer division, so "150" gives 2, and "45"
			// gives 0, which picks the fallback message.
			travelledHours = (Integer.parseInt(prefs.getString("travelled_hours", ""))) / 60;
		}

		String shareText = travelledHours == 0 ? referMessageFallback.replace("tfsRc", referralCode).replace("tfsUrl",
				referralUrl) : referMessage.replace("tfsHr", String.valueOf(travelledHours)).replace("tfsRc", referralCode)
				.replace("tfsUrl", referralUrl);

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Choose to Share"));

		trackShareEvent();
	}

	/**
	 * Same steps as trackCancelEvent, but with the Sharing category and the Share Clicked action.
	 */
	private void trackShareEvent() {

		AppUtils.clearAnalyticsPreferences(MyTripsActivity.this);

		// preparing event key values to be tracked for app events
		prefsEditor.putString("category", "Sharing");
		prefsEditor.putString("action", "Share Clicked");
		prefsEditor.putString("screen_name", "My Bookings");
		prefsEditor.commit();

		// send the key values to singleton class
		HashMap<String, String> tempLocalyticsAttributes;
		tempLocalyticsAttributes = eventTracker.getLocalyticsAttributes();
		tempLocalyticsAttributes.clear();
		eventTracker.setLocalyticsAttributes(tempLocalyticsAttributes);
		eventTracker.trackAppEvents(MyTripsActivity.this);

	}

	/**
	 * Shown when a user who is not logged in taps refer. The OK and Cancel buttons are handled by
	 * listeners that receive this activity.
	 */
	private void showReferLoginDialog() {
		CustomAlertDialogBuilder referDialogAfterSignIn = new CustomAlertDialogBuilder(MyTripsActivity.this);
		referDialogAfterSignIn.setTitleText("TaxiForSure");
		String referLoginPromptMsg = prefs.getString("REFER_US_LOGIN_PROMPT_MSG", "Please login to refer & win!");
		referDialogAfterSignIn.setMessageText(referLoginPromptMsg).setPositiveButton("OK",
				new MyTripsSignInClickListener(this));
		referDialogAfterSignIn.setNegativeButton("Cancel", new MyTripsDismissClickListener(this));

		if (Build.VERSION.SDK_INT < 11) {
			referDialogAfterSignIn.setTitleColor("#EFC807");
			referDialogAfterSignIn.setDividerColor("#EFC807");
		} else {
			referDialogAfterSignIn.setTitleColor("#494848");
			referDialogAfterSignIn.setDividerColor("#EFC807");
		}
		referDialogAfterSignIn.show();
	}

	/**
	 * A logged-in user with no stored referral code triggers a profile fetch, which shares when it
	 * finishes. A user with a code shares right away, and a user who is not logged in gets the
	 * login prompt.
	 */
	public void onReferClick(View v) {

		if (prefs.getBoolean("loggedin", false) == true) {

			if (prefs.getString("new_referral_code", "").length() == 0) {
				ProfileFetchTask fetchProfile = new ProfileFetchTask();
				fetchProfile.execute();

			} else if (prefs.getString("new_referral_code", "").length() != 0) {
				shareReferral();
			}
		} else {

			showReferLoginDialog();

		}
	}

	/**
	 * Tries the store's market URI first, and falls back to the web page when no app can handle
	 * market links.
	 */
	public void onRateClick(View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talrivio.consumer")));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.talrivio.consumer")));
		}
	}

	/**
	 * Options 1 to 4 take cancelReasons entries 0 to 3, so the chosen option needs that many
	 * reasons. Option 5 takes the free text. With index 0, selectedCancelReason keeps its previous
	 * value, which is "" after onCreate.
	 */
	public void onConfirmClick(View v) {

		EditText otherOption = (EditText) findViewById(R.id.et_otherCancel);

		if (selectedCancelIndex == 1) {
			selectedCancelReason = cancelReasons.get(0);
		} else if (selectedCancelIndex == 2) {
			selectedCancelReason = cancelReasons.get(1);
		} else if (selectedCancelIndex == 3) {
			selectedCancelReason = cancelReasons.get(2);
		} else if (selectedCancelIndex == 4) {
			selectedCancelReason = cancelReasons.get(3);
		} else if (selectedCancelIndex == 5) {
			selectedCancelReason = otherOption.getText().toString();
		}

		bookingsList.setVisibility(View.VISIBLE);
		// The cancel request posts user_id, the selected booking's booking_id and the reason.
		CancelBookingTask fetchProfile = new CancelBookingTask();
		fetchProfile.execute();
		// Clearing the field after execute is harmless, because the reason string was already
		// copied into selectedCancelReason.
		otherOption.setText("");

	}

	/**
	 * Attached to a row's track icon, and forwards the row position to trackTaxi. The adapter
	 * reference is stored but never used in onClick.
	 */
	public class BookingRowPositionClickListener implements View.OnClickListener {

		private int position;
		private BookingsAdapter objectHandler;

		public BookingRowPositionClickListener(BookingsAdapter bookingsAdapter, int position) {
			this.objectHandler = bookingsAdapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			trackTaxi(position);
		}
	}

	/**
	 * Users who are not logged in are served from booking ids stored on the device, and showLoader
	 * is ignored for them. With no stored ids, the empty layout is shown without any network call.
	 */
	void fetchBookings(boolean showLoader) {

		if (!prefs.getBoolean("loggedin", false)) {
			ArrayList<String> idList = loadBookingIds();
			if (idList.size() > 0) {
				bookingStatusTask = new BookingStatusTask(this, idList);
				bookingStatusTask.execute();
			} else {
				bookingsList.setVisibility(View.GONE);
				emptyTripLayout.setVisibility(View.VISIBLE);
			}
		} else {
			PrefsCache bookingsCache = new PrefsCache();
			loadBookingsTask = new LoadBookingsTask(bookingsCache, showLoader);
			loadBookingsTask.execute();
		}
	}

	/**
	 * Builds the feedback form that asks for reasons, using the booking feedback, the stored
	 * customer name (null when absent) and the reasons read from prefs. The form is shown under
	 * the class's simple name as its tag.
	 */
	private void showFeedbackDialog(BookingFeedback fr) {
		if (this.feedbackFragmentFactory == null) {
			this.feedbackFragmentFactory = new FeedbackFormBuilder();
		}
		String passengerName = this.prefs.getString("customer_name", null);
		FeedBackReason[] feedbackReasons = this.feedbackFragmentFactory.getFeedbackReasons(this.prefs);
		final ReferralFeedbackFragment fb = this.feedbackFragmentFactory.buildFeedbackForm(fr, passengerName,
				feedbackReasons);
		String tag = ReferralFeedbackFragment.class.getSimpleName();
		fb.show(getSupportFragmentManager(), tag);
	}

	/**
	 * Decides by the dialog's class name. The first-stage dialog either opens the reason form or
	 * submits directly. The reason form submits only when a network is available; otherwise it
	 * shows a toast and returns before dismissDialog, so the dialog stays open. Any other name
	 * throws IllegalArgumentException.
	 */
	@Override
	public void onFeedbackSubmitted(BookingFeedback fr, Dialog fragment, String dialogType) {
		assert null != fr : "Feedback response object is null";
		AppLogger.log(fr.toString());

		if (this.feedbackFragmentFactory == null) {
			this.feedbackFragmentFactory = new FeedbackFormBuilder();
		}

		if (dialogType.equals(FeedbackDialog.class.getSimpleName())) {
			boolean showReasonDialog = this.feedbackFragmentFactory.shouldAskReasons(fr, this.prefs);
			if (showReasonDialog) {
				this.showFeedbackDialog(fr);
			} else {
				this.submitFeedback(fr);
			}
		} else {
			if (dialogType.equals(ReferralFeedbackFragment.class.getSimpleName())) {
				AppLogger.log("::Sending feedback to server::");
				if (ValidationUtils.isNetworkAvailable(this)) {
					this.submitFeedback(fr);
				} else {
					Toast.makeText(this, R.string.ds_error_submit_no_internet, Toast.LENGTH_LONG).show();
					AppLogger.log("::Feedback cannot be submitted. Please connect to internet.::");
					return;
				}
			} else {
				throw new IllegalArgumentException("Fragment type " + dialogType + " not supported");
			}
		}
		dismissDialog(fragment);
	}

	private void submitFeedback(BookingFeedback fr) {
		// Sends asynchronously, and the result goes to a FeedbackResponseHandler that holds this
		// activity.
		FeedbackRequest request = new FeedbackRequest(BaseRequest.RequestMode.ASYNC, this.prefs);
		request.submitFeedback(this, fr, new FeedbackResponseHandler(this));
	}

	private void dismissDialog(Dialog fragment) {
		if (null != fragment) {
			fragment.dismiss();
		}
	}

	/**
	 * Looks up the status of a guest's stored bookings in one request and rebuilds the list from
	 * the reply. fetchBookings starts it only with a non-empty id list.
	 */
	class BookingStatusTask extends AsyncTask<Void, Void, String> {
		long startTime;
		Context context;
		ArrayList<String> bookingIds;

		public BookingStatusTask(Context context, ArrayList<String> bookingIds) {

			startTime = System.currentTimeMillis();
			this.context = context;
			this.bookingIds = bookingIds;
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchBookingStatus(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onBookingStatusLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Clears the shared list as the loader appears, so the ids in this request's reply
			// fully rebuild it.
			loadingDialog = ProgressHud.createProgressDialog(MyTripsActivity.this, "", true, false,
					MyTripsActivity.this);
			ProgressHud.setMessage(prefs.getString("LOADER_MSG_MYTRIPS", "so slo..oow. Is the Internet full?"));

			bookings.clear();

		}

		protected String fetchBookingStatus(Void... param) {
			String responseString;

			try {

				ApiClient httpClient = new ApiClient(MyTripsActivity.this);
				String endpointUrl = AppConfig.tertiaryUrl + "/api/get-bookings-status-new/";
				AppLogger.log("::Url::" + endpointUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String currentVrsion = pInfo.versionName;

				String paramString = "";

				// Joins the ids with commas and no trailing separator, so ["A1", "B2", "C3"] is
				// sent as "A1,B2,C3".
				for (int i = 0; i < bookingIds.size(); i++) {

					if (i == 0) {
						paramString += bookingIds.get(i);
					} else {
						paramString += "," + bookingIds.get(i);
					}

				}

				params.add(new BasicNameValuePair("bookings_list", paramString));

				if (AppConfig.debugLogging) {
					AppLogger.verbose("consumerApp", "" + params);
				}

				responseString = httpClient.postAnonymous(endpointUrl, params, false, "", "");
			} catch (Exception e) {
				e.printStackTrace();
				responseString = null;

			}

			return responseString;
		}

		/**
		 * response_data is keyed by booking id, and every requested id must be present, or
		 * getJSONObject throws and the remaining ids are skipped. A status of "pending" gives a
		 * pending row with its optional track_message, and any other status gives a past row.
		 */
		protected void onBookingStatusLoaded(String result) {
			super.onPostExecute(result);
			AppLogger.log("::result::" + result);
			try {
				if (result == null) {

					loadingDialog.dismiss();
					AppUtils.showConnectionTimeoutDialog(MyTripsActivity.this);

				} else {
					JSONObject jObjectResult = new JSONObject(result);
					if (jObjectResult.getString("status").equals("success")) {

						JSONObject bookingDetails = jObjectResult.getJSONObject("response_data");

						for (int i = 0; i < bookingIds.size(); i++) {

							JSONObject currentBooking = bookingDetails.getJSONObject(bookingIds.get(i));

							String bookingStatus = currentBooking.getString("status");

							if (bookingStatus.equalsIgnoreCase("pending")) {

								MyBookings booking = new MyBookings();
								booking.fare = currentBooking.getString("fare");
								booking.car_type = currentBooking.getString("car_type");
								booking.pickup_time = currentBooking.getString("pickup_time");
								booking.pickup_address = currentBooking.getString("pickup_address");
								booking.pickup_area = currentBooking.getString("pickup_area");
								booking.booking_status = currentBooking.getString("booking_status");
								booking.pickup_city = currentBooking.getString("pickup_city");
								booking.drop_area = currentBooking.getString("drop_area");
								booking.has_feedback = currentBooking.getString("has_feedback");
								booking.booking_type = currentBooking.getString("booking_type");
								booking.booking_id = currentBooking.getString("booking_id");
								booking.pickup_latlong = currentBooking.getString("pickup_latlong");

								if (currentBooking.has("drop_latlong")) {
									booking.drop_latlong = currentBooking.getString("drop_latlong");
								} else {
									booking.drop_latlong = "";
								}

								// An empty drop_address falls back to drop_area, so getView still
								// shows the drop line when the server gives only an area.
								if (currentBooking.getString("drop_address").length() == 0) {

									booking.drop_address = currentBooking.getString("drop_area");

								} else {
									booking.drop_address = currentBooking.getString("drop_address");
								}

								booking.pickup_date = currentBooking.getString("pickup_date");
								booking.service_status = currentBooking.getString("service_status");

								if (currentBooking.has("track_message")) {
									booking.track_message = currentBooking.getString("track_message");

								}

								// This reply gives no is_outstation, so every guest booking is
								// marked "false".
								booking.is_outstation = "false";

								booking.pendingPastBooking = "pending_booking";
								bookings.add(booking);

							} else {
								MyBookings booking = new MyBookings();
								booking.fare = currentBooking.getString("fare");
								booking.car_type = currentBooking.getString("car_type");
								booking.pickup_time = currentBooking.getString("pickup_time");
								booking.pickup_address = currentBooking.getString("pickup_address");
								booking.pickup_area = currentBooking.getString("pickup_area");
								booking.booking_status = currentBooking.getString("booking_status");
								booking.pickup_city = currentBooking.getString("pickup_city");
								booking.drop_area = currentBooking.getString("drop_area");
								booking.has_feedback = currentBooking.getString("has_feedback");
								booking.booking_type = currentBooking.getString("booking_type");
								booking.booking_id = currentBooking.getString("booking_id");
								booking.pickup_latlong = currentBooking.getString("pickup_latlong");

								if (currentBooking.has("drop_latlong")) {
									booking.drop_latlong = currentBooking.getString("drop_latlong");
								} else {
									booking.drop_latlong = "";
								}

								if (currentBooking.getString("drop_address").length() == 0) {

									booking.drop_address = currentBooking.getString("drop_area");

								} else {
									booking.drop_address = currentBooking.getString("drop_address");
								}

								booking.pickup_date = currentBooking.getString("pickup_date");
								booking.service_status = currentBooking.getString("service_status");
								booking.is_outstation = "false";
								booking.pendingPastBooking = "past_booking";

								bookings.add(booking);
							}

						}

						// Always true in practice, because this task is only started with at least
						// one id. The list is therefore built even when none of the ids returned a
						// row.
						if (bookingIds.size() > 0) {
							bookingsAdapter = new BookingsAdapter(MyTripsActivity.this, bookings, adapterStrings);

							com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter adapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(bookingsAdapter);
							adapter.setAbsListView(bookingsList.getRefreshableView());
							bookingsList.setAdapter(adapter);

						} else {
							bookingsList.setVisibility(View.GONE);
							emptyTripLayout.setVisibility(View.VISIBLE);

						}

					} else {

						loadingDialog.dismiss();
						AppUtils.showDialogWithTitle(MyTripsActivity.this,
								"Something went wrong...Please try again!", "TaxiForSure");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// The finally block dismisses the loader and ends the refresh state on every path,
				// including the JSON and other errors caught above.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();

				bookingsList.onRefreshComplete();

			}

		}

	}
}
