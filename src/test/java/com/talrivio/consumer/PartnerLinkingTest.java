/*
 * A user from the server's data signs in, and the partner-linking screen is opened from the
 * drawer. Its fragment flows are then driven through four cases: linking by a code sent to the
 * user's own mobile, creating a partner account whose password must contain a digit, a login
 * refused then accepted, and a password reset by code. Codes are read from the server with
 * lastOtp. Each flow ends in awaitLinked, which waits for the success fragment and then checks the
 * linked flag in shared preferences.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivio.consumer.olalinking.LinkedSuccessFragment;
import com.talrivio.consumer.olalinking.LinkingActivity;
import com.talrivio.consumer.olalinking.OTPView;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Jobs 17 and 16: linking a partner account from the signed-in menu, and the password rules of its forms. */
@RunWith(RobolectricTestRunner.class)
public class PartnerLinkingTest {

    private final AppDriver driver = new AppDriver();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
        // Both permissions are granted up front so the linking screens never stop on a runtime
        // permission request.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in, then opens the screen the menu's partner entry leads to once the server has answered. */
    private LinkingActivity openLinking(String login, String password) throws InterruptedException {
        MainMapActivity map = driver.signIn(login, password);
        driver.dragFromLeftEdge(map);
        ViewGroup menu = (ViewGroup) map.findViewById(R.id.view_menu);
        // The entry is found by its label rather than its position, so it is reached wherever it
        // sits in the signed-in menu.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (AppDriver.visibleTexts(menu.getChildAt(i)).contains("Link partner account")) {
                menu.getChildAt(i).performClick();
            }
        }
        // The entry asks the server before starting the next screen, so the test waits up to 10000
        // ms for the intent instead of reading it right away.
        Intent next = driver.awaitNext(map, 10000);
        return driver.start(LinkingActivity.class, next);
    }

    private static Object shown(LinkingActivity activity) {
        // The lookup uses the platform fragment manager, not the support one, and the container id
        // returns the fragment currently shown in linking_frame.
        return activity.getFragmentManager().findFragmentById(R.id.linking_frame);
    }

    private void click(LinkingActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // After every click, a short wait lets fragment switches and server calls started by the
        // click run.
        driver.settle(200);
    }

    /** Types into the field, which takes the focus as a tap would. */
    private static void type(LinkingActivity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Types the code into the boxes of the code screen, one digit a box. */
    private static void typeCode(LinkingActivity activity, String code) {
        OTPView boxes = (OTPView) activity.findViewById(R.id.otp_view);
        // One character goes into each box in order; a code longer than the number of boxes would
        // make getChildAt return null and fail.
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private void awaitLinked(LinkingActivity activity) throws InterruptedException {
        driver.await(() -> shown(activity) instanceof LinkedSuccessFragment);
        // Mode 0 is MODE_PRIVATE; the default of false makes a missing key fail the check just as
        // an unlinked account would.
        assertTrue(activity.getSharedPreferences("TFSCustomerApp", 0).getBoolean("IS_OLA_LINKED", false));
    }

    @Test
    public void anAccountWithTheUsersMobileIsLinkedByTheOtpSentToIt() throws Exception {
        LinkingActivity linking = openLinking("9800000101", "asha2024");
        // The first screen shows the signed-in user's mobile, which the code is sent to.
        assertTrue(AppDriver.visibleTexts(linking).contains("9800000101"));
        click(linking, R.id.continue_btn);
        // This waits until the server has issued a code for that mobile, so the code typed below
        // exists.
        driver.await(() -> server.lastOtp("9800000101") != null);
        // A short message from the cab sender carries no code, and the screen waits on.
        driver.app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] {AccountsTest.deliverPdu("VM-TaxiFS", "Thanks for riding")}));
        // The wait lets the receiver handle the message, and the screen is still expected to take
        // the code typed by hand.
        driver.settle(200);

        type(linking, R.id.et_otp, server.lastOtp("9800000101"));
        click(linking, R.id.verify);
        awaitLinked(linking);
    }

    @Test
    public void aNewPartnerAccountNeedsAPasswordWithDigitsThenItsCode() throws Exception {
        LinkingActivity linking = openLinking("9800000103", "meera2024");
        click(linking, R.id.continue_btn);
        // The form comes filled with the user's email, name and mobile.
        assertEquals("9800000103", ((TextView) linking.findViewById(R.id.phone_number_txt)).getText().toString());
        // A password of letters only is rejected with the reset_password_tip text shown as the
        // error.
        type(linking, R.id.password_txt, "onlyletters");
        type(linking, R.id.re_enter_password_txt, "onlyletters");
        click(linking, R.id.sign_up);
        assertEquals(linking.getString(R.string.reset_password_tip), ((TextView) linking.findViewById(R.id.error_text)).getText().toString());

        // Once the password contains a digit, sign-up goes through and moves on to the code
        // screen.
        type(linking, R.id.password_txt, "meera2go");
        type(linking, R.id.re_enter_password_txt, "meera2go");
        click(linking, R.id.sign_up);
        // Both conditions are needed: the code boxes must be shown and the server must have sent
        // the code before it can be typed.
        driver.await(() -> linking.findViewById(R.id.otp_view) != null && server.lastOtp("9800000103") != null);
        typeCode(linking, server.lastOtp("9800000103"));
        click(linking, R.id.verify);
        awaitLinked(linking);
    }

    @Test
    public void aPartnerLoginRefusesAWrongPasswordThenLinks() throws Exception {
        LinkingActivity linking = openLinking("9800000102", "ravi2024");
        // The linking screen shows the signed-in user's email.
        assertTrue(AppDriver.visibleTexts(linking).contains("ravi.deshmukh@example.com"));
        click(linking, R.id.singin_ola_btn);
        type(linking, R.id.login_id, "ravi.deshmukh@example.com");
        type(linking, R.id.login_password_txt, "Ravi@2023");
        click(linking, R.id.login);
        // The wrong password is refused with a toast, and the form stays open for a second try.
        driver.await(() -> "The login id or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));

        type(linking, R.id.login_password_txt, "Ravi@2024");
        click(linking, R.id.login);
        awaitLinked(linking);
    }

    @Test
    public void aResetPasswordByTheCodeSentToThePartnersMobileSignsIn() throws Exception {
        LinkingActivity linking = openLinking("9800000102", "ravi2024");
        click(linking, R.id.singin_ola_btn);
        click(linking, R.id.forgot_pwd_button);
        type(linking, R.id.enter_mobile, "9800000202");
        click(linking, R.id.reset_pw_ok_btn);
        // The reset code goes to the mobile typed in the form, not to the signed-in user's number.
        driver.await(() -> linking.findViewById(R.id.otp_view) != null && server.lastOtp("9800000202") != null);
        typeCode(linking, server.lastOtp("9800000202"));
        click(linking, R.id.verify);
        // The field can exist before it is shown, so the test waits until it is actually visible
        // as well.
        driver.await(() -> linking.findViewById(R.id.reset_password_new) != null && linking.findViewById(R.id.reset_password_new).isShown());

        type(linking, R.id.reset_password_new, "Ravi@2025");
        type(linking, R.id.reset_password_re_enter, "Ravi@2025");
        click(linking, R.id.reset_pw_ok_btn);
        awaitLinked(linking);
    }
}
