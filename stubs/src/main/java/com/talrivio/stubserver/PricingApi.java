// Stand-in server: what a trip costs before it is booked: demand (surge) factors and their reports, coupons, the city's fare chart.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PricingApi {

    private final State state;

    PricingApi(State state) {
        this.state = state;
    }

    /**
     * POST at the config's SURGE_URL_VALUE (/api/consumer-app/surge-factor/) with city and car_category: the demand
     * factor of surge.json for them (1 where none is named), applicable when above 1; the fields at the top level, as
     * the app reads them.
     */
    void surgeFactor(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        double factor = 1;
        for (Map.Entry<String, Map<String, Double>> city : state.surge.entrySet()) {
            if (city.getKey().equalsIgnoreCase(call.param("city"))) {
                factor = city.getValue().getOrDefault(String.valueOf(call.param("car_category")).toLowerCase(Locale.ROOT), 1.0);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("demand_factor_value", factor);
        answer.addProperty("demand_factor_type", "multiplier");
        answer.addProperty("demand_factor_applicable", factor > 1);
        answer.addProperty("logout", false);
        call.send(200, answer);
    }

    /** POST /api/consumer-app/surge-info/?…&status=shown|accepted|cancelled|timed-out: the report is kept (state.surgeReports). */
    void surgeInfo(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        report(call, "surge-info", "status", "car_category", "city", "date_entered", "latitude", "longitude", "user_hash");
        JsonObject data = new JsonObject();
        data.addProperty("status", call.param("status"));
        call.send(200, Call.success(data));
    }

    /** POST SURGE_URL_VALUE + "event" (JSON, checksum in X-Checksum): the accepted factor is kept (state.surgeReports). */
    void surgeEvent(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        report(call, "event", "city", "car_category", "date_entered", "latitude", "longitude",
                "demand_factor_value", "demand_factor_type", "demand_factor_applicable");
        call.send(200, Call.success(new JsonObject()));
    }

    private void report(Call call, String kind, String... fields) {
        JsonObject report = new JsonObject();
        report.addProperty("report", kind);
        for (String field : fields) {
            report.addProperty(field, call.param(field));
        }
        synchronized (state.surgeReports) {
            state.surgeReports.add(report);
        }
    }

    /**
     * POST /api/apply-coupon/ (JSON: coupon_code, city, car_type, …): "valid" with the discount it gives, or "invalid"
     * with the reason, in desc as the app shows it; an empty code is an "error" whose desc.status_message says so.
     */
    void applyCoupon(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String code = String.valueOf(call.param("coupon_code")).trim();
        JsonObject answer = new JsonObject();
        if (code.isEmpty() || call.param("coupon_code") == null) {
            JsonObject desc = new JsonObject();
            desc.addProperty("status_message", "Please enter a coupon code");
            answer.addProperty("status", "error");
            answer.add("desc", desc);
        } else {
            State.City city = state.city(call.param("city"));
            State.Coupon coupon = coupon(state, code);
            String refusal = city == null ? state.config.get("NO_SERVICE_AREA_MSG").getAsString()
                    : couponRefusal(state, coupon, code, city, state.carTypeOf(city, call.param("car_type")));
            answer.addProperty("status", refusal == null ? "valid" : "invalid");
            answer.addProperty("desc", refusal != null ? refusal : coupon.flatOff > 0
                    ? "Coupon applied: Rs." + coupon.flatOff + " off your ride"
                    : "Coupon applied: " + coupon.percentOff + "% off your ride, up to Rs." + coupon.maxOff);
        }
        answer.addProperty("logout", false);
        call.send(200, answer);
    }

    /** The coupon of this code in any case, or null. */
    static State.Coupon coupon(State state, String code) {
        for (State.Coupon coupon : state.coupons) {
            if (coupon.code.equalsIgnoreCase(code.trim())) {
                return coupon;
            }
        }
        return null;
    }

    /** Why the coupon does not hold for the city and car type (a key of car_types.json, or null), or null when it does. */
    static String couponRefusal(State state, State.Coupon coupon, String code, State.City city, String carType) {
        if (coupon == null) {
            return code.trim().toUpperCase(Locale.ROOT) + " is not a valid coupon code";
        } else if (!coupon.cities.contains(city.name)) {
            return coupon.code + " cannot be used in " + city.name;
        } else if (carType == null || !coupon.carTypes.contains(carType)) {
            return coupon.code + " cannot be used for "
                    + (carType == null ? "this car type" : state.carName(carType));
        }
        return null;
    }

    /**
     * GET /api/consumer-app/fare-chart/?city=: the city's car types from their fare tables, by day and by night
     * (night_percent more from NIGHT_FROM to NIGHT_TO): per km in the city (p2p), fixed and per-km airport fares both
     * ways (only the car types that go to the airport) and the packages, each package's rows under its name.
     */
    void fareChart(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        State.City city = state.city(call.param("city"));
        if (city == null) {
            call.send(200, Call.error("city", state.config.get("NO_SERVICE_AREA_MSG").getAsString()));
            return;
        }
        List<String> packages = new ArrayList<String>();
        for (String type : city.carTypes) {
            for (JsonElement pack : fares(type).getAsJsonArray("packages")) {
                String name = pack.getAsJsonObject().get("name").getAsString();
                if (!packages.contains(name)) {
                    packages.add(name);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("packages", Call.GSON.toJsonTree(packages));
        data.add("day", chart(city, packages, false));
        data.add("night", chart(city, packages, true));
        call.send(200, Call.success(data));
    }

    private JsonObject chart(State.City city, List<String> packages, boolean night) {
        JsonObject chart = new JsonObject();
        chart.addProperty("timings", night ? hour(ConsumerApi.NIGHT_FROM) + " - " + hour(ConsumerApi.NIGHT_TO)
                : hour(ConsumerApi.NIGHT_TO) + " - " + hour(ConsumerApi.NIGHT_FROM));
        JsonArray p2p = new JsonArray();
        JsonArray fixed = new JsonArray();
        JsonArray airportKm = new JsonArray();
        StringBuilder waiting = new StringBuilder();
        for (String type : city.carTypes) {
            JsonObject fares = fares(type);
            int percent = night ? fares.get("night_percent").getAsInt() : 0;
            p2p.add(perKm(type, fares.getAsJsonObject("p2p"), percent));
            JsonObject rates = fares.getAsJsonObject("p2p");
            if (rates.has("trip_time_pulse_rate")) {
                waiting.append(waiting.length() == 0 ? "Trip time is charged at " : ", ")
                        .append("Rs.").append(rates.get("trip_time_pulse_rate").getAsString()).append("/min (")
                        .append(state.carName(type)).append(")");
            }
            if (state.carTypes.get(type).get("enableAirport").getAsBoolean()) {
                JsonObject flat = row(type);
                flat.addProperty("fare", ConsumerApi.amount(fares.getAsJsonObject("at"), "fare", percent));
                fixed.add(flat);
                airportKm.add(perKm(type, fares.getAsJsonObject("at-km"), percent));
            }
            for (JsonElement element : fares.getAsJsonArray("packages")) {
                JsonObject pack = element.getAsJsonObject();
                JsonObject packRow = row(type);
                packRow.addProperty("base_fare", ConsumerApi.amount(pack, "base_fare", percent));
                packRow.addProperty("extra_hour_fare", ConsumerApi.amount(pack, "extra_hour_fare", percent));
                packRow.addProperty("extra_km_fare", ConsumerApi.amount(pack, "extra_km_fare", percent));
                String name = pack.get("name").getAsString();
                if (!chart.has(name)) {
                    chart.add(name, new JsonArray());
                }
                chart.getAsJsonArray(name).add(packRow);
            }
        }
        for (String name : packages) {
            if (!chart.has(name)) {
                chart.add(name, new JsonArray());
            }
        }
        chart.addProperty("waiting_message", waiting.append(".").toString());
        chart.add("p2p", p2p);
        chart.add("at", fixed);
        chart.add("at-km", airportKm);
        chart.add("from_at_flat_fares", fixed.deepCopy());
        chart.add("from_at_km_fares", airportKm.deepCopy());
        return chart;
    }

    private JsonObject perKm(String type, JsonObject rates, int percent) {
        JsonObject row = row(type);
        row.addProperty("base_fare", ConsumerApi.amount(rates, "base_fare", percent));
        row.addProperty("base_km", rates.get("base_km").getAsString());
        row.addProperty("extra_km_fare", ConsumerApi.amount(rates, "extra_km_fare", percent));
        row.addProperty("minimum_fare", rates.has("minimum_fare") ? ConsumerApi.amount(rates, "minimum_fare", percent) : "0");
        row.addProperty("minimum_fare_flag", rates.has("minimum_fare") ? "1" : "0");
        return row;
    }

    private JsonObject row(String type) {
        JsonObject row = new JsonObject();
        row.addProperty("car_type", state.carName(type));
        return row;
    }

    private JsonObject fares(String type) {
        return state.carTypes.get(type).getAsJsonObject("fares");
    }

    private static String hour(int hour) {
        return String.format(Locale.ROOT, "%02d:00", hour);
    }
}
