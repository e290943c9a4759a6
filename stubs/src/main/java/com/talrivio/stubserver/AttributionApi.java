// Stand-in server: the attribution and in-app tracking service the app's SDK reports to on postback_url (reachability,
// settings, install postbacks, in-app events); it keeps each call it received for the tests to read.
package com.talrivio.stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class AttributionApi {

    private final State state;

    AttributionApi(State state) {
        this.state = state;
    }

    /** GET /: the reachability check the SDK makes before each postback. */
    void ping(Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        call.send(200, answer);
    }

    /** GET /postback/settings/?af_packagename=: the SDK settings of that app (attribution.json), every value a string. */
    void settings(Call call) throws IOException {
        record(call);
        JsonObject settings = state.attributionSettings.getAsJsonObject(String.valueOf(call.param("af_packagename")));
        if (settings == null) {
            call.send(404, Call.error("af_packagename", "Unknown app: " + call.param("af_packagename")));
            return;
        }
        call.send(200, settings);
    }

    /**
     * POST /postback/download/, /postback/update/, /postback/offline/ (?af_packagename=…, the download with the install
     * referrer's fields after it; JSON body of af_* device fields): the install the device (af_udid) is credited to.
     * The first download keeps its publisher (the referrer's Base64 af_publisher, else its utm_source, else "organic")
     * and the day; later postbacks of that device get the same answer, and a device with no download an empty one.
     */
    void postback(Call call) throws IOException {
        record(call);
        String device = call.param("af_udid") != null ? call.param("af_udid") : call.param("af_android_id");
        JsonObject install;
        synchronized (state.installs) {
            install = state.installs.get(device);
            if (install == null && call.path.equals("/postback/download")) {
                install = new JsonObject();
                install.addProperty("af_publisher", publisher(call));
                install.addProperty("af_installDate", LocalDate.now().toString());
                state.installs.put(device, install);
            }
        }
        call.send(200, install != null ? install : new JsonObject());
    }

    private static String publisher(Call call) {
        String encoded = call.param("af_publisher");
        if (encoded != null && !encoded.isEmpty()) {
            try {
                return new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return encoded;
            }
        }
        return call.param("utm_source") != null ? call.param("utm_source") : "organic";
    }

    /**
     * POST /inapp/track/, /inapp/push-open/, /inapp/push-receive/ (JSON body of af_* fields): takes the event and
     * answers the service's session for the install (af_guid): the one the event carries when the service gave it,
     * else a new one.
     */
    void inApp(Call call) throws IOException {
        record(call);
        String guid = call.param("af_guid");
        String sent = call.param("af_sessionid");
        String session;
        synchronized (state.trackingSessions) {
            session = state.trackingSessions.get(guid);
            if (session == null || !session.equals(sent)) {
                session = UUID.randomUUID().toString();
                state.trackingSessions.put(guid, session);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("af_sessionid", session);
        call.send(200, answer);
    }

    private void record(Call call) {
        synchronized (state.received) {
            state.received.computeIfAbsent(call.path, k -> new ArrayList<Map<String, String>>()).add(call.params());
        }
    }
}
