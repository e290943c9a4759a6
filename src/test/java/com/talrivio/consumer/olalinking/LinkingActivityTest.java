package com.talrivio.consumer.olalinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.talrivio.consumer.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Linking a partner account (job 17) and the password rules of its sign-up form (job 16). */
@RunWith(RobolectricTestRunner.class)
public class LinkingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        app.getSharedPreferences("TFSCustomerApp", 0).edit().putBoolean("loggedin", true)
                .putString("customer_email", "asha.kulkarni@example.com").putString("customer_name", "Asha")
                .putString("customer_number", "9800000101").commit();
    }

    private LinkingActivity start(Intent intent) {
        LinkingActivity activity = Robolectric.buildActivity(LinkingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Object shown(LinkingActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.linking_frame);
    }

    @Test
    public void knownEmailOffersPartnerSignIn() {
        Intent intent = new Intent(app, LinkingActivity.class).putExtra("is_email_exists", true);
        LinkingActivity activity = start(intent);
        assertTrue(shown(activity) instanceof AccountExistsFragment);
        assertEquals("asha.kulkarni@example.com", ((TextView) activity.findViewById(R.id.email_tv)).getText().toString());

        activity.findViewById(R.id.singin_ola_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof OlaLoginFragment);
    }

    @Test
    public void partnerSignUpRejectsPasswordWithoutDigits() {
        LinkingActivity activity = start(new Intent(app, LinkingActivity.class));
        activity.findViewById(R.id.continue_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof OlaSignupFragment);

        ((EditText) activity.findViewById(R.id.password_txt)).setText("onlyletters");
        EditText reEnter = (EditText) activity.findViewById(R.id.re_enter_password_txt);
        reEnter.requestFocus();
        reEnter.setText("onlyletters");
        activity.findViewById(R.id.sign_up).performClick();
        ShadowLooper.idleMainLooper();

        TextView error = (TextView) activity.findViewById(R.id.error_text);
        assertEquals(app.getString(R.string.reset_password_tip), error.getText().toString());
        assertTrue(shown(activity) instanceof OlaSignupFragment);
    }
}
