package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.model.booking.OnFareChangeListener;
import com.talrivio.consumer.widget.VehicleSelectionView;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.jsonclassnames.Point;
import com.talrivio.utils.AppConfig;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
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
import org.json.JSONObject;

/**
 * Main map screen. It acts as the listener for its own dialogs, text input, map camera, location
 * updates and booking widgets, and the inner tasks below write straight into its fields.
 */
@SuppressLint("NewApi")
public class MainMapActivity extends com.jeremyfeinstein.slidingmenu.lib.a.c
        implements DialogInterface.OnCancelListener, TextWatcher,
        View.OnClickListener, Interpolator, RadioGroup.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback, SaveLocationDialog.SaveLocationListener, FeedbackDialog.FeedbackSubmitListener,
        OnFareChangeListener, VehicleSelectionView.VehicleSelectionListener, PropertyChangeListener {

    private RelativeLayout detailPanel;
    EditText searchField;
    private ImageView clearButton;

    SharedPreferences preferences;
    TextView fareText2;
    private int pendingState = 1;

    int bookingType = MODE_CITY;

    private String airportName = "";
    private boolean isPickupOutOfArea = false;

    private ArrayList<FavouriteItem> favouriteList;

    CityLookupHelper geocodeTask;
    AddressGeocodeTask addressGeocodeTask;

    private View couponCodeLayout;

    public boolean isLoading;

    private FavouriteItem selectedFavourite;

    private boolean addressResolved = true;
    String pickupAddress;

    String carCategory;
    String currentAddress2 = "";

    private boolean dialogDismissable = false;

    /**
     * Resolves a typed address to coordinates and stores them as the pickup point.
     */
    class GeocodeTask extends AsyncTask<Void, Void, String> {

        LatLng latLng;
        String address;

        public GeocodeTask(String address) {
            this.address = address;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the UI thread, so the blocking geocode request does not freeze the map.
            JSONObject object = MainMapActivity.this.geocodeAddress(address);

            latLng = parseLatLng(object);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the UI thread after doInBackground, so the pickup fields are only written
            // from the UI thread.
            pickupLatitude = latLng.latitude;
            pickupLongitude = latLng.longitude;

            super.onPostExecute(result);
        }

    }


    /**
     * Looks up a favourite by its placeId with the Places details service, then accepts the point
     * only if it lies in a served area.
     */
    class CityLookupHelper extends AsyncTask<Void, Void, String> {

        FavouriteItem item;
        Dialog progressDialog;

        public CityLookupHelper(FavouriteItem item) {
            this.item = item;
        }

        /**
         * Runs on the UI thread before the request starts. The dialog is kept in a field so
         * onPostExecute can close it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = com.talrivio.utils.ProgressHud.createProgressDialog(MainMapActivity.this, "", true, false, MainMapActivity.this);
            com.talrivio.utils.ProgressHud.setMessage("Please wait...");

        }

        @Override
        protected String doInBackground(Void... voids) {

            String response;
            try {

                // Both timeouts are 60000 ms, so a stalled request can take up to one minute per
                // phase before failing.
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is
                // established.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient client;
                client = new DefaultHttpClient(httpParameters);

                String versionName = null;
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                StringBuilder url = new StringBuilder();
                url.append("https://maps.googleapis.com/maps/api/place/details/json");
                url.append("?placeid=").append(item.placeId);
                // The debug log below cuts the URL at "&key=", so this parameter must stay in the
                // URL. Without it indexOf returns -1 and substring throws.
                url.append("&key=" + AppConfig.gcmProjectId);


                if (AppConfig.debugLogging) {
                    // Log the request without the API key
                    com.talrivio.consumer.driverscore.AppLogger.log("url: " + url.substring(0, url.indexOf("&key=")));
                }

                HttpGet get = new HttpGet(url.toString());
                HttpResponse r;
                r = client.execute(get);
                HttpEntity e = r.getEntity();

                if (e != null) {
                    InputStream is = e.getContent();
                    response = com.talrivio.utils.AppUtils.readStream(is);
                    is.close();
                    if (AppConfig.debugLogging) {
                        com.talrivio.consumer.driverscore.AppLogger.d("consumerApp", "" + response);
                    }

                    return response;
                }
            } catch (Exception e) {

                com.talrivio.consumer.driverscore.AppLogger.log(e.getMessage());
            }
            // Null covers every failure, whether there is no entity or any exception.
            // onPostExecute treats null as a connection problem.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            double lat = 0.0;
            double lng = 0.0;
            super.onPostExecute(result);

            try {

                // The request failed outright, so the timeout dialog is shown instead of a parse
                // error.
                if (result == null) {
                    progressDialog.dismiss();
                    com.talrivio.utils.AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
                    return;
                }

                JSONObject object = new JSONObject(result);
                // Any status other than "OK" (case ignored) ends parsing here with a toast.
                if (!object.getString("status").equalsIgnoreCase("ok")) {
                    com.talrivio.utils.AppUtils.showToast(MainMapActivity.this, "Address not found", "");
                    return;
                }

                JSONObject resultObj = object.getJSONObject("result");
                JSONObject geometryObj = resultObj.getJSONObject("geometry");
                JSONObject locationObj = geometryObj.getJSONObject("location");

                lat = locationObj.getDouble("lat");
                lng = locationObj.getDouble("lng");

                // The progress dialog is closed only when dialogDismissable is set. The same check
                // is repeated in finally.
                if (dialogDismissable) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // The finally block runs on every path, including the returns above. lat and lng
                // stay 0.0 unless the location was parsed.
                if (dialogDismissable) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }


                Point point = new Point(lat, lng);
                String response = com.talrivio.utils.AppUtils.getCityForPoint(MainMapActivity.this, point);
                // The city lookup returns comma-separated text with the area flag in the second
                // field. It needs at least one comma, or responseArr[1] throws. Boolean.valueOf is
                // true only for "true", ignoring case; any other text gives false.
                String[] responseArr = response.split(",");
                Boolean areaOk = Boolean.valueOf(responseArr[1]);

                if (areaOk) {
                    // The address serves as both title, and the whole lookup response is handed to
                    // showAddressOnMap.
                    FavouriteItem item = new FavouriteItem();
                    item.title = this.item.address;
                    item.address = this.item.address;
                    item.latitude = lat;
                    item.longitude = lng;
                    addressResolved = false;
                    selectedFavourite = item;
                    showAddressOnMap(response, item);
                    detailPanel.setVisibility(View.VISIBLE);
                    couponCodeLayout.setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.stub_search_location)).setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    // A confirmed in-area point clears the out-of-area flag and any airport name
                    // left from an earlier selection.
                    isPickupOutOfArea = false;
                    searchField.setText("");
                    airportName = "";
                    moveCamera(lat, lng, false);
                }
            }
        }

    }

    /**
     * Geocodes a favourite's free-text address. On ZERO_RESULTS it falls back to a
     * CityLookupHelper lookup by the same favourite.
     */
    class AddressGeocodeTask extends AsyncTask<Void, Void, String> {

        String address;
        FavouriteItem favourite;
        String resolvedAddress;
        double latitude;
        double longitude;
        Dialog progressDialog;

        public AddressGeocodeTask(FavouriteItem favourite) {
            this.address = favourite.address;
            this.favourite = favourite;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = com.talrivio.utils.ProgressHud.createProgressDialog(MainMapActivity.this, "Please Wait...", true, false, MainMapActivity.this);
            // The loader text comes from the LOADER_MSG_AUTOCOMPLETE preference, with a built-in
            // default when it is unset.
            com.talrivio.utils.ProgressHud.setMessage(preferences.getString("LOADER_MSG_AUTOCOMPLETE",
                    "the bits are flowing slowly today"));
        }

        @Override
        protected String doInBackground(Void... params) {
            String response;
            try {

                BasicHttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is
                // established.
                int timeoutConnection = 60000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 60000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                String s = address;

                HttpClient client;
                client = new DefaultHttpClient(httpParameters);
                // URLEncoder form-encodes the address, so "12 Main St" is sent as "12+Main+St".
                String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(s, "UTF-8") + "&sensor=true";
                com.talrivio.consumer.driverscore.AppLogger.log("getting location url:" + url);
                HttpGet get = new HttpGet(url);
                HttpResponse r;
                r = client.execute(get);
                HttpEntity e = r.getEntity();

                if (e != null) {
                    InputStream is = e.getContent();
                    response = com.talrivio.utils.AppUtils.readStream(is);
                    is.close();

                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            JSONArray resultsArray = null;

            super.onPostExecute(result);

            try {
                // The dialog is closed only when dialogDismissable is set.
                if (dialogDismissable) {
                    progressDialog.dismiss();
                }

                if (result == null) {
                    com.talrivio.utils.AppUtils.showConnectionTimeoutDialog(MainMapActivity.this);
                    return;
                }

                JSONObject object = new JSONObject(result);

                if (!object.getString("status").equalsIgnoreCase("ok")) {

                    // The text matched nothing, so the place id lookup is tried instead. The new
                    // task is kept in geocodeTask.
                    if (object.getString("status").equalsIgnoreCase("ZERO_RESULTS")) {

                        //Try find Place Name
                        geocodeTask = new CityLookupHelper(favourite);
                        com.talrivio.utils.TaskExecutor.executeOnThreadPool(geocodeTask, (Void[]) null);

                        showLookupStatus("Getting location", "Address Not Found", address);

                        // resultsArray stays null, so the finally block skips the area check.
                        // CityLookupHelper does its own.
                        resultsArray = null;
                    } else {
                        com.talrivio.utils.AppUtils.showToast(MainMapActivity.this, "Something went wrong...Please try again!", "");

                    }
                    return;
                }

                resultsArray = object.getJSONArray("results");
                // Only the first result is read. The length check below guarantees that index 0
                // exists.
                int checkLength = 1;

                // An empty array also leaves the area check in finally skipped.
                if (resultsArray == null || resultsArray.length() <= 0) {
                    return;
                }

                // Take the location of the first result
                for (int i = 0; i < checkLength; i++) {

                    JSONObject obj = resultsArray.getJSONObject(i);
                    if (obj.has("geometry")) {
                        JSONObject geometryObject = obj.getJSONObject("geometry");
                        JSONObject locationObject = geometryObject.getJSONObject("location");
                        latitude = locationObject.getDouble("lat");
                        longitude = locationObject.getDouble("lng");

                        com.talrivio.consumer.driverscore.AppLogger.log("Lat: " + latitude + " lng:" + longitude);
                        resolvedAddress = address;
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                if (dialogDismissable) {
                    if (progressDialog != null & progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }

                // The finally block runs after the returns above as well. The area check happens
                // only when results were parsed.
                if (resultsArray != null && resultsArray.length() > 0) {
                    Point point = new Point(latitude, longitude);
                    String response = com.talrivio.utils.AppUtils.getCityForPoint(MainMapActivity.this, point);
                    String[] responseArr = response.split(",");
                    Boolean areaOk = Boolean.valueOf(responseArr[1]);

                    // An in-area point is selected and search mode ends. An out-of-area point
                    // shows the service area dialog, which CityLookupHelper never does.
                    if (areaOk) {
                        FavouriteItem item = new FavouriteItem();
                        item.address = this.address;
                        item.title = this.address;
                        item.latitude = latitude;
                        item.longitude = longitude;
                        addressResolved = false;
                        selectedFavourite = item;
                        showAddressOnMap(response, item);
                        searchField.setText("");
                        airportName = "";
                        moveCamera(latitude, longitude, true);
                        setSearchMode(false);
                    } else {
                        showServiceAreaDialog();
                    }
                }
            }

        }

    }

}
