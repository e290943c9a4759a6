// Stand-in server: the signed-in user's saved places (featured-list add, edit and delete), kept in the user's "favourites".
package com.talrivio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;

/**
 * Adds, edits and deletes a signed-in user's saved places, which live as a "favourites" JSON array
 * on the user object from State. Each request first resolves the user through
 * AccountsApi.signedIn, and the refusals built here carry their text in error_desc.message. An add
 * gives each new place the highest existing favorite_id plus one, so ids start at 1 for each user.
 * Every change to the array runs while holding the user object's lock.
 */
final class FavouritesApi {

    private final State state;

    FavouritesApi(State state) {
        this.state = state;
    }

    /**
     * POST /api/consumer-app/featured-list/add/ {favs: a JSON list of {title, type, latitude, longitude, city, address,
     * locality_name, landmark}}: each becomes a saved place with the next favorite_id, in a city the server serves.
     */
    void add(Call call) throws IOException {
        JsonObject user = user(call);
        if (user == null) {
            return;
        }
        JsonArray added = new JsonArray();
        try {
            for (JsonElement element : JsonParser.parseString(call.param("favs")).getAsJsonArray()) {
                JsonObject fav = element.getAsJsonObject();
                State.City city = state.city(fav.get("city").getAsString());
                String title = fav.get("title").getAsString().trim();
                if (city == null || title.isEmpty()) {
                    call.send(200, refused(city == null ? "We do not serve this city yet." : "Please enter a name for the place."));
                    return;
                }
                JsonObject favourite = new JsonObject();
                favourite.addProperty("title", title);
                favourite.addProperty("type", fav.get("type").getAsString());
                favourite.addProperty("city", city.name);
                favourite.addProperty("locality", fav.get("locality_name").getAsString());
                favourite.addProperty("landmark", fav.get("landmark").getAsString());
                favourite.addProperty("address", fav.get("address").getAsString());
                favourite.addProperty("latitude", fav.get("latitude").getAsDouble());
                favourite.addProperty("longitude", fav.get("longitude").getAsDouble());
                added.add(favourite);
            }
        } catch (RuntimeException e) {
            call.send(200, refused("The place could not be read."));
            return;
        }
        synchronized (user) {
            if (!user.has("favourites")) {
                user.add("favourites", new JsonArray());
            }
            JsonArray favourites = user.getAsJsonArray("favourites");
            int lastId = 0;
            for (JsonElement favourite : favourites) {
                lastId = Math.max(lastId, favourite.getAsJsonObject().get("favorite_id").getAsInt());
            }
            for (JsonElement favourite : added) {
                favourite.getAsJsonObject().addProperty("favorite_id", ++lastId);
                favourites.add(favourite);
            }
        }
        call.send(200, Call.success(AccountsApi.text("Saved place added.")));
    }

    /**
     * POST /api/consumer-app/featured-list/edit/ {favorite_id, title, latitude, longitude, city, address, locality_name,
     * landmark}: the saved place with the new values (its type follows the title: home, office, hangout or others).
     */
    void edit(Call call) throws IOException {
        JsonObject user = user(call);
        if (user == null) {
            return;
        }
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(call.param("latitude"));
            longitude = Double.parseDouble(call.param("longitude"));
        } catch (RuntimeException e) {
            call.send(200, refused("The place has no location."));
            return;
        }
        String title = String.valueOf(call.param("title")).trim();
        synchronized (user) {
            JsonObject favourite = find(user, call.param("favorite_id"));
            if (favourite == null || title.isEmpty()) {
                call.send(200, refused(favourite == null ? "No such saved place." : "Please enter a name for the place."));
                return;
            }
            String type = title.toLowerCase(Locale.ROOT);
            favourite.addProperty("title", title);
            favourite.addProperty("type", type.equals("home") || type.equals("office") || type.equals("hangout") ? type : "others");
            favourite.addProperty("city", call.param("city"));
            favourite.addProperty("address", call.param("address"));
            favourite.addProperty("locality", call.param("locality_name"));
            favourite.addProperty("landmark", call.param("landmark"));
            favourite.addProperty("latitude", latitude);
            favourite.addProperty("longitude", longitude);
        }
        call.send(200, Call.success(AccountsApi.text("Saved place updated.")));
    }

    /** POST /api/consumer-app/featured-list/delete/ {favorite_id}: the saved place removed. */
    void delete(Call call) throws IOException {
        JsonObject user = user(call);
        if (user == null) {
            return;
        }
        synchronized (user) {
            JsonObject favourite = find(user, call.param("favorite_id"));
            if (favourite == null) {
                call.send(200, refused("No such saved place."));
                return;
            }
            user.getAsJsonArray("favourites").remove(favourite);
        }
        call.send(200, Call.success(AccountsApi.text("Saved place deleted.")));
    }

    private static JsonObject find(JsonObject user, String favoriteId) {
        JsonArray favourites = user.has("favourites") ? user.getAsJsonArray("favourites") : new JsonArray();
        for (JsonElement favourite : favourites) {
            if (favourite.getAsJsonObject().get("favorite_id").getAsString().equals(favoriteId)) {
                return favourite.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user; null once refused. */
    private JsonObject user(Call call) throws IOException {
        return AccountsApi.signedIn(state, call, refused("Please sign in to save places."));
    }

    /** The app reads a refusal's text from error_desc.message. */
    private static JsonObject refused(String message) {
        JsonObject answer = Call.error(message, message);
        JsonObject errorDesc = new JsonObject();
        errorDesc.addProperty("message", message);
        answer.add("error_desc", errorDesc);
        return answer;
    }
}
