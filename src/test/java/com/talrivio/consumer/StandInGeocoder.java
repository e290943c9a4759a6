/*
 * Replaces Geocoder.getFromLocation under Robolectric. It sends one request to the geocode
 * endpoint at AppConfig.mapsApiUrl and turns up to maxResults of the results into Address objects,
 * each with only its locality set.
 */
package com.talrivio.consumer;

import android.location.Address;
import android.location.Geocoder;

import com.talrivio.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The device's geocoder under Robolectric (named in robolectric.properties): it answers from the
 * geocode API at AppConfig.mapsApiUrl, as a phone's asks Google's; with no server it fails as offline.
 */
@Implements(Geocoder.class)
public class StandInGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> addresses = new ArrayList<Address>();
        // A connection failure throws IOException out of the method, and bad JSON is rethrown as
        // IOException, so callers see both as a geocoder failure.
        try (Scanner in = new Scanner(new URL(AppConfig.mapsApiUrl + "/maps/api/geocode/json?latlng="
                + latitude + "," + longitude).openStream(), "UTF-8")) {
            // The \A delimiter makes the scanner return the whole response body as a single token.
            JSONArray results = new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("results");
            // At most maxResults addresses are built. For example, 3 results with maxResults 1
            // give one address, and no results give an empty list.
            for (int r = 0; r < Math.min(maxResults, results.length()); r++) {
                JSONArray parts = results.getJSONObject(r).getJSONArray("address_components");
                Address address = new Address(Locale.ROOT);
                for (int i = 0; i < parts.length(); i++) {
                    // A component counts as the locality when its types array, as JSON text,
                    // contains the quoted word. If several match, the last one wins.
                    if (parts.getJSONObject(i).getJSONArray("types").toString().contains("\"locality\"")) {
                        address.setLocality(parts.getJSONObject(i).getString("long_name"));
                    }
                }
                addresses.add(address);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return addresses;
    }
}
