package com.evtelin.inapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.evtelin.inapp.data.OfflineStore;
import com.evtelin.inapp.data.TrackerEvent;
import com.talrivio.consumer.ChangePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 34: a screen view is tracked; without a network it waits in the offline queue. */
@RunWith(RobolectricTestRunner.class)
public class InAppTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenViewOfflineIsQueuedWithItsSession() throws Exception {
        // No Play services here: the Facebook SDK's advertising-id lookup must find no service to bind.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Robolectric.buildActivity(ChangePasswordActivity.class).setup();

        TrackerEvent event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            Thread.sleep(50);
            for (TrackerEvent queued : OfflineStore.getInstance(app).loadAll(app)) {
                if ("ChangePasswordActivity".equals(queued.getPage())) {
                    event = queued;
                }
            }
        }
        assertNotNull(event);
        assertNotNull(event.getSessionId());
    }
}
