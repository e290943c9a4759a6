package com.talrivio.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.moe.pushlibrary.MoEHelper;
import com.talrivio.consumer.signup.SignInRegisterActivity;
import com.talrivio.stubserver.StubServer;
import com.talrivio.utils.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Runs the app from its launcher under Robolectric against the stand-in server, as its host here. */
class AppDriver {

    final Application app = RuntimeEnvironment.getApplication();

    AppDriver() {
        // The device's clock shows about midday wherever the tests run: the fares they expect are the day fares.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
    }

    /** Starts the stand-in server on a free port for the app, with the device at the given place. */
    StubServer serveAt(double latitude, double longitude) throws IOException {
        StubServer server = StubServer.start(0);
        useServer(server);
        // A phone with Google's services framework (GCM needs it), whose user lets the app use its location.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setLocation(latitude, longitude);
        return server;
    }

    /** Points the app's server settings at the stand-in server. */
    void useServer(StubServer server) {
        String url = server.getUrl();
        AppConfig.primaryUrl = AppConfig.secondaryUrl = AppConfig.tertiaryUrl = AppConfig.quaternaryUrl = url;
        AppConfig.BASE_URL = AppConfig.fallbackUrl = AppConfig.dropUpdateBaseUrl = url;
        AppConfig.mapsApiUrl = AppConfig.mapsUrl = AppConfig.postbackUrl = url;
        AppConfig.registerDeviceToken = url + AppConfig.REGISTER_DEVICE_TOKEN_PATH;
        MoEHelper.serverUrl = url;
    }

    /** The system sends a broadcast: the manifest receivers get it, and the services they start run, for a while. */
    void broadcast(Intent intent, long millis) throws Exception {
        app.sendBroadcast(intent);
        runServices(millis);
    }

    /** Lets the main looper and background work run for a while, running each service the app starts as the system would. */
    void runServices(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
            Thread.sleep(50);
        }
    }

    /** The device's location, as the GPS provider reports it. */
    void setLocation(double latitude, double longitude) {
        // Robolectric has no Play services; the Facebook SDK must not wait for its advertising-id service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The launcher, then the screen it opens: the main map for a guest. */
    MainMapActivity openMainMap() throws InterruptedException {
        SplashScreenActivity splash = start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        MainMapActivity map = start(MainMapActivity.class, awaitNext(splash, 10000));
        settle(3000);
        return map;
    }

    /** A finger drags from the screen's left edge most of the way across it, as a user opens the side menu; asserts it opened. */
    void dragFromLeftEdge(MainMapActivity map) {
        View window = map.getWindow().getDecorView();
        float y = window.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 25; x < window.getWidth() * 0.8f; x += 20) {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, window.getWidth() * 0.8f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        org.junit.Assert.assertTrue("the side menu did not open", map.findViewById(R.id.view_menu).isShown());
    }

    /**
     * The launcher, then the sign-in form from the side menu's button, filled in and sent: the main map,
     * signed in once the form has returned its result to it.
     */
    MainMapActivity signIn(String login, String password) throws InterruptedException {
        MainMapActivity map = openMainMap();
        dragFromLeftEdge(map);
        map.findViewById(R.id.signIn_Up).performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        SignInRegisterActivity form = start(SignInRegisterActivity.class, open);
        ((EditText) form.findViewById(R.id.login_number)).append(login);
        ((EditText) form.findViewById(R.id.login_password)).setText(password);
        form.findViewById(R.id.signin_button).performClick();
        await(form::isFinishing);
        shadowOf(map).receiveResult(open, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle(300);
        return map;
    }

    /** The map the main screen draws on. */
    static GoogleMap mapOf(MainMapActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((CustomMapFragment) activity.getFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(
                new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Lets the main looper and the app's background work run until the activity starts another one, or a dialog shows. */
    Intent awaitNext(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Dialog before = ShadowDialog.getLatestDialog();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Lets the main looper and background work run until the condition holds (10 s at most), and asserts it. */
    void await(BooleanSupplier condition) throws InterruptedException {
        await(10000, condition);
    }

    /** Lets the main looper and background work run until the condition holds (for the time given at most), and asserts it. */
    void await(long millis, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(50);
        }
        org.junit.Assert.assertTrue("the awaited state never came", condition.getAsBoolean());
    }

    /** Lets the main looper and background work run for a while. */
    void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Moves the device's clock on by the given time, a little at a time, so that the app's timers fire while its background work runs. */
    void pass(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Taps the vehicle tab at the index. The tab scrolls the pager to its page, and the pager reports the page
     * once a drawn frame finds its scroll ended; Robolectric draws none, so two frames' scroll steps run here.
     */
    void tapVehicle(MainMapActivity map, int index) throws InterruptedException {
        ((ViewGroup) ((ViewGroup) map.findViewById(R.id.slider)).getChildAt(0)).getChildAt(index).performClick();
        pass(1000);
        for (int frame = 0; frame < 2; frame++) {
            map.findViewById(R.id.pager).computeScroll();
        }
        settle(300);
    }

    /** The texts a person sees on the screen: shown text views of the activity, then of a showing dialog. */
    static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
