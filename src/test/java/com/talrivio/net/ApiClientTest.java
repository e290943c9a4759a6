/*
 * Runs ApiClient against a local HttpServer that records each request's raw query, body and
 * checksum header, and answers with the reply field. setUp stores a user hash and a logged-in flag
 * in the TFSCustomerApp preferences for the client to pick up. The tests decode the sent fields
 * and recompute the checksum from them to compare with the header. One test also checks that a
 * logout reply clears the hash and opens sign-up with the server's message.
 */
package com.talrivio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The session fields and checksum every API call carries, and the server-forced logout. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    private String reply = "{\"status\":\"success\"}";
    private String query, body, checksum;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app.getSharedPreferences("TFSCustomerApp", 0).edit()
                .putString("user_hash", "h42").putBoolean("loggedin", true).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        query = exchange.getRequestURI().getRawQuery();
        checksum = exchange.getRequestHeaders().getFirst("checksum");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) out.write(b);
        // ISO-8859-1 maps each byte to exactly one char, so the raw body survives intact for
        // fields to URL-decode.
        body = out.toString("ISO-8859-1");
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * Splits on & and then on the first = only, URL-decoding both sides. The TreeMap keeps keys
     * sorted, which expectedChecksum relies on.
     */
    private static Map<String, String> fields(String form) throws Exception {
        Map<String, String> map = new TreeMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    // SHA-1 of the values in key order, as hex
    private static String expectedChecksum(Map<String, String> sorted) throws Exception {
        // With only appVersion=1.0, appVersionCode=1, city=Pune, user_hash=h42 and version=v2, the
        // hashed text would be "1.01Puneh42v2". The values are joined in key order with no
        // separators.
        StringBuilder values = new StringBuilder();
        for (String v : sorted.values()) values.append(v);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(values.toString().getBytes("ISO-8859-1"))) {
            // %02x keeps leading zeros, so every byte becomes exactly two lower-case hex digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void aGetCarriesTheSessionQueryAndItsChecksum() throws Exception {
        // The URL already carries a query, so city must come back alongside the session fields the
        // client appends.
        String result = new ApiClient(app).get(base + "/api/consumer-app/fare-chart/?city=Pune", true, false, "", "");

        assertEquals(reply, result);
        Map<String, String> sent = fields(query);
        assertEquals("Pune", sent.get("city"));
        assertEquals("1.0", sent.get("appVersion"));
        assertEquals("1", sent.get("appVersionCode"));
        assertEquals("h42", sent.get("user_hash"));
        assertEquals("v2", sent.get("version"));
        // sent holds every decoded field, so the checksum must cover the caller's parameters and
        // the session fields together.
        assertEquals(expectedChecksum(sent), checksum);
    }

    @Test
    public void aFormPostCarriesTheSessionFieldsAndTheirChecksum() throws Exception {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("booking_id", "B7"));
        // postAnonymous still adds user_hash and version to the form body.
        new ApiClient(app).postAnonymous(base + "/api/consumer-app/cancel-booking/", form, false, "", "");

        Map<String, String> sent = fields(body);
        assertEquals("B7", sent.get("booking_id"));
        assertEquals("h42", sent.get("user_hash"));
        assertEquals("v2", sent.get("version"));
        assertEquals(expectedChecksum(sent), checksum);
    }

    @Test
    public void aLogoutFlagEndsTheSessionAndOpensSignUpWithTheMessage() {
        reply = "{\"logout\":true,\"message\":\"Signed in elsewhere\"}";

        // A reply carrying the logout flag makes get return null instead of the body.
        assertNull(new ApiClient(app).get(base + "/api/consumer-app/all-bookings/", false, false, "", ""));

        // The hash must become an empty string rather than be removed, since a removed key would
        // return the null default here.
        assertEquals("", app.getSharedPreferences("TFSCustomerApp", 0).getString("user_hash", null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.talrivio.consumer.signup.SignUpActivity", next.getComponent().getClassName());
        assertEquals("Signed in elsewhere", next.getStringExtra("message"));
    }
}
