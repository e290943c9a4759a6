// Stand-in server: its state in memory (cities, car types, gazetteer, cabs, sessions, settings, and what the attribution
// and tracking, partner-account, push fence and payment gateway stand-ins keep), seeded from resources/stubserver/*.json.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class State {

    /** Road length over straight-line length, and the average city speed, for distances and times. */
    static final double ROAD_FACTOR = 1.3;
    static final double CITY_SPEED_KMH = 24;

    static final class Airport {
        double latitude;
        double longitude;
        int radius;
        int isAirportInsideCity;
    }

    static final class City {
        String name;
        String state;
        String country;
        String countryCode;
        double[] center;
        List<double[]> polygon;
        List<Airport> airports;
        List<String> carTypes;
    }

    static final class Cab {
        String id;
        String city;
        String carType;
        double latitude;
        double longitude;
    }

    // Booking: the bookings made through book-now and book-for-later (BookingApi), the coupons and demand (surge)
    // factors of the seed data and the surge reports (PricingApi).

    /** One booking; the trips calls read and change it. */
    static final class Booking {
        static final String PENDING = "pending";
        static final String ASSIGNED = "assigned";
        String id;
        /** The signed-in user's session, or null for a guest (whose phone deviceId names). */
        String userHash;
        String deviceId;
        /** PENDING: booked for later, no cab yet; ASSIGNED: the cab cabId is on its way. */
        String status;
        String city;
        /** The car type's key in car_types.json, e.g. "sedan". */
        String carType;
        /** "p2p" or "at-km", and the airport direction the app sends with it. */
        String bookingType;
        String direction;
        String customerName;
        String customerEmail;
        String pickupArea;
        String pickupAddress;
        String landmark;
        double pickupLatitude;
        double pickupLongitude;
        /** When it was booked and the pickup time (epoch ms). */
        long bookedAt;
        long pickupAt;
        /** The fare the app showed, as it sends it back: base_fare, base_km, extra_km_fare, min_fare, surcharge, fare_type. */
        JsonObject fare;
        /** The demand factor the user accepted; 1 without one. */
        double surgeFactor = 1;
        String couponCode;
        String cabId;
        /** The cab's minutes to the pickup when it was assigned. */
        int etaMinutes;
        // Trips (TripsApi): DONE, a finished trip; CANCELLED, with the reason given. The drop, when one is named; a
        // finished trip's rating (0: not rated yet), its reason ids ("1,4") and comment.
        static final String DONE = "done";
        static final String CANCELLED = "cancelled";
        String dropArea;
        String dropAddress;
        double dropLatitude;
        double dropLongitude;
        String cancellationReason;
        int rating;
        String ratingReasons;
        String ratingComment;
    }

    /** A coupon of coupons.json: the cities and car types it holds for, and its discount (flat, or a percent up to a limit). */
    static final class Coupon {
        String code;
        List<String> cities;
        List<String> carTypes;
        int flatOff;
        int percentOff;
        int maxOff;
    }

    final List<Booking> bookings = new ArrayList<Booking>();
    final List<Coupon> coupons = read("coupons.json", new TypeToken<List<Coupon>>() { });
    /** Demand factor by city and car type (surge.json); 1 where none is named. */
    final Map<String, Map<String, Double>> surge = read("surge.json", new TypeToken<Map<String, Map<String, Double>>>() { });
    /** What the surge-info and surge event calls reported, in order. */
    final List<JsonObject> surgeReports = new ArrayList<JsonObject>();

    // Trips (TripsApi): each cab's driver (drivers.json, by cab id), the receipts mailed, the short tracking links (by code).
    final Map<String, JsonObject> drivers = read("drivers.json", new TypeToken<Map<String, JsonObject>>() { });
    final List<JsonObject> mails = new ArrayList<JsonObject>();
    final Map<String, String> shortLinks = new HashMap<String, String>();

    /** A named point of the gazetteer: a place, a locality (the centre of its places) or a city (its centre). */
    static final class Spot {
        static final int PLACE = 0, LOCALITY = 1, CITY = 2;
        final int level;
        final String name;
        final String locality;
        final City city;
        final String type;
        final double lat;
        final double lng;

        Spot(int level, String name, String locality, City city, String type, double lat, double lng) {
            this.level = level;
            this.name = name;
            this.locality = locality;
            this.city = city;
            this.type = type;
            this.lat = lat;
            this.lng = lng;
        }

        String formattedAddress() {
            return level == PLACE ? name + ", " + locality + ", " + city.name
                    : level == LOCALITY ? name + ", " + city.name : name + ", " + city.state;
        }

        String placeId() {
            return "gz-" + formattedAddress().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        }
    }

    private static final class PlaceRow {
        String name;
        String locality;
        String type;
        double lat;
        double lng;
    }

    final List<City> cities;
    final Map<String, JsonObject> carTypes = new LinkedHashMap<String, JsonObject>();
    final List<Spot> spots = new ArrayList<Spot>();
    final List<Cab> cabs;
    final JsonObject config;
    private final Map<String, JsonObject> sessions = new LinkedHashMap<String, JsonObject>();
    /** FORCE_APP_VERSION_UPDATE in the start-up config; null leaves it out. */
    volatile Boolean forceUpdate;

    // Attribution, in-app tracking and push: the SDK settings per app, the push library's fences (by place name),
    // each attribution call received (its fields, by path), installs per device, tracking sessions per install
    // (af_guid), device tokens per user_hash and device.
    final JsonObject attributionSettings = read("attribution.json", new TypeToken<JsonObject>() { });
    final JsonArray fences = read("fences.json", new TypeToken<JsonArray>() { });
    final Map<String, List<Map<String, String>>> received = new LinkedHashMap<String, List<Map<String, String>>>();
    final Map<String, JsonObject> installs = new LinkedHashMap<String, JsonObject>();
    final Map<String, String> trackingSessions = new LinkedHashMap<String, String>();
    final Map<String, Map<String, String>> deviceTokens = new LinkedHashMap<String, Map<String, String>>();

    // Accounts: the one-time codes and the SMS texts that carried them, by phone; the partner service's accounts
    // (password as the app sends it, kept opaque), its pending sign-ups and resets by verification id, reset tokens.
    private final Map<String, String> otps = new HashMap<String, String>();
    private final Map<String, String> smsTexts = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    final List<JsonObject> partners;
    final Map<Integer, JsonObject> partnerVerifications = new HashMap<Integer, JsonObject>();
    final Map<String, String> partnerResetTokens = new HashMap<String, String>();

    // Wallets (WalletApi): the seed's partner terms, wallet accounts, FAQ and banks; pending wallet links by their
    // state token; add-money orders by ORDER_ID; whether the payment gateway answers paid (only setPaid sets it).
    final JsonObject wallets = read("wallets.json", new TypeToken<JsonObject>() { });
    final Map<String, JsonObject> walletLinks = new HashMap<String, JsonObject>();
    final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    volatile boolean paid;

    // Safety (SafetyApi): each user's emergency contacts by user_id (seeded from contacts.json), the last contact id
    // given, and the SOS alerts sent (the trip, the action, the text and whom it went to).
    final Map<String, List<JsonObject>> contacts = read("contacts.json", new TypeToken<Map<String, List<JsonObject>>>() { });
    int lastContactId;
    final List<JsonObject> sosAlerts = new ArrayList<JsonObject>();

    State() throws IOException {
        cities = read("cities.json", new TypeToken<List<City>>() { });
        cabs = read("cabs.json", new TypeToken<List<Cab>>() { });
        config = read("config.json", new TypeToken<JsonObject>() { });
        partners = read("partners.json", new TypeToken<List<JsonObject>>() { });
        for (JsonElement carType : read("car_types.json", new TypeToken<JsonArray>() { })) {
            carTypes.put(carType.getAsJsonObject().get("carType").getAsString(), carType.getAsJsonObject());
        }
        for (JsonElement user : read("users.json", new TypeToken<JsonArray>() { })) {
            sessions.put(user.getAsJsonObject().get("user_hash").getAsString(), user.getAsJsonObject());
        }
        Map<String, List<PlaceRow>> places = read("places.json", new TypeToken<Map<String, List<PlaceRow>>>() { });
        for (City city : cities) {
            Map<String, double[]> localities = new LinkedHashMap<String, double[]>();
            for (PlaceRow row : places.get(city.name)) {
                spots.add(new Spot(Spot.PLACE, row.name, row.locality, city, row.type, row.lat, row.lng));
                double[] sum = localities.computeIfAbsent(row.locality, k -> new double[3]);
                sum[0] += row.lat;
                sum[1] += row.lng;
                sum[2]++;
            }
            for (Map.Entry<String, double[]> locality : localities.entrySet()) {
                double[] sum = locality.getValue();
                spots.add(new Spot(Spot.LOCALITY, locality.getKey(), locality.getKey(), city, "sublocality",
                        sum[0] / sum[2], sum[1] / sum[2]));
            }
            spots.add(new Spot(Spot.CITY, city.name, null, city, "locality", city.center[0], city.center[1]));
        }
    }

    static <T> T read(String file, TypeToken<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(State.class.getResourceAsStream("/stubserver/" + file), StandardCharsets.UTF_8)) {
            return Call.GSON.fromJson(reader, type.getType());
        }
    }

    JsonObject user(String userHash) {
        synchronized (sessions) {
            return sessions.get(userHash);
        }
    }

    /** The user whose mobile or email is the login id, or null. */
    JsonObject userByLogin(String login) {
        synchronized (sessions) {
            for (JsonObject user : sessions.values()) {
                if (user.get("mobile").getAsString().equals(login) || user.get("email").getAsString().equalsIgnoreCase(login)) {
                    return user;
                }
            }
            return null;
        }
    }

    /** The user whose referral code this is (any case), or null. */
    JsonObject userByReferralCode(String code) {
        synchronized (sessions) {
            for (JsonObject user : sessions.values()) {
                if (user.has("referral_code") && user.get("referral_code").getAsString().equalsIgnoreCase(code)) {
                    return user;
                }
            }
            return null;
        }
    }

    /** The user with this user_id, or null. */
    JsonObject userById(int userId) {
        synchronized (sessions) {
            for (JsonObject user : sessions.values()) {
                if (user.get("user_id").getAsInt() == userId) {
                    return user;
                }
            }
            return null;
        }
    }

    /** The users who registered with the referral code of the user with this user_id, in the order they registered. */
    List<JsonObject> referredBy(int userId) {
        List<JsonObject> referred = new ArrayList<JsonObject>();
        synchronized (sessions) {
            for (JsonObject user : sessions.values()) {
                if (user.has("referred_by") && user.get("referred_by").getAsInt() == userId) {
                    referred.add(user);
                }
            }
        }
        return referred;
    }

    /** Adds a user with a new session (user_hash) and the next user_id. */
    JsonObject addUser(JsonObject user) {
        synchronized (sessions) {
            int lastId = 0;
            for (JsonObject other : sessions.values()) {
                lastId = Math.max(lastId, other.get("user_id").getAsInt());
            }
            user.addProperty("user_id", lastId + 1);
            user.addProperty("user_hash", newToken());
            sessions.put(user.get("user_hash").getAsString(), user);
            return user;
        }
    }

    /** A random 32-digit hex token (sessions, reset tokens). */
    String newToken() {
        return String.format("%032x", new BigInteger(128, random));
    }

    /** Sends a new code of the given length to the phone by SMS: the text is the format with the code in place of %s. */
    String sendOtp(String phone, int digits, String format) {
        String code = String.valueOf((int) Math.pow(10, digits - 1) + random.nextInt(9 * (int) Math.pow(10, digits - 1)));
        synchronized (otps) {
            otps.put(phone, code);
            smsTexts.put(phone, String.format(format, code));
        }
        return code;
    }

    /** Whether the code is the last one sent to the phone; a matching code is used up. */
    boolean useOtp(String phone, String code) {
        synchronized (otps) {
            return code != null && code.trim().equals(otps.get(phone)) && otps.remove(phone) != null;
        }
    }

    /** The partner account whose mobile, or email (any case), is the login id, or null. */
    JsonObject partner(String login) {
        synchronized (partners) {
            for (JsonObject partner : partners) {
                if (partner.get("mobile").getAsString().equals(login) || partner.get("email").getAsString().equalsIgnoreCase(login)) {
                    return partner;
                }
            }
            return null;
        }
    }

    /** The last code sent to the phone, or null. */
    String lastOtp(String phone) {
        synchronized (otps) {
            return otps.get(phone);
        }
    }

    /** The text of the last SMS sent to the phone, or null. */
    String lastSms(String phone) {
        synchronized (otps) {
            return smsTexts.get(phone);
        }
    }

    City city(String name) {
        for (City city : cities) {
            if (city.name.equalsIgnoreCase(name)) {
                return city;
            }
        }
        return null;
    }

    /** The city whose polygon holds the point, or whose airport radius does (an airport may lie outside the city). */
    City cityAt(double lat, double lng) {
        for (City city : cities) {
            if (contains(city.polygon, lat, lng)) {
                return city;
            }
            for (Airport airport : city.airports) {
                if (distanceKm(lat, lng, airport.latitude, airport.longitude) * 1000 <= airport.radius) {
                    return city;
                }
            }
        }
        return null;
    }

    /** The booking with this id, or null. */
    Booking booking(String id) {
        synchronized (bookings) {
            for (Booking booking : bookings) {
                if (booking.id.equals(id)) {
                    return booking;
                }
            }
            return null;
        }
    }

    /** The city's car type (its key) that the name names, by key or car name in any case; null if the city has none such. */
    String carTypeOf(City city, String name) {
        for (String type : city.carTypes) {
            if (type.equalsIgnoreCase(name) || carName(type).equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /** The car type's name as the app shows it (carName of car_types.json), by its key. */
    String carName(String carType) {
        return carTypes.get(carType).get("carName").getAsString();
    }

    /** Ray casting over the polygon's [lat, lng] corners. */
    static boolean contains(List<double[]> polygon, double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double[] a = polygon.get(i);
            double[] b = polygon.get(j);
            if ((a[0] > lat) != (b[0] > lat) && lng < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Great-circle (haversine) distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double roadKm(double lat1, double lng1, double lat2, double lng2) {
        return distanceKm(lat1, lng1, lat2, lng2) * ROAD_FACTOR;
    }

    static int travelSeconds(double roadKm) {
        return (int) Math.round(roadKm / CITY_SPEED_KMH * 3600);
    }

    /** The cab's minutes by road to the booking's pickup, rounded up. */
    static int minutesAway(Cab cab, Booking booking) {
        return (int) Math.ceil(travelSeconds(roadKm(cab.latitude, cab.longitude, booking.pickupLatitude,
                booking.pickupLongitude)) / 60.0);
    }
}
