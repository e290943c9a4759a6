package com.jalravia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.evtelin.core.Settings;
import com.talrivio.consumer.AffleMultipleInstallReceivers;
import com.talrivio.stubserver.StubServer;
import com.talrivio.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 33: the install referrer reaches the attribution receiver through the fan-out receiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppConfig.postbackUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void referrerBroadcastStoresReferrerAndDecodedPublisher() {
        String publisher = Base64.encodeToString("pub-7".getBytes(), Base64.NO_WRAP);
        String referrer = "utm_source=ads&af_publisher=" + publisher;

        new AffleMultipleInstallReceivers().onReceive(app,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));

        assertEquals("pub-7", PreferenceManager.getDefaultSharedPreferences(app).getString("af_publisher", null));
        assertEquals(referrer, Settings.getReferrer(app));
        assertTrue(Settings.isReferrerPending(app));
    }
}
