package com.talrivio.consumer.paytm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talrivio.consumer.R;
import com.talrivio.stubserver.StubServer;
import com.talrivio.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 27: the wallet screen hands the typed amount to the add-money page. */
@RunWith(RobolectricTestRunner.class)
public class PayTMActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        AppConfig.BASE_URL = server.getUrl();
        AppConfig.fallbackUrl = server.getUrl();
        RuntimeEnvironment.getApplication().getSharedPreferences("TFSCustomerApp", 0).edit()
                .putString("user_hash", "5f1c2a9e7d3b4c60a8e2f1d7c9b3a4e6").putBoolean("PayTM", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addMoneyOpensThePaymentPageWithTheAmount() {
        PayTMActivity activity = Robolectric.buildActivity(PayTMActivity.class, new Intent()).setup().get();
        ((EditText) activity.findViewById(R.id.et_amount)).setText("250");
        activity.findViewById(R.id.btn_add_money).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayTMAddMoneyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(250, started.getIntExtra("APYTM_ADD_AMOUNT", 0));
    }
}
