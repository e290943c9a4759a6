// Stand-in server: one HTTP request read the app's way (session fields, checksum header) and its JSON answer.
package com.talrivio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final HttpExchange exchange;
    /** Path without a trailing '/'; a path that carries "&name=value" with no '?' is cut before the first '&'. */
    final String path;
    /** The query the app hashes (the URI's decoded query): null when there is none, as in the '&'-without-'?' path. */
    private final String hashedQuery;
    /** Query fields, then form or JSON body fields (the body wins on a repeated name). */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        URI uri = exchange.getRequestURI();
        String rawPath = uri.getRawPath();
        String rawQuery = uri.getRawQuery();
        hashedQuery = uri.getQuery();
        if (rawQuery == null && rawPath.indexOf('&') >= 0) {
            rawQuery = rawPath.substring(rawPath.indexOf('&') + 1);
            rawPath = rawPath.substring(0, rawPath.indexOf('&'));
        }
        path = rawPath.length() > 1 && rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath;
        parseForm(rawQuery, StandardCharsets.UTF_8, params);
        readBody();
        params.putAll(bodyParams);
    }

    private void readBody() throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length == 0) {
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.contains("json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> field : json.getAsJsonObject().entrySet()) {
                    JsonElement value = field.getValue();
                    bodyParams.put(field.getKey(), value.isJsonNull() ? null
                            : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } else {
            // A form without a charset is ISO-8859-1, as the app's UrlEncodedFormEntity writes it.
            Charset charset = type.contains("charset=utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
            parseForm(new String(body, StandardCharsets.ISO_8859_1), charset, bodyParams);
        }
    }

    private static void parseForm(String text, Charset charset, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String part : text.split("&")) {
            int index = part.indexOf('=');
            String name = index < 0 ? part : part.substring(0, index);
            String value = index < 0 ? "" : part.substring(index + 1);
            into.put(URLDecoder.decode(name, charset.name()), URLDecoder.decode(value, charset.name()));
        }
    }

    String param(String name) {
        return params.get(name);
    }

    /** A copy of every field: the query's, then the body's. */
    Map<String, String> params() {
        return new LinkedHashMap<String, String>(params);
    }

    /** "http://host:port" as the caller named this server. */
    String baseUrl() {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    /**
     * The app's header ("checksum", or "X-Checksum" as the surge event sends it) is accepted when it matches the
     * checksum over the body fields (form or JSON), or over the query for a call without body fields or with a query
     * of its own.
     */
    boolean checksumMatches() {
        String sent = exchange.getRequestHeaders().containsKey("checksum") ? exchange.getRequestHeaders().getFirst("checksum")
                : exchange.getRequestHeaders().getFirst("X-Checksum");
        if (sent == null) {
            return false;
        }
        if (!bodyParams.isEmpty() && sent.equals(Checksum.ofValues(bodyParams))) {
            return true;
        }
        return (bodyParams.isEmpty() || hashedQuery != null) && sent.equals(Checksum.ofQuery(hashedQuery));
    }

    /**
     * The rules of every app-server call: a wrong or missing checksum is refused with 403 (the app's listeners take
     * any status but 401 as a failed call), a non-empty user_hash that names no session with 401 and "logout": true
     * (the app signs out). Returns true when the call may go on.
     */
    boolean admitted(State state) throws IOException {
        if (!checksumMatches()) {
            send(403, error("checksum", "The request could not be verified."));
            return false;
        }
        String userHash = param("user_hash");
        if (userHash != null && !userHash.isEmpty() && state.user(userHash) == null) {
            JsonObject answer = error("session", "Your session has expired. Please sign in again.");
            answer.addProperty("logout", true);
            send(401, answer);
            return false;
        }
        return true;
    }

    static JsonObject error(String errorDesc, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("error_desc", errorDesc);
        answer.addProperty("message", message);
        answer.addProperty("logout", false);
        return answer;
    }

    /** A refused form: error_desc names the field with its reasons, as the app's readers take them. */
    static JsonObject formError(String field, String message) {
        JsonObject answer = error(field, message);
        answer.add("error_desc", reasons(field, message));
        return answer;
    }

    /** A field's reasons as the app's form readers take them: {field: [message]}. */
    static JsonObject reasons(String field, String message) {
        JsonArray reasons = new JsonArray();
        reasons.add(message);
        JsonObject errors = new JsonObject();
        errors.add(field, reasons);
        return errors;
    }

    static JsonObject success(JsonElement responseData) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.add("response_data", responseData);
        answer.addProperty("logout", false);
        return answer;
    }

    void send(int status, JsonElement answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
