/*
 * Lets the user pick a city from a list built from a JSON array saved under "POLYGON", sorted
 * alphabetically. A tap stores the city under "CITY", raises "SwitchCity" when the city changed,
 * clears the saved favourites, records an analytics event, and returns RESULT_OK with
 * "isSelectedCity" true. When location services are on, onResume closes the screen right away with
 * "isSelectedCity" false. Back only leaves while location is on. While location is off, the user
 * has to choose a city.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AnalyticsTracker;
import com.talrivio.utils.AppUtils;
import com.evtelin.inapp.InAppTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class SelectCityActivity.
 */
public class SelectCityActivity extends Activity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener
{

    /** The city list view. */
    ListView cityListView;

    /** The prefs. */
    SharedPreferences prefs;

    /** The prefs editor. */
    SharedPreferences.Editor prefsEditor;

    /** The analytics. */
    private AnalyticsTracker analytics;

    /**
     * Opened in onCreate and again in onResume, and closed in onPause.
     */
    private LocalyticsSession session;

    

    /**
     * cityNames is the sorted source; displayedCities is the list the adapter shows, and
     * onItemClick reads the tapped city from it by position.
     */
    ArrayList<String> cityNames, displayedCities;

    /** The current city. */
    String currentCity;
    LocationManager locationManager;


    CityListAdapter cityAdapter;
    private EditText searchField;
    /**
     * Added in onResume and removed in onPause, so only one instance is attached at a time across
     * resumes.
     */
    private CitySearchTextWatcher searchWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_city);

        searchField = (EditText) findViewById(R.id.select_city_et);
        prefs = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        analytics = AnalyticsTracker.getInstance();
        session = new LocalyticsSession(SelectCityActivity.this);
        session.open();
        session.upload();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // Before API 19 the network location provider is checked; from 19 on, the LOCATION_MODE
        // setting is checked. finish() does not end this method, so the rest of onResume still
        // runs.
        if (android.os.Build.VERSION.SDK_INT < 19)
        {
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isNetworkEnabled)
            {
                finishWithSelection(false);
            }
        }
        else
        {
            int loc;
            loc = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            if (loc != Settings.Secure.LOCATION_MODE_OFF)
            {
                finishWithSelection(false);
            }

        }
        session.open();
        session.upload();
        com.facebook.appevents.AppEventsLogger.activateApp(SelectCityActivity.this, getString(R.string.fb_app_id));

        currentCity = prefs.getString("CITY", "");
        // Fresh lists on every resume keep loadCities from appending the same cities again.
        cityNames = new ArrayList<String>();
        displayedCities = new ArrayList<String>();
        cityListView = (ListView) findViewById(R.id.listView1);
        cityListView.setOnItemClickListener(this);

        loadCities();

        searchWatcher = new CitySearchTextWatcher(SelectCityActivity.this);
        searchField.addTextChangedListener(searchWatcher);

        InAppTracker.trackInAppViewName(SelectCityActivity.this, SelectCityActivity.this.getLocalClassName(), null, null,
                null);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        searchField.removeTextChangedListener(searchWatcher);
        session.close();
        session.upload();
    }

    /**
     * Fetches the list of cities to be displayed from shared
     * preferences.
     */
    private void loadCities()
    {
        // An empty or malformed string makes the JSONArray constructor throw, and the catch leaves
        // the list without an adapter. An element without a "city" key stops the loop at that
        // point, and no adapter is set either.
        String scities = prefs.getString("POLYGON", "");
        try
        {

            JSONArray jarr = new JSONArray(scities);
            for (int i = 0; i < jarr.length(); i++)
            {
                JSONObject obj = jarr.getJSONObject(i);
                String cityName = obj.getString("city");
                cityNames.add(cityName);
            }
            if (!cityNames.isEmpty())
            {
                // Natural String order puts uppercase before lowercase, so "Pune" sorts ahead of
                // "agra".
                Collections.sort(cityNames);
                for (String t : cityNames)
                    displayedCities.add(t);
                if (cityNames.size() != 0)
                {
                    cityAdapter = new CityListAdapter(this, displayedCities);
                    com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter animAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(cityAdapter);
                    // The animation wrapper is given the list view before it is set as the
                    // adapter, and it draws its rows from cityAdapter.
                    animAdapter.setAbsListView(cityListView);

                    cityListView.setAdapter(animAdapter);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public class CityListAdapter extends ArrayAdapter<String>
    {
        private final Context context;

        private ArrayList<String> cities;

        public CityListAdapter(Context context, ArrayList<String> values)
        {
            super(context, R.layout.city_list_item, values);
            this.context = context;
            this.cities = values;

        }

        public void setCities(ArrayList<String> _cities)
        {
            cities = _cities;
        }

        /**
         * A new row is inflated on every call and convertView is not reused. The text comes from
         * the cities list held by this adapter.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.city_list_item, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.tv_city);
            String currentCity = cities.get(position);
            textView.setText(currentCity);

            return rowView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        String selectedCity = displayedCities.get(arg2);
        AppLogger.logDebug("consumerApp", "_____________" + selectedCity);
        // The comparison ignores case, so "pune" against "Pune" does not raise the flag. The flag
        // is only ever set to true here.
        if (!currentCity.equalsIgnoreCase(selectedCity))
        {
            prefsEditor.putBoolean("SwitchCity", true);
            prefsEditor.commit();
        }
        prefsEditor.putString("CITY", displayedCities.get(arg2));
        // Favourites belong to the previous city, so both favourite strings are emptied on every
        // selection.
        prefsEditor.putString("city_favourite", "");
        prefsEditor.putString("customer_favourite", "");
        prefsEditor.commit();
        // finish() only schedules closing, so the analytics event below is still recorded.
        finishWithSelection(true);

        AppUtils.clearAnalyticsPreferences(SelectCityActivity.this);
        prefsEditor.putString("category", "City");
        prefsEditor.putString("action", "City Selected");
        prefsEditor.putString("label", selectedCity);
        prefsEditor.putString("screen_name", "City Selection");
        prefsEditor.commit();
        HashMap<String, String> map_local = analytics.getLocalyticsAttributes();
        map_local.clear();
        map_local.put("selection", selectedCity);
        analytics.setLocalyticsAttributes(map_local);
        analytics.trackAppEvents(SelectCityActivity.this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    public void onCancel(DialogInterface dialog)
    {

    }

    /**
     * super is never called, so back does not close the screen while location is off; a toast asks
     * the user to pick a city instead.
     */
    @Override
    public void onBackPressed()
    {
        if (android.os.Build.VERSION.SDK_INT < 19)
        {
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isNetworkEnabled)
            {
                finishWithSelection(false);
            }
            else
            {
                Toast.makeText(SelectCityActivity.this, "Your location services are off, please select city",
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            int loc;
            loc = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);

            if (loc == Settings.Secure.LOCATION_MODE_OFF)
            {
                Toast.makeText(SelectCityActivity.this, "Your location services are off, please select city",
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                finishWithSelection(false);
            }

        }
    }

    /**
     * Both ways out return RESULT_OK. The boolean extra tells the caller whether a city was tapped
     * (true) or the screen was left with location on (false).
     */
    private void finishWithSelection(boolean isSelectedCity)
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isSelectedCity", isSelectedCity);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }
}
