/*
 * Runs the app screen by screen for a person to watch, asserting nothing. The single test
 * optionally starts a StubServer and points the app at it, places the device, then launches the
 * splash activity through AppDriver. Each loop pass waits for the current screen to start another
 * activity, lets it settle, prints and pictures it, then builds the next activity from the intent
 * it sent. The walk ends when a screen starts nothing within 8 s or shows a new dialog first.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.talrivio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host (see README): starts the stand-in server (unless -Dserver=off), runs the
 * app from its launcher under Robolectric at the location -Dlat/-Dlng, follows the screens it opens
 * and prints what each shows, with a PNG of each in target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        // With -Dserver=off useServer is not called, so AppConfig keeps the URLs it already holds.
        StubServer server = "off".equals(System.getProperty("server")) ? null : StubServer.start(0);
        if (server != null) {
            driver.useServer(server);
        }
        driver.setLocation(Double.parseDouble(System.getProperty("lat", "19.1047")),
                Double.parseDouble(System.getProperty("lng", "74.7055")));
        Activity screen = driver.start(SplashScreenActivity.class, new Intent(driver.app, SplashScreenActivity.class));
        // step numbers the screens from 1; screen becomes null as soon as awaitNext returns null,
        // and that screen is still shown before the loop stops.
        for (int step = 1; screen != null; step++) {
            // The next intent is taken before settling, so each screen is pictured 1.5 s after it
            // asked for the next one.
            Intent next = driver.awaitNext(screen, 8000);
            driver.settle(1500);
            show(step, screen);
            screen = next == null ? null : (Activity) driver.start(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void show(int step, Activity screen) throws Exception {
        // A name such as "1-SplashScreenActivity" makes the files sort in the order the screens
        // appeared.
        String name = step + "-" + screen.getClass().getSimpleName();
        System.out.println("== " + name);
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("   " + text);
        }
        if (screen instanceof MainMapActivity) {
            GoogleMap map = AppDriver.mapOf((MainMapActivity) screen);
            // format uses Locale.ROOT, so the coordinates always print with a dot and four
            // decimals, e.g. 19.1047,74.7055.
            System.out.println("   [map centred at " + format(map.getCameraPosition().target) + "; cabs nearby: " + map.markers.size() + "]");
            for (Marker cab : map.markers) {
                System.out.println("   [cab at " + format(cab.getPosition()) + "]");
            }
        }
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        save(screen.getWindow().getDecorView(), new File(dir, name + ".png"));
        // The latest dialog Robolectric recorded may come from an earlier screen, so it is saved
        // only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
        System.out.println("   (picture: target/screens/" + name + ".png)");
    }

    private static String format(LatLng point) {
        return String.format(java.util.Locale.ROOT, "%.4f,%.4f", point.latitude, point.longitude);
    }

    private static void save(View view, File file) throws Exception {
        // A view that has not been laid out has width or height 0, which createBitmap rejects,
        // hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
