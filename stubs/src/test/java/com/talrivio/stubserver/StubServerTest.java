package com.talrivio.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's own rules: checksum and session refusals, nearest-cab order, fares, featured places, geocoding from the gazetteer. */
public class StubServerTest {

    private StubServer server;
    private int status;

    @Before
    public void setUp() throws IOException {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongChecksumIsRefusedWithoutLogout() throws Exception {
        String query = "latitude=19.105&longitude=74.705&city=Nandipur&appVersion=1.0&appVersionCode=1&user_hash=&version=v2";
        JsonObject refused = get("/getNearestDriversForApp/?" + query, "0123456789abcdef0123456789abcdef01234567");
        assertEquals(403, status);
        assertEquals("error", refused.get("status").getAsString());
        assertFalse(refused.get("logout").getAsBoolean());

        get("/getNearestDriversForApp/?" + query, null);
        assertEquals(403, status);

        assertEquals("success", get("/getNearestDriversForApp/?" + query, checksum(query)).get("status").getAsString());
    }

    @Test
    public void unknownSessionIsLoggedOut() throws Exception {
        String query = "appVersion=1.0&appVersionCode=1&user_hash=no-such-session&version=v2";
        JsonObject answer = get("/api/consumer-app/config/?" + query, checksum(query));
        assertEquals(401, status);
        assertTrue(answer.get("logout").getAsBoolean());
    }

    @Test
    public void nearestCabsComeNearestFirstForTheCityOfThePoint() throws Exception {
        String query = "longitude=74.705&latitude=19.105&city=Nandipur&density=480&source=android"
                + "&appVersion=1.0&appVersionCode=1&user_hash=&version=v2";
        JsonObject data = get("/getNearestDriversForApp/?" + query, checksum(query)).getAsJsonObject("response_data");
        JsonArray carTypes = data.getAsJsonArray("carTypes");
        assertEquals(3, carTypes.size());
        assertTrue(carTypes.get(0).getAsJsonObject().get("isDefault").getAsBoolean());
        JsonArray cabs = data.getAsJsonArray("data");
        assertTrue(cabs.size() >= 3);
        double lastDistance = 0;
        int lastDuration = 0;
        for (JsonElement cab : cabs) {
            double distance = cab.getAsJsonObject().get("distance").getAsDouble();
            int duration = cab.getAsJsonObject().get("duration").getAsInt();
            assertTrue(distance >= lastDistance && duration >= lastDuration && duration >= 1);
            lastDistance = distance;
            lastDuration = duration;
        }

        String outside = "longitude=70.0&latitude=10.0&city=Nandipur&density=480&source=android"
                + "&appVersion=1.0&appVersionCode=1&user_hash=&version=v2";
        JsonObject nowhere = get("/getNearestDriversForApp/?" + outside, checksum(outside));
        assertEquals(0, nowhere.getAsJsonObject("response_data").getAsJsonArray("carTypes").size());
        assertFalse(nowhere.get("message").getAsString().isEmpty());
    }

    @Test
    public void faresAreThoseOfTheCitysCarTypesAndAnUnknownCityIsRefused() throws Exception {
        String query = "trip_type=pn&booking_type=p2p&pickup_time=17:00&pickup_date=16/12/2026&pickup_latitude=19.104700"
                + "&pickup_longitude=74.705500&city=Nandipur&source=app&appVersion=1.0&appVersionCode=1&user_hash=&version=v2";
        JsonArray fares = get("/api/consumer-app/fares-new/v3/?" + query, checksum(query))
                .getAsJsonObject("response_data").getAsJsonArray("perKmfares");
        assertEquals(3, fares.size());
        JsonObject hatchback = fares.get(0).getAsJsonObject();
        assertEquals("hatchback", hatchback.get("car_model").getAsString());
        assertTrue(hatchback.getAsJsonPrimitive("base_fare").isString());
        assertEquals("49", hatchback.get("base_fare").getAsString());

        String night = query.replace("17:00", "23:00");
        assertEquals("61", get("/api/consumer-app/fares-new/v3/?" + night, checksum(night)).getAsJsonObject("response_data")
                .getAsJsonArray("perKmfares").get(0).getAsJsonObject().get("base_fare").getAsString());

        String airport = query.replace("booking_type=p2p", "booking_type=at");
        assertEquals(2, get("/api/consumer-app/fares-new/v3/?" + airport, checksum(airport))
                .getAsJsonObject("response_data").getAsJsonArray("perKmfares").size());

        String unknown = query.replace("Nandipur", "Atlantis");
        assertEquals("error", get("/api/consumer-app/fares-new/v3/?" + unknown, checksum(unknown)).get("status").getAsString());
        assertEquals(400, status);
    }

    @Test
    public void featuredPlacesComeNearestFirstAndOnlyASignedInUserHasFavourites() throws Exception {
        String guest = "latitude=19.046&longitude=74.736&city=Nandipur&appVersion=1.0&appVersionCode=1&user_hash=&version=v2";
        JsonObject data = get("/api/consumer-app/featured-list-new/?" + guest, checksum(guest)).getAsJsonObject("response_data");
        assertEquals(0, data.getAsJsonArray("customer_favs").size());
        JsonArray popular = data.getAsJsonArray("city_favs");
        assertEquals(16, popular.size());
        assertEquals("Ganesh Colony Post Office", popular.get(0).getAsJsonArray().get(1).getAsString());
        assertEquals("Nandipur Airport", popular.get(15).getAsJsonArray().get(1).getAsString());

        String user = guest.replace("user_hash=", "user_hash=5f1c2a9e7d3b4c60a8e2f1d7c9b3a4e6");
        assertEquals(2, get("/api/consumer-app/featured-list-new/?" + user, checksum(user))
                .getAsJsonObject("response_data").getAsJsonArray("customer_favs").size());
    }

    @Test
    public void geocodesAKnownPlaceAndNotAnUnknownOne() throws Exception {
        JsonObject known = get("/maps/api/geocode/json?address=" + URLEncoder.encode("Clock Tower,Kesarganj", "UTF-8") + "&sensor=true", null);
        assertEquals("OK", known.get("status").getAsString());
        JsonObject location = known.getAsJsonArray("results").get(0).getAsJsonObject()
                .getAsJsonObject("geometry").getAsJsonObject("location");
        assertEquals(25.397, location.get("lat").getAsDouble(), 1e-9);
        assertEquals(78.583, location.get("lng").getAsDouble(), 1e-9);

        JsonObject unknown = get("/maps/api/geocode/json?address=" + URLEncoder.encode("Atlantis Road,Nowhere", "UTF-8") + "&sensor=true", null);
        assertEquals("ZERO_RESULTS", unknown.get("status").getAsString());
        assertEquals(0, unknown.getAsJsonArray("results").size());
    }

    private JsonObject get(String pathAndQuery, String checksum) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + pathAndQuery).openConnection();
        if (checksum != null) {
            connection.setRequestProperty("checksum", checksum);
        }
        status = connection.getResponseCode();
        try (InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(body.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The app's header: SHA-1 hex of the values concatenated in key order. */
    private static String checksum(String query) throws Exception {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (String part : query.split("&")) {
            sorted.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", sorted.values()).getBytes(StandardCharsets.ISO_8859_1))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
