// Stand-in server: the Google web APIs the app calls (geocode, place autocomplete/details/text search, distance matrix), from the gazetteer.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the Google geocoding, place autocomplete, text search, place details and distance matrix
 * calls from the spots and cities in State, and every reply carries a status field beside HTTP
 * 200. Address text is matched by geocode(String), coordinates by near, and free text by search.
 * distanceMatrix resolves each '|'-separated entry through geocode(String) or near, and gets each
 * leg from State.roadKm and travelSeconds.
 */
final class MapsApi {

    /** How far from a point a place still names it (reverse geocode). */
    private static final double NEAR_KM = 2.0;
    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    private final State state;

    MapsApi(State state) {
        this.state = state;
    }

    /** /maps/api/geocode/json: by address (address=) or by coordinates (latlng=). */
    void geocode(Call call) throws IOException {
        List<State.Spot> found;
        // The key parameter is never read, so a call with a missing or wrong API key is answered
        // normally here, where Google replies REQUEST_DENIED.
        Matcher latLng = call.param("latlng") != null ? LAT_LNG.matcher(call.param("latlng")) : null;
        if (latLng != null && latLng.matches()) {
            found = near(Double.parseDouble(latLng.group(1)), Double.parseDouble(latLng.group(2)));
        } else if (call.param("address") != null) {
            found = geocode(call.param("address"));
        } else {
            call.send(200, status("INVALID_REQUEST"));
            return;
        }
        JsonArray results = new JsonArray();
        for (State.Spot spot : found) {
            results.add(result(spot));
        }
        JsonObject answer = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        call.send(200, answer);
    }

    /** /maps/api/place/autocomplete/json: input=, optional location= and radius= (m), components=country:xx. */
    void autocomplete(Call call) throws IOException {
        if (call.param("input") == null) {
            call.send(200, status("INVALID_REQUEST"));
            return;
        }
        JsonArray predictions = new JsonArray();
        for (State.Spot spot : search(call, call.param("input"), 5)) {
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", spot.formattedAddress());
            prediction.addProperty("place_id", spot.placeId());
            // Each prediction carries only description, place_id and types, whereas Google's
            // predictions also carry fields such as structured_formatting, terms and
            // matched_substrings.
            prediction.add("types", types(spot));
            predictions.add(prediction);
        }
        JsonObject answer = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("predictions", predictions);
        call.send(200, answer);
    }

    /** /maps/api/place/textsearch/json: query=, optional location= and radius= (m). */
    void textSearch(Call call) throws IOException {
        if (call.param("query") == null) {
            call.send(200, status("INVALID_REQUEST"));
            return;
        }
        JsonArray results = new JsonArray();
        for (State.Spot spot : search(call, call.param("query"), 20)) {
            results.add(result(spot));
        }
        JsonObject answer = status(results.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        call.send(200, answer);
    }

    /** /maps/api/place/details/json: placeid= as autocomplete gave it. */
    void details(Call call) throws IOException {
        String placeId = call.param("placeid") != null ? call.param("placeid") : call.param("place_id");
        if (placeId == null) {
            call.send(200, status("INVALID_REQUEST"));
            return;
        }
        for (State.Spot spot : state.spots) {
            if (spot.placeId().equals(placeId)) {
                JsonObject answer = status("OK");
                answer.add("result", result(spot));
                call.send(200, answer);
                return;
            }
        }
        call.send(200, status("NOT_FOUND"));
    }

    /** /maps/api/distancematrix/json: origins= and destinations=, each "lat,lng" or an address, '|' between several. */
    void distanceMatrix(Call call) throws IOException {
        if (call.param("origins") == null || call.param("destinations") == null) {
            call.send(200, status("INVALID_REQUEST"));
            return;
        }
        List<double[]> origins = new ArrayList<double[]>();
        List<double[]> destinations = new ArrayList<double[]>();
        JsonArray originAddresses = resolve(call.param("origins"), origins);
        JsonArray destinationAddresses = resolve(call.param("destinations"), destinations);
        JsonArray rows = new JsonArray();
        for (double[] from : origins) {
            JsonArray elements = new JsonArray();
            for (double[] to : destinations) {
                JsonObject element = new JsonObject();
                if (from == null || to == null) {
                    element.addProperty("status", "NOT_FOUND");
                } else {
                    double km = State.roadKm(from[0], from[1], to[0], to[1]);
                    int seconds = State.travelSeconds(km);
                    element.add("distance", textValue(km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km),
                            (int) Math.round(km * 1000)));
                    element.add("duration", textValue(durationText(seconds), seconds));
                    element.addProperty("status", "OK");
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        JsonObject answer = status("OK");
        answer.add("origin_addresses", originAddresses);
        answer.add("destination_addresses", destinationAddresses);
        answer.add("rows", rows);
        call.send(200, answer);
    }

    /**
     * Address text to spots: a comma-separated part that names a place, locality or city, earlier parts first and
     * places before localities before cities; a spot in another city than one the text names is left out.
     */
    List<State.Spot> geocode(String address) {
        final List<String> parts = new ArrayList<String>();
        for (String part : address.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim().toLowerCase(Locale.ROOT));
            }
        }
        List<State.Spot> found = new ArrayList<State.Spot>();
        for (State.Spot spot : state.spots) {
            if (parts.contains(spot.name.toLowerCase(Locale.ROOT)) && namesNoOtherCity(parts, spot.city)) {
                found.add(spot);
            }
        }
        found.sort(Comparator.<State.Spot>comparingInt(spot -> parts.indexOf(spot.name.toLowerCase(Locale.ROOT)))
                .thenComparingInt(spot -> spot.level));
        return found;
    }

    private boolean namesNoOtherCity(List<String> parts, State.City city) {
        for (State.City other : state.cities) {
            if (other != city && parts.contains(other.name.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    /** Coordinates to spots: the places within NEAR_KM, nearest first (at most 3), then the city the point lies in. */
    List<State.Spot> near(final double lat, final double lng) {
        List<State.Spot> found = new ArrayList<State.Spot>();
        for (State.Spot spot : state.spots) {
            if (spot.level == State.Spot.PLACE && State.distanceKm(lat, lng, spot.lat, spot.lng) <= NEAR_KM) {
                found.add(spot);
            }
        }
        found.sort(Comparator.comparingDouble(spot -> State.distanceKm(lat, lng, spot.lat, spot.lng)));
        found = new ArrayList<State.Spot>(found.subList(0, Math.min(3, found.size())));
        State.City city = state.cityAt(lat, lng);
        for (State.Spot spot : state.spots) {
            if (spot.level == State.Spot.CITY && spot.city == city) {
                found.add(spot);
            }
        }
        return found;
    }

    /**
     * Spots whose words (name, locality, city, type) each word of the text begins, within radius= of location= when
     * given and nearest to it first; only those of the country that components= names, when it does.
     */
    private List<State.Spot> search(Call call, String text, int limit) {
        List<State.Spot> found = new ArrayList<State.Spot>();
        String components = call.param("components");
        List<String> words = words(text);
        Matcher location = call.param("location") != null ? LAT_LNG.matcher(call.param("location")) : null;
        final double[] from = location != null && location.matches()
                ? new double[] {Double.parseDouble(location.group(1)), Double.parseDouble(location.group(2))} : null;
        // Spots outside radius= of location= are dropped here, whereas Google's autocomplete and
        // text search only bias results toward that circle unless told to restrict to it
        // (strictbounds for autocomplete).
        double radiusKm = call.param("radius") != null ? Double.parseDouble(call.param("radius")) / 1000 : Double.MAX_VALUE;
        for (State.Spot spot : state.spots) {
            List<String> spotWords = words(spot.formattedAddress() + " " + spot.type);
            boolean all = !words.isEmpty();
            for (String word : words) {
                all &= spotWords.stream().anyMatch(w -> w.startsWith(word));
            }
            if (all && (components == null || components.equalsIgnoreCase("country:" + spot.city.countryCode))
                    && (from == null || State.distanceKm(from[0], from[1], spot.lat, spot.lng) <= radiusKm)) {
                found.add(spot);
            }
        }
        if (from != null) {
            found.sort(Comparator.comparingDouble(spot -> State.distanceKm(from[0], from[1], spot.lat, spot.lng)));
        }
        return found.subList(0, Math.min(limit, found.size()));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")));
        words.removeIf(String::isEmpty);
        return words;
    }

    /** Each entry to a point (null when unknown), and the list of their addresses. */
    private JsonArray resolve(String entries, List<double[]> points) {
        JsonArray addresses = new JsonArray();
        for (String entry : entries.split("\\|")) {
            Matcher latLng = LAT_LNG.matcher(entry);
            List<State.Spot> found;
            if (latLng.matches()) {
                double lat = Double.parseDouble(latLng.group(1));
                double lng = Double.parseDouble(latLng.group(2));
                points.add(new double[] {lat, lng});
                found = near(lat, lng);
                addresses.add(found.isEmpty() ? lat + "," + lng : found.get(0).formattedAddress());
            } else {
                found = geocode(entry);
                points.add(found.isEmpty() ? null : new double[] {found.get(0).lat, found.get(0).lng});
                addresses.add(found.isEmpty() ? "" : found.get(0).formattedAddress());
            }
        }
        return addresses;
    }

    private static JsonObject status(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject textValue(String text, int value) {
        JsonObject field = new JsonObject();
        field.addProperty("text", text);
        field.addProperty("value", value);
        return field;
    }

    private static String durationText(int seconds) {
        int minutes = Math.max(1, Math.round(seconds / 60f));
        String mins = minutes % 60 == 1 ? "1 min" : minutes % 60 + " mins";
        return minutes < 60 ? mins : minutes / 60 + (minutes < 120 ? " hour " : " hours ") + mins;
    }

    private JsonObject result(State.Spot spot) {
        JsonObject result = new JsonObject();
        JsonArray components = new JsonArray();
        if (spot.level == State.Spot.PLACE) {
            components.add(component(spot.name, "neighborhood"));
        }
        if (spot.level <= State.Spot.LOCALITY) {
            components.add(component(spot.locality, "sublocality"));
        }
        components.add(component(spot.city.name, "locality"));
        components.add(component(spot.city.state, "administrative_area_level_1"));
        components.add(component(spot.city.country, "country"));
        result.add("address_components", components);
        result.addProperty("formatted_address", spot.formattedAddress());
        JsonObject location = new JsonObject();
        location.addProperty("lat", spot.lat);
        location.addProperty("lng", spot.lng);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        result.addProperty("name", spot.name);
        result.addProperty("place_id", spot.placeId());
        result.add("types", types(spot));
        return result;
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }

    private static JsonArray types(State.Spot spot) {
        JsonArray types = new JsonArray();
        types.add(spot.type);
        types.add(spot.level == State.Spot.PLACE ? "establishment" : "political");
        return types;
    }
}
