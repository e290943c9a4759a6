// Stand-in server: the app's own server calls served so far (start-up config, nearest cabs, fares, featured places), from the state.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ConsumerApi {

    /** Cabs farther than this from the pickup are not offered, and at most CABS_PER_TYPE of each car type. */
    static final double CAB_RADIUS_KM = 6;
    private static final int CABS_PER_TYPE = 5;
    /** Pickups from NIGHT_FROM o'clock to before NIGHT_TO pay the car type's night_percent more. */
    static final int NIGHT_FROM = 22;
    static final int NIGHT_TO = 6;

    private final State state;

    ConsumerApi(State state) {
        this.state = state;
    }

    /**
     * GET /api/consumer-app/config/: the settings the app reads and nothing in it writes (texts, flags, timers as
     * config.json types them; POLYGON, CENTER, AIRPORTS from the cities; the surge and feedback URLs on this server;
     * driver_score, the signed-in user's latest finished trip not rated yet, for the rating form).
     */
    void config(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        JsonObject data = state.config.deepCopy();
        JsonArray polygons = new JsonArray();
        JsonObject centers = new JsonObject();
        JsonObject airports = new JsonObject();
        for (State.City city : state.cities) {
            JsonArray corners = new JsonArray();
            for (double[] corner : city.polygon) {
                corners.add(point(corner[0], corner[1]));
            }
            JsonObject polygon = new JsonObject();
            polygon.addProperty("city", city.name);
            polygon.add("polygon", corners);
            polygons.add(polygon);
            centers.addProperty(city.name, city.center[0] + "," + city.center[1]);
            JsonArray cityAirports = new JsonArray();
            for (State.Airport airport : city.airports) {
                JsonObject entry = point(airport.latitude, airport.longitude);
                entry.addProperty("radius", airport.radius);
                entry.addProperty("isAirportInsideCity", airport.isAirportInsideCity);
                cityAirports.add(entry);
            }
            airports.add(city.name, cityAirports);
        }
        data.add("POLYGON", polygons);
        data.add("CENTER", centers);
        data.add("AIRPORTS", airports);
        data.addProperty("SURGE_URL_VALUE", call.baseUrl() + "/api/consumer-app/surge-factor/");
        data.addProperty("FEEDBACK_URL", call.baseUrl());
        JsonObject driverScore = new TripsApi(state).driverScore(call.param("user_hash"));
        if (driverScore != null) {
            data.add("driver_score", driverScore);
        }
        Boolean forceUpdate = state.forceUpdate;
        if (forceUpdate != null) {
            data.addProperty("FORCE_APP_VERSION_UPDATE", forceUpdate);
            data.addProperty("SHOW_UPDATE_DIALOG", true);
        }
        call.send(200, Call.success(data));
    }

    /**
     * GET /getNearestDriversForApp/?latitude=&longitude=: the car types of the city the point lies in, and its
     * nearest cabs of each type, all nearest first (the app takes each type's first cab for its ETA).
     */
    void nearestDrivers(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        final double lat;
        final double lng;
        try {
            lat = Double.parseDouble(call.param("latitude"));
            lng = Double.parseDouble(call.param("longitude"));
        } catch (RuntimeException e) {
            call.send(200, Call.error("latitude and longitude are required", "Pickup point missing"));
            return;
        }
        JsonArray carTypes = new JsonArray();
        List<State.Cab> near = new ArrayList<State.Cab>();
        Comparator<State.Cab> nearestFirst = Comparator.comparingDouble(cab -> State.distanceKm(lat, lng, cab.latitude, cab.longitude));
        State.City city = state.cityAt(lat, lng);
        if (city != null) {
            for (String type : city.carTypes) {
                JsonObject vehicle = state.carTypes.get(type).deepCopy();
                vehicle.remove("fares");
                vehicle.addProperty("isDefault", type.equals(city.carTypes.get(0)));
                carTypes.add(vehicle);
                List<State.Cab> ofType = new ArrayList<State.Cab>();
                for (State.Cab cab : state.cabs) {
                    if (cab.city.equals(city.name) && cab.carType.equals(type)
                            && State.distanceKm(lat, lng, cab.latitude, cab.longitude) <= CAB_RADIUS_KM) {
                        ofType.add(cab);
                    }
                }
                ofType.sort(nearestFirst);
                near.addAll(ofType.subList(0, Math.min(CABS_PER_TYPE, ofType.size())));
            }
        }
        near.sort(nearestFirst);
        JsonArray drivers = new JsonArray();
        for (State.Cab cab : near) {
            double km = State.roadKm(cab.latitude, cab.longitude, lat, lng);
            JsonObject driver = point(cab.latitude, cab.longitude);
            driver.addProperty("carType", cab.carType);
            driver.addProperty("distance", Math.round(km * 100) / 100.0);
            driver.addProperty("duration", Math.max(1, (int) Math.ceil(State.travelSeconds(km) / 60.0)));
            drivers.add(driver);
        }
        JsonObject data = new JsonObject();
        data.add("data", drivers);
        data.add("carTypes", carTypes);
        JsonObject answer = Call.success(data);
        answer.addProperty("message", city == null ? state.config.get("NO_SERVICE_AREA_MSG").getAsString()
                : near.isEmpty() ? state.config.get("NO_CABS_FOUND").getAsString() : "");
        call.send(200, answer);
    }

    /**
     * GET /api/consumer-app/fares-new/v3/?trip_type=&booking_type=p2p|at&pickup_time=HH:mm&pickup_latitude=&pickup_longitude=&city=:
     * the per-km fares of the city's car types ("at": those that go to the airport, at their "at-km" rates), every value a
     * string as the app's model holds it; the app finds a vehicle's fare by car_model = its carType. A city the server
     * doesn't know, a point outside it or a bad booking type or time is refused with 400 (the app's fare listeners read
     * response_data on any 200).
     */
    void fares(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        State.City city = state.city(call.param("city"));
        String bookingType = call.param("booking_type");
        String table = "p2p".equals(bookingType) ? "p2p" : "at".equals(bookingType) ? "at-km" : null;
        int hour;
        try {
            hour = Integer.parseInt(call.param("pickup_time").split(":")[0]);
            if (city == null || city != state.cityAt(Double.parseDouble(call.param("pickup_latitude")),
                    Double.parseDouble(call.param("pickup_longitude")))) {
                call.send(400, Call.error("city", state.config.get("NO_SERVICE_AREA_MSG").getAsString()));
                return;
            }
        } catch (RuntimeException e) {
            call.send(400, Call.error("pickup_time, pickup_latitude and pickup_longitude are required", "Pickup missing"));
            return;
        }
        if (table == null) {
            call.send(400, Call.error("booking_type", "Unknown booking type: " + bookingType));
            return;
        }
        JsonArray perKmFares = new JsonArray();
        for (String type : city.carTypes) {
            JsonObject carType = state.carTypes.get(type);
            if (table.equals("at-km") && !carType.get("enableAirport").getAsBoolean()) {
                continue;
            }
            JsonObject fares = carType.getAsJsonObject("fares");
            JsonObject rates = fares.getAsJsonObject(table);
            int nightPercent = hour >= NIGHT_FROM || hour < NIGHT_TO ? fares.get("night_percent").getAsInt() : 0;
            JsonObject fare = new JsonObject();
            fare.addProperty("car_model", type);
            fare.addProperty("car_type", carType.get("carName").getAsString());
            fare.addProperty("base_fare", amount(rates, "base_fare", nightPercent));
            fare.addProperty("base_km", rates.get("base_km").getAsString());
            fare.addProperty("extra_km_fare", amount(rates, "extra_km_fare", nightPercent));
            fare.addProperty("minimum_fare", rates.has("minimum_fare") ? amount(rates, "minimum_fare", nightPercent) : "0");
            fare.addProperty("minimum_fare_flag", rates.has("minimum_fare") ? "1" : "0");
            fare.addProperty("night_charges", String.valueOf(nightPercent));
            fare.addProperty("trip_time_pulse_rate", rates.has("trip_time_pulse_rate") ? rates.get("trip_time_pulse_rate").getAsString() : "0");
            fare.addProperty("surcharge", rates.has("surcharge") ? rates.get("surcharge").getAsString() : "0");
            perKmFares.add(fare);
        }
        JsonObject data = new JsonObject();
        data.add("perKmfares", perKmFares);
        call.send(200, Call.success(data));
    }

    /**
     * GET /api/consumer-app/featured-list-new/?latitude=&longitude=&city=: the signed-in user's favourites
     * (customer_favs, every key present; a guest has none) and the named city's places as rows
     * [city, name, latitude, longitude, iconType], nearest to the point first (city_favs).
     */
    void featuredList(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        List<State.Spot> places = cityPlaces(call);
        if (places == null) {
            return;
        }
        JsonArray cityFavs = new JsonArray();
        for (State.Spot place : places) {
            JsonArray row = new JsonArray();
            row.add(place.city.name);
            row.add(place.name);
            row.add(place.lat);
            row.add(place.lng);
            // The app's list shows the train icon for "railway" and the airport icon for "airport".
            row.add(place.type.equals("train_station") ? "railway" : place.type);
            cityFavs.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("customer_favs", favourites(call));
        data.add("city_favs", cityFavs);
        call.send(200, Call.success(data));
    }

    /**
     * GET /featured-list/search/?latitude=&longitude=&city=&search_param=: the user's favourites in the city whose
     * title or locality holds the text (type "customer_favorite", with favorite_id, landmark and address), then the
     * city's places whose name or locality holds it, nearest to the point first; response_data.message "Success".
     */
    void featuredSearch(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        List<State.Spot> places = cityPlaces(call);
        if (places == null) {
            return;
        }
        String text = String.valueOf(call.param("search_param")).trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : favourites(call)) {
            JsonObject favourite = element.getAsJsonObject();
            if (favourite.get("city").getAsString().equalsIgnoreCase(call.param("city"))
                    && (holds(favourite.get("title").getAsString(), text) || holds(favourite.get("locality").getAsString(), text))) {
                JsonObject result = favourite.deepCopy();
                result.add("name", result.remove("title"));
                result.addProperty("type", "customer_favorite");
                found.add(result);
            }
        }
        for (State.Spot place : places) {
            if (holds(place.name, text) || holds(place.locality, text)) {
                JsonObject result = point(place.lat, place.lng);
                result.addProperty("city", place.city.name);
                result.addProperty("name", place.name);
                result.addProperty("locality", place.locality);
                result.addProperty("type", place.type);
                found.add(result);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("message", "Success");
        data.add("response", found);
        call.send(200, Call.success(data));
    }

    /** The places of the named city (none for a city the server doesn't know), nearest to the point first; null once refused. */
    private List<State.Spot> cityPlaces(Call call) throws IOException {
        final double lat;
        final double lng;
        try {
            lat = Double.parseDouble(call.param("latitude"));
            lng = Double.parseDouble(call.param("longitude"));
        } catch (RuntimeException e) {
            call.send(400, Call.error("latitude and longitude are required", "Location missing"));
            return null;
        }
        State.City city = state.city(call.param("city"));
        List<State.Spot> places = new ArrayList<State.Spot>();
        for (State.Spot spot : state.spots) {
            if (spot.level == State.Spot.PLACE && spot.city == city) {
                places.add(spot);
            }
        }
        places.sort(Comparator.comparingDouble(spot -> State.distanceKm(lat, lng, spot.lat, spot.lng)));
        return places;
    }

    /** The signed-in user's saved places, as users.json keeps them; none for a guest. */
    private JsonArray favourites(Call call) {
        String userHash = call.param("user_hash");
        JsonObject user = userHash == null || userHash.isEmpty() ? null : state.user(userHash);
        return user != null && user.has("favourites") ? user.getAsJsonArray("favourites").deepCopy() : new JsonArray();
    }

    private static boolean holds(String name, String text) {
        return name.toLowerCase(Locale.ROOT).contains(text);
    }

    /** A rate of the table with the night percent added, in whole rupees. */
    static String amount(JsonObject rates, String name, int nightPercent) {
        return String.valueOf(Math.round(rates.get(name).getAsDouble() * (100 + nightPercent) / 100));
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject point = new JsonObject();
        point.addProperty("latitude", lat);
        point.addProperty("longitude", lng);
        return point;
    }
}
