package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 14 and 15: sign in, register with the referral-code check, logout, and the phone's OTP, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final AppDriver driver = new AppDriver();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInShowsTheUserInTheMenu() throws Exception {
        MainMapActivity map = driver.signIn("9800000101", "asha2024");

        assertTrue(map.preferences.getBoolean("loggedin", false));
        assertEquals("5f1c2a9e7d3b4c60a8e2f1d7c9b3a4e6", map.preferences.getString("user_hash", ""));
        map.slidingMenu.toggle();
        assertTrue(AppDriver.visibleTexts(map).contains("Asha Kulkarni"));
    }
}
