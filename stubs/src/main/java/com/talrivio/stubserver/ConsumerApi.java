// Stand-in server: the app's own server calls served so far (start-up config, nearest cabs), from the state.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ConsumerApi {

    /** Cabs farther than this from the pickup are not offered, and at most CABS_PER_TYPE of each car type. */
    private static final double CAB_RADIUS_KM = 6;
    private static final int CABS_PER_TYPE = 5;

    private final State state;

    ConsumerApi(State state) {
        this.state = state;
    }

    /**
     * GET /api/consumer-app/config/: the settings the app reads and nothing in it writes (texts, flags, timers as
     * config.json types them; POLYGON, CENTER, AIRPORTS from the cities; the surge and feedback URLs on this server).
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

    private static JsonObject point(double lat, double lng) {
        JsonObject point = new JsonObject();
        point.addProperty("latitude", lat);
        point.addProperty("longitude", lng);
        return point;
    }
}
