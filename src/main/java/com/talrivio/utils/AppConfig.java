package com.talrivio.utils;

/**
 * App-wide settings. The server addresses default to this machine's stand-in server; ConsumerApp
 * overwrites them from assets/server.properties at start-up.
 */
public class AppConfig {

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8642";
    public static final String REGISTER_DEVICE_TOKEN_PATH = "/api/consumer-app/register-device-token/";

    // API base URLs: scheme and host, no trailing slash; callers append the path.
    public static String primaryUrl = DEFAULT_SERVER;
    public static String secondaryUrl = DEFAULT_SERVER;
    public static String tertiaryUrl = DEFAULT_SERVER;
    public static String quaternaryUrl = DEFAULT_SERVER;
    public static String BASE_URL = DEFAULT_SERVER;
    public static String fallbackUrl = DEFAULT_SERVER;
    public static String dropUpdateBaseUrl = DEFAULT_SERVER;
    public static String registerDeviceToken = DEFAULT_SERVER + REGISTER_DEVICE_TOKEN_PATH;

    // Google web APIs ("https://maps.googleapis.com", "http://maps.google.com" in the original literals)
    public static String mapsApiUrl = DEFAULT_SERVER;
    public static String mapsUrl = DEFAULT_SERVER;
    // Install postback address of the install-referrer receiver
    public static String postbackUrl = DEFAULT_SERVER;

    // GCM sender id: ConsumerApp sets it from the manifest's SENDER_ID meta-data
    public static String gcmSenderId;
    // Key of the Google Places/Maps web APIs (sent as &key=)
    public static String gcmProjectId = "REPLACE_WITH_API_KEY";

    public static final String OVER_QUERY_LIMIT_STATUS = "OVER_QUERY_LIMIT";
    public static final String REQUEST_DENIED_STATUS = "REQUEST_DENIED";

    // Keys: "state" is both a response_data field and a pref key; the others are pref keys.
    public static final String STATE_KEY = "state";
    public static final String SHOW_UPDATE_DIALOG_KEY = "SHOW_UPDATE_DIALOG";
    public static final String UI_CONFIG_OPTIONS_KEY = "UI_CONFIG_OPTIONS";

    public static boolean debugLogging = false;
    public static boolean loggingEnabled = false;
    public static boolean DEBUG = false;
}
