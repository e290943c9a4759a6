/*
 * Sets up process-wide state when the app starts. onCreate stores the instance that getInstance
 * returns, derives debugMode from the manifest's debuggable flag, copies the server settings from
 * an asset properties file into the AppConfig statics, and starts the SDKs. All network requests
 * go through one Volley queue that is built on first use. Each request carries a tag, so a screen
 * can cancel its own requests by tag or by filter. Before onCreate has run, getInstance returns
 * null and the AppConfig URLs are unset.
 */
package com.talrivio.consumer;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AssetProperties;

/**
 * The application: holds the one Volley queue, reads the server settings and starts the SDKs
 * that need the application context.
 */
public class ConsumerApp extends Application {

    public static final String TAG = "VolleyPatterns";
    static final String SERVER_PROPERTIES = "server.properties";

    /**
     * True when the app is built debuggable. It is static so code without a context can read it,
     * and it is set once in onCreate.
     */
    public static boolean debugMode;

    private static ConsumerApp instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance is non-null for every later step of onCreate.
        instance = this;
        // Bit test on the manifest flags: when FLAG_DEBUGGABLE is set, the masked value is
        // non-zero and debugMode becomes true.
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Must run before any screen builds a request, because the URL fields they read are filled
        // here.
        readServerSettings();
        AppConfig.gcmSenderId = com.jalravia.core.Config.getSenderId(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized ConsumerApp getInstance() {
        return instance;
    }

    /** The app-wide analytics tracker. */
    public static Tracker getTracker() {
        return EasyTracker.getInstance(instance);
    }

    /** server_url names the app servers, the others the Google web APIs and the install postback. */
    private void readServerSettings() {
        // Every app-server field gets the same server_url value. The device token URL is that
        // value followed by REGISTER_DEVICE_TOKEN_PATH.
        String server = setting("server_url");
        AppConfig.primaryUrl = server;
        AppConfig.secondaryUrl = server;
        AppConfig.tertiaryUrl = server;
        AppConfig.quaternaryUrl = server;
        AppConfig.BASE_URL = server;
        AppConfig.fallbackUrl = server;
        AppConfig.dropUpdateBaseUrl = server;
        AppConfig.registerDeviceToken = server + AppConfig.REGISTER_DEVICE_TOKEN_PATH;
        AppConfig.mapsApiUrl = setting("maps_api_url");
        AppConfig.mapsUrl = setting("maps_url");
        AppConfig.postbackUrl = setting("postback_url");
    }

    private String setting(String key) {
        String value = AssetProperties.readAssetProperty(this, SERVER_PROPERTIES, key);
        // A missing or blank key falls back to AppConfig.DEFAULT_SERVER, and this holds for the
        // maps and postback keys as well. A present value is trimmed, so spaces around it in the
        // file do not end up in URLs.
        return TextUtils.isEmpty(value) ? AppConfig.DEFAULT_SERVER : value.trim();
    }

    private RequestQueue getRequestQueue() {
        // Built on first use with the application context, so the queue lives as long as the
        // process and holds no activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes TAG, so every queued request carries some tag to cancel it
        // by.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Same as the one-argument addToRequestQueue, so the request is tagged TAG.
     */
    public <T> void enqueueRequest(Request<T> req) {
        addToRequestQueue(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request no queue exists, so there is nothing to cancel; the call does
        // nothing and does not create a queue.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void cancelPendingRequests(RequestQueue.RequestFilter filter) {
        if (requestQueue != null) {
            requestQueue.cancelAll(filter);
        }
    }
}
