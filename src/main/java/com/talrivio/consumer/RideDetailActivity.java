/*
 * Shows the details of one past ride: driver, vehicle, fare breakup, pickup time and a map marker
 * at the pickup point. onCreate reads the booking id from the launching intent, binds the views
 * and map, and centres the map on the saved city. It then starts BookingInfoTask, which fetches
 * the booking off the main thread and, on a "success" status, passes the parsed response to
 * showRideDetails. showRideDetails fills the text views, rebuilds the fare breakup one row per
 * charge through the add*Row helpers, and moves the map to the pickup point. A progress dialog
 * covers the screen from onPreExecute until the result is handled.
 */
package com.talrivio.consumer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.RideDetailsResponse;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ProgressHud;
import com.evtelin.inapp.InAppTracker;

import java.util.HashMap;

import org.json.JSONObject;

public class RideDetailActivity extends FragmentActivity implements DialogInterface.OnCancelListener {

    /**
     * Bound once in initViews; showRideDetails writes into them, and onCallerClick reads the
     * driver number back from driverNumberView.
     */
    TextView driverNameView,driverNumberView,vehicleView,fareView,pickupTimeView,pickupDateView,bookingIdView;
	/**
	 * Taken from the map fragment in initViews, so initViews must run before moveMapToCity or
	 * showRideDetails touch it.
	 */
	private GoogleMap map;
	/**
	 * Read from the "booking_id" intent extra and put into the booking-info query string; it stays
	 * null if the extra is absent.
	 */
	private String bookingId;
    private AnalyticsTracker analytics;
    /**
     * Shared "TFSCustomerApp" store; it holds the city, the city centres and the loader message,
     * and trackDriverCall writes analytics fields through prefsEditor.
     */
    SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
    /**
     * Container for the fare breakup rows; each add*Row helper appends one inflated row to it.
     */
    private LinearLayout fareSummaryLayout;
    private LocalyticsSession session;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ride_detail_screen);
		// Preferences are opened before initViews and moveMapToCity because moveMapToCity reads
		// "CITY" and "CENTER" from them.
		prefs=getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
		prefsEditor=prefs.edit();
		analytics = AnalyticsTracker.getInstance();
		session = new LocalyticsSession(RideDetailActivity.this);
		session.open();
		session.upload();
		if(getIntent() != null)
			bookingId = getIntent().getStringExtra("booking_id");
		// initViews assigns map, so it has to come before moveMapToCity, which calls map.clear().
		initViews();
		
		moveMapToCity();
		
		// The fetch is started last, after the views exist, because onPostExecute writes into
		// them.
		new BookingInfoTask().execute();
	}
	
    /**
     * Points the map at the current city while the booking loads, using a centre stored as text.
     * Example: if CITY is "X" and CENTER is {"X":"10.5,20.25"}, the split gives 10.5 and 20.25.
     * The camera jumps there and then animates to zoom 12. An empty CENTER, a city missing from
     * it, or a value without a comma throws, and the catch leaves the map as it was.
     */
    private void moveMapToCity() {
        
        try{
            // "CENTER" holds a JSON object mapping each city to "lat,lng"
            String city=prefs.getString("CITY",	"");
            String jsonCenters=prefs.getString("CENTER", "");
            
            JSONObject jsonObjectCenter;
            jsonObjectCenter=new JSONObject(jsonCenters);
            String myCity=jsonObjectCenter.getString(city);
            String[] cityCenter=myCity.split(",");
            double latitude=Double.valueOf(cityCenter[0]);
            double longitude=Double.valueOf(cityCenter[1]);
            LatLng myCenter=new LatLng(latitude,longitude);
            map.clear();
            CameraUpdate update=CameraUpdateFactory.newLatLng(myCenter);
            
            map.moveCamera(update);
            
            CameraUpdate update2=CameraUpdateFactory.zoomTo(12);
            map.animateCamera(update2);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
	
	private void trackDriverCall() {
        // The shared analytics fields are cleared first so that a label left by an earlier event
        // is not sent with this one.
        AppUtils.clearAnalyticsPreferences(RideDetailActivity.this);
        prefsEditor.putString("category", "Trip Details");
        prefsEditor.putString("action", "Driver Called");
        prefsEditor.putString("screen_name", "Trip Details");
        // The fields are committed before trackAppEvents is called with this activity, so they are
        // already stored when the event is tracked.
        prefsEditor.commit();
        HashMap<String,String> map_local = analytics.getLocalyticsAttributes();
        // The Localytics attribute map is emptied so that this event carries no attributes from a
        // previous event.
        map_local.clear();
        analytics.setLocalyticsAttributes(map_local);
        analytics.trackAppEvents(RideDetailActivity.this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        com.facebook.appevents.AppEventsLogger.activateApp(RideDetailActivity.this, getString(R.string.fb_app_id));
		InAppTracker.trackInAppViewName(RideDetailActivity.this, RideDetailActivity.this.getLocalClassName(), null, null, null);
        
    }
    
	public void goToHomePage(View v){
		finish();
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
	 * needed. The number is whatever showRideDetails put into driverNumberView, and it is empty if
	 * the fetch failed. The event is tracked after the dialer is started.
	 */
	public void onCallerClick(View view){
		Intent dialIntent =new Intent(Intent.ACTION_DIAL);
		dialIntent.setData(Uri.parse("tel:" + driverNumberView.getText()));
		startActivity(dialIntent);
                
                trackDriverCall(); 
	}
	
	
	/**
	 * Does nothing when the response or its data is null. A base fare of 0 hides the whole breakup
	 * area. Otherwise the rows are rebuilt in a fixed order: base fare, extra kms, traffic, trip
	 * time, surcharge, surge, minimum-fare surcharge, service tax and discount, then three payment
	 * rows. Each helper skips its row when its amount is zero. Service tax is the exception and is
	 * always added.
	 */
	public void showRideDetails(RideDetailsResponse details){
		
		if(details!=null && details.getResponseData()!=null){
			driverNameView.setText(details.getResponseData().getDriverName());
			driverNumberView.setText(details.getResponseData().getDriverNumber());
			vehicleView.setText(details.getResponseData().getVehicleNumber());
			fareView.setText(" FARE : Rs." + details.getResponseData().getFare()+"/-");
			
            if(details.getResponseData().getBaseFare() == 0){
                ScrollView sv_fare_breakup = (ScrollView)findViewById(R.id.ll_fare_breakup);
                sv_fare_breakup.setVisibility(View.GONE);
            }
            else{
                // Old rows are removed first so that a second call does not append a duplicate
                // breakup.
                fareSummaryLayout.removeAllViews();

                addBaseFareRow(details.getResponseData().getBaseKm().intValue(),details.getResponseData().getBaseFare().doubleValue());
                addExtraKmsRow(details.getResponseData().getExtraKms().intValue(),details.getResponseData().getExtraFare().doubleValue());
                addTrafficRow(details.getResponseData().getTrafficTime().intValue(),details.getResponseData().getTrafficFare().doubleValue());
                addTripTimeRow(details.getResponseData().getTripTimeFare());
                addSurchargeRow(details.getResponseData().getSurcharge().intValue());
                addSurgeRow(details.getResponseData().getSurgeFactor(), details.getResponseData().getSurgeFare());
                addMinFareSurchargeRow(details.getResponseData().getMinfaresurcharge());
                addServiceTaxRow(details.getResponseData().getServiceTaxAmount().doubleValue());
                addDiscountRow(details.getResponseData().getDiscountAmount().intValue());
                addFareRow("Paid through TFS Credit",details.getResponseData().getAdvancePaid());
                addFareRow("Paid through PayTM",details.getResponseData().getPaytmPaid());
                addFareRow("Paid through Cash",details.getResponseData().getCollectCash());

            }

			pickupTimeView.setText(details.getResponseData().getPickupTime());
			pickupDateView.setText(details.getResponseData().getPickupDate());
			bookingIdView.setText(details.getResponseData().getBookingId());
			
			final LatLng latLng = 
					new LatLng(details.getResponseData().getPickupLatitude(), 
							details.getResponseData().getPickupLongitude());
			
			// Clearing removes anything left on the map before the single pickup marker is placed.
			map.clear();
			map.addMarker(new MarkerOptions().position(latLng).title("My Location")
					 .icon(BitmapDescriptorFactory
					     .fromResource(R.drawable.ballon)));
			
			 // Zoom 15.5 at the pickup point replaces the city-level view that moveMapToCity set
			 // up.
			 CameraUpdate locationKme = CameraUpdateFactory.newLatLngZoom(
					 latLng, 15.5f);
		     map.moveCamera(locationKme);
			map.setOnCameraChangeListener(null);
			
		}
	}
	
    /**
     * Shared by the three payment rows: a zero amount adds nothing. Otherwise the amount is joined
     * as a float, so 150 shows as "Rs. 150.0".
     */
    private void addFareRow(String label1Str, Float amount) {

        if(amount == 0)
            return;

        
        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        
        tv_label_1.setText(label1Str);
        tv_label_2.setText("");
        tv_label_3.setText("Rs. "+amount);
        
        fareSummaryLayout.addView(linearLayout);
    }

    /**
     * The discount is an int, so 25 shows as "Rs. 25" with no decimal part.
     */
    private void addDiscountRow(int disAmount) {

        if(disAmount == 0)
            return;

        //Discount
        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        
        tv_label_1.setText("Discount");
        tv_label_2.setText("");
        tv_label_3.setText("Rs. "+disAmount);
        
        fareSummaryLayout.addView(linearLayout);
    }
    
    /**
     * Unlike the other rows there is no zero check, so this row appears whenever the breakup is
     * shown. %.2f always gives two decimals, so 12.5 shows as "Rs. 12.50".
     */
    private void addServiceTaxRow(double serviceTaxAmount) {

        
        //TAX
        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        
        tv_label_1.setText("Service Tax");
        tv_label_2.setText("");
        tv_label_3.setText("Rs. "+ String.format("%.2f", serviceTaxAmount) );
        
        fareSummaryLayout.addView(linearLayout);
    }
    private void addTripTimeRow(double tripTimeFare) {


        // A zero trip-time fare adds no row; any other value prints as a double, so 40 shows as
        // "Rs. 40.0".
        if(tripTimeFare == 0)
            return;
        
        //Trip time charge
        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        
        tv_label_1.setText("Trip Time Charge");
        tv_label_2.setText("");
        tv_label_3.setText("Rs. "+tripTimeFare);
        
        fareSummaryLayout.addView(linearLayout);
    }

    private void addSurchargeRow(int surcharge) {

            
            if(surcharge == 0)
                return;

            //Surcharge
            LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
            TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
            TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
            TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
            
            tv_label_1.setText("Surcharge");
            tv_label_2.setText("");
            tv_label_3.setText("Rs. "+surcharge);
            
            fareSummaryLayout.addView(linearLayout);
        
    }

    private void addMinFareSurchargeRow(Double surcharge) {

            
            // The boxed Double is unboxed for the comparison with 0.
            if(surcharge == 0)
                return;

            //Min. fare surcharge
            LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
            TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
            TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
            TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
            
            tv_label_1.setText("Min. Fare Surcharge");
            tv_label_2.setText("");
            tv_label_3.setText("Rs. "+surcharge);
            
            fareSummaryLayout.addView(linearLayout);
        
    }

    private void addTrafficRow(int trafficTime, double trafficFare) {

        // Only the fare decides whether this row appears: a nonzero time with a zero fare adds
        // nothing. The middle column shows the minutes, for example "12 mins".
        if(trafficFare == 0)
            return;

        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        
        tv_label_1.setText("Traffic Charges");
        tv_label_2.setText(trafficTime +" mins");
        tv_label_3.setText("Rs. "+trafficFare);
        
        fareSummaryLayout.addView(linearLayout);
    }

    private void addExtraKmsRow(int extraKms, double extraFare) {

        // The row is skipped only when both values are zero, so 3 extra kms at Rs. 0 still gets a
        // row, showing "3 Kms" and "Rs. 0.0".
        if( extraKms == 0  && extraFare == 0 )
            return;

        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        
        tv_label_1.setText(R.string.extra_kms);
        tv_label_2.setText(extraKms +" Kms");
        tv_label_3.setText("Rs. "+extraFare);
        
        fareSummaryLayout.addView(linearLayout);
    }

    private void addBaseFareRow(int baseKms, double baseFare) {
        
        if( baseKms == 0  && baseFare == 0 )
            return;
        
        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        View vw_separator = linearLayout.findViewById(R.id.vw_separator);
        // This row's separator view is hidden. It is the first row showRideDetails adds after
        // clearing the layout.
        vw_separator.setVisibility(View.GONE);
        
        tv_label_1.setText(R.string.base_fare);
        tv_label_2.setText(baseKms +" Kms");
        tv_label_3.setText("Rs. "+baseFare);
        
        fareSummaryLayout.addView(linearLayout);
    }
    
    private void addSurgeRow(Float surgefactor,Float surgeFare) {
        
        // A factor of 1 or less means no surge and adds no row. A factor of 1.5 gives the label
        // "Surge Amount (1.5x)" with the surge fare in the right column.
        if(surgefactor<=1)
            return;
        
        LinearLayout linearLayout = (LinearLayout)View.inflate(RideDetailActivity.this,R.layout.ride_detail_listview_item,null);
        TextView tv_label_1 = (TextView)linearLayout.findViewById(R.id.tv_label_1);
        TextView tv_label_2 = (TextView)linearLayout.findViewById(R.id.tv_label_2);
        TextView tv_label_3 = (TextView)linearLayout.findViewById(R.id.tv_label_3);
        
        tv_label_1.setText("Surge Amount ("+ surgefactor + "x)");
        tv_label_2.setText("");
        tv_label_3.setText("Rs. "+surgeFare);
        
        fareSummaryLayout.addView(linearLayout);
    }

    
	private void initViews() {
		map=((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
		// The zoom buttons and map toolbar are turned off; the camera is moved only by
		// moveMapToCity and showRideDetails.
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setMapToolbarEnabled(false);
		
		fareSummaryLayout = (LinearLayout)findViewById(R.id.ll_fair_summary_cnt);
		
		
		driverNameView = (TextView)findViewById(R.id.trackingName);
		driverNumberView = (TextView)findViewById(R.id.trackingNumber);
		vehicleView = (TextView)findViewById(R.id.trackingTaxiDetails);
		fareView =(TextView)findViewById(R.id.FareTextView);
		pickupTimeView = (TextView)findViewById(R.id.txt_trakingTime);
		pickupDateView = (TextView)findViewById(R.id.txt_trakingMonth);
		bookingIdView = (TextView)findViewById(R.id.txt_trakingId);
		
	}
	
	/**
	 * Runs the booking-info request. The dialog is created in onPreExecute, the request runs in
	 * doInBackground, and onPostExecute dismisses the dialog on each path after handling the
	 * reply.
	 */
	class BookingInfoTask extends AsyncTask<Void, Void, String>{

    	Dialog progressDialog;
    	
		@Override
		protected String doInBackground(Void... params) {
			// On any exception null is returned, so onPostExecute shows the connection timeout
			// dialog.
			String result = null;
			try{
				ApiClient client= new ApiClient(RideDetailActivity.this);
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// The booking id is appended to the query string as it is, with no encoding.
				String url = AppConfig.fallbackUrl+ "/api/consumer-app/booking-info/?booking_id="+bookingId;
				if (AppConfig.debugLogging) {
                    AppLogger.logError
                        ("consumerApp", "Url: " + url);
                }
				
				// The reply body is returned as a string for onPostExecute to parse with Gson.
				result = client .get(url,true,false, "","");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return result;
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
		  AppLogger.logDebug("consumerApp", "____result_____"+result);
			// A null result means the request threw in doInBackground, so a connection-timeout
			// dialog is shown instead of details.
			if(result==null){
				progressDialog.dismiss();
				AppUtils.showConnectionTimeoutDialog(RideDetailActivity.this);
			}else
				try{
					Gson gson=new Gson();
					
					RideDetailsResponse rideDetail=gson.fromJson(result, RideDetailsResponse.class);
					
					// Writing the comparison with the constant first keeps it false rather than
					// throwing when the status is null.
					if("success".equals(rideDetail.getStatus()))
                    {
                        showRideDetails(rideDetail);
                    }
                    else
                    {
                        progressDialog.dismiss();
                        AppUtils.showDialogWithTitle(RideDetailActivity.this, "Something went wrong...Please try again!",
                        		"TaxiForSure");
                    }
				}catch(Exception e)
				{
				  // A parse failure or an exception in showRideDetails is only logged; the screen
				  // keeps whatever it showed before.
				  AppLogger.log(e.toString());
				}
				finally{progressDialog.cancel();}
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This activity is passed as the cancel listener, so cancelling the dialog reaches
			// onCancel, which does nothing; the task keeps running.
			progressDialog = ProgressHud.createProgressDialog(RideDetailActivity.this, "", true, false,RideDetailActivity.this);
			// The loader text is read from preferences, with a fixed fallback message when none is
			// stored.
			ProgressHud.setMessage(prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
		}
    }



	@Override
	public void onCancel(DialogInterface arg0) 
	{

    
}
}
