// Stand-in server: push — the app's device-token call, and the push library's fence list around the user's city.
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class PushApi {

    private final State state;

    PushApi(State state) {
        this.state = state;
    }

    /**
     * POST /api/consumer-app/register-device-token/ (form deviceName, deviceOs, deviceVersion, deviceToken and the
     * session fields): keeps the token for the user (none for a guest) and the device, the newest one winning.
     */
    void registerDeviceToken(Call call) throws IOException {
        if (!call.admitted(state)) {
            return;
        }
        String token = call.param("deviceToken");
        if (token == null || token.isEmpty()) {
            call.send(400, Call.error("deviceToken is required", "The device could not be registered."));
            return;
        }
        String user = call.param("user_hash") != null ? call.param("user_hash") : "";
        String device = call.param("deviceName") + " " + call.param("deviceOs") + " " + call.param("deviceVersion");
        synchronized (state.deviceTokens) {
            state.deviceTokens.computeIfAbsent(user, k -> new LinkedHashMap<String, String>()).put(device, token);
        }
        JsonObject data = new JsonObject();
        data.addProperty("deviceToken", token);
        call.send(200, Call.success(data));
    }

    /**
     * GET /push/geofences/?lat=&lng=: the fences (fences.json, each at a place of the gazetteer) of the city the point
     * lies in, as the push library hands them to its geofence add-on: {"fencesInfo":[{geoId,lat,lng,distance,
     * transitionType,…}]}; none outside every city.
     */
    void geofences(Call call) throws IOException {
        State.City city;
        try {
            city = state.cityAt(Double.parseDouble(call.param("lat")), Double.parseDouble(call.param("lng")));
        } catch (NullPointerException | NumberFormatException e) {
            call.send(400, Call.error("lat and lng are required", "Location missing"));
            return;
        }
        JsonArray fences = new JsonArray();
        for (JsonElement entry : state.fences) {
            JsonObject fence = entry.getAsJsonObject();
            for (State.Spot spot : state.spots) {
                if (spot.level == State.Spot.PLACE && spot.city == city && spot.name.equals(fence.get("place").getAsString())) {
                    JsonObject info = new JsonObject();
                    info.addProperty("geoId", spot.placeId());
                    info.addProperty("lat", spot.lat);
                    info.addProperty("lng", spot.lng);
                    for (Map.Entry<String, JsonElement> field : fence.entrySet()) {
                        if (!field.getKey().equals("place")) {
                            info.add(field.getKey(), field.getValue());
                        }
                    }
                    fences.add(info);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("fencesInfo", fences);
        call.send(200, answer);
    }
}
