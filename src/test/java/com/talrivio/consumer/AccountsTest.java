/*
 * Drives the app under Robolectric against a StubServer that AppDriver starts before each test and
 * that is stopped after it. Tests reach the sign-in form as a user does: they drag the side menu
 * open, click the entry, and start the activity from the captured intent. The form's result is
 * then handed back to the map explicitly with receiveResult. Requests finish on other threads, so
 * checks wait through driver.await instead of asserting at once.
 */
package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;
import com.talrivio.consumer.otp.OTPActivity;
import com.talrivio.consumer.signup.SignInRegisterActivity;
import com.talrivio.consumer.wallet.OtpDialogFragment;
import com.talrivio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/** Jobs 14 and 15: sign in, register with the referral-code check, and the phone's OTP, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();
    private StubServer server;
    /**
     * Saved by openForm so that returnResult passes the same intent to receiveResult, which
     * matches the result to that start request.
     */
    private Intent formIntent;

    @Before
    public void setUp() throws Exception {
        server = driver.serveAt(19.1047, 74.7055);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the next test can start its own server.
        server.stop();
    }

    /** The sign-in form the map's menu button opens. */
    private SignInRegisterActivity openForm(MainMapActivity map) {
        driver.dragFromLeftEdge(map);
        map.findViewById(R.id.signIn_Up).performClick();
        // Robolectric records the started activity rather than launching it, so the captured
        // intent is started by hand.
        formIntent = shadowOf(map).getNextStartedActivity();
        return driver.start(SignInRegisterActivity.class, formIntent);
    }

    /** Hands the finished form's result back to the map. */
    private void returnResult(MainMapActivity map, SignInRegisterActivity form) throws InterruptedException {
        // Waits for the form to call finish() before reading its result code and intent.
        driver.await(form::isFinishing);
        shadowOf(map).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        driver.settle(300);
    }

    private static void type(SignInRegisterActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void aWrongPasswordIsRefusedThenSignInShowsTheUserInTheMenu() throws Exception {
        MainMapActivity map = driver.openMainMap();
        SignInRegisterActivity form = openForm(map);
        ((EditText) form.findViewById(R.id.login_number)).append("9800000101");
        type(form, R.id.login_password, "wrong-password");
        form.findViewById(R.id.signin_button).performClick();
        // The refusal arrives asynchronously, so the test waits for a dialog that is showing.
        driver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("The mobile number or password is incorrect.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The refusal dialog is closed and the same form is reused, so a refused sign-in must
        // leave the form open and usable.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, R.id.login_password, "asha2024");
        form.findViewById(R.id.signin_button).performClick();
        returnResult(map, form);

        // Success is checked twice: through the stored session hash, and through the user's name
        // in the redrawn drawer.
        assertEquals("5f1c2a9e7d3b4c60a8e2f1d7c9b3a4e6", map.preferences.getString("user_hash", ""));
        driver.dragFromLeftEdge(map);
        assertTrue(AppDriver.visibleTexts(map).contains("Asha Kulkarni"));
    }

    @Test
    public void registerChecksTheReferralCodeThenTheTypedOtpVerifiesThePhone() throws Exception {
        MainMapActivity map = driver.openMainMap();
        SignInRegisterActivity form = openForm(map);
        form.findViewById(R.id.show_register).performClick();
        type(form, R.id.register_name, "Kiran Patil");
        type(form, R.id.register_email, "kiran.patil@example.com");
        ((EditText) form.findViewById(R.id.register_number)).append("9811122233");
        type(form, R.id.register_password, "kiran-secret");
        type(form, R.id.referral_code, "NOSUCH1");
        driver.await(() -> form.findViewById(R.id.referral_error).isShown());
        // A refused referral code is also wiped from the field, not only flagged.
        assertEquals("", ((EditText) form.findViewById(R.id.referral_code)).getText().toString());
        type(form, R.id.referral_code, "asha101");
        driver.await(() -> form.findViewById(R.id.referral_tooltip).isShown());

        form.findViewById(R.id.register_button).performClick();
        driver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Your account has been created.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(map, form);

        // The OTP dialog is found by its class's simple name, which is the tag it is added under.
        DialogFragment otp = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag(OtpDialogFragment.class.getSimpleName());
        EditText code = (EditText) otp.getDialog().findViewById(R.id.et_otp_input);
        code.setText("0000");
        otp.getDialog().findViewById(R.id.btn_otp_verify).performClick();
        // The refusal is shown as an error on the input field itself, not as a dialog.
        driver.await(() -> code.getError() != null);
        assertEquals("The OTP you entered is incorrect. Please try again.", code.getError().toString());
        // The server keeps the last code sent to each number, so the test types the issued code
        // without reading an SMS.
        code.setText(server.lastOtp("9811122233"));
        otp.getDialog().findViewById(R.id.btn_otp_verify).performClick();
        // Verification shows up as the preference flag that AppUtils.logout also removes.
        driver.await(() -> map.preferences.getBoolean("IS_PHONENUMBER_VERIFIED", false));
        assertEquals("Kiran Patil", map.preferences.getString("customer_name", ""));
    }

    @Test
    public void aReferralCheckThatGetsNoAnswerShowsTheCodeRefused() throws Exception {
        MainMapActivity map = driver.openMainMap();
        SignInRegisterActivity form = openForm(map);
        form.findViewById(R.id.show_register).performClick();
        // With the server stopped, the referral check gets no answer, and the form must treat that
        // as a refused code.
        server.stop();
        type(form, R.id.referral_code, "ASHA101");
        // Waits until the spinner is gone, meaning the failed request has been handled, before
        // checking which message shows.
        driver.await(() -> !form.findViewById(R.id.referral_progress).isShown());
        assertTrue(form.findViewById(R.id.referral_error).isShown());
        assertFalse(form.findViewById(R.id.referral_tooltip).isShown());
    }

    @Test
    public void theOtpScreenReadsTheResentCodeFromTheSms() throws Exception {
        driver.signIn("9800000103", "meera2024");
        // awaitNext returns the intent the splash screen starts next, with 10000 passed to it;
        // that intent opens the OTP screen.
        OTPActivity screen = driver.start(OTPActivity.class,
                driver.awaitNext(driver.start(SplashScreenActivity.class, new Intent(driver.app, SplashScreenActivity.class)), 10000));
        screen.findViewById(R.id.tv_otp_resend).performClick();
        // The broadcast is built only once the server has recorded an SMS for the number, since
        // its text is the message body.
        driver.await(() -> server.lastSms("9800000103") != null);

        // As the system hands an SMS on: a PDU from one of the two sender ids the app's receiver accepts.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("VM-iPaytm", server.lastSms("9800000103"))}).putExtra("format", "3gpp");
        // Sent through the application, so the app's registered SMS receiver gets it as if it came
        // from the system.
        driver.app.sendBroadcast(sms);
        driver.await(() -> screen.getSharedPreferences("TFSCustomerApp", 0).getBoolean("IS_PHONENUMBER_VERIFIED", false));
        // After verifying, the OTP screen goes back to the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A GSM SMS-DELIVER PDU with an alphanumeric sender and a 7-bit text. */
    static byte[] deliverPdu(String sender, String text) throws Exception {
        // The first byte of the packed sender is not copied into the PDU, and the header's length
        // byte is derived from the rest as (length - 1) * 2.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0x00, 0x04, (byte) ((address.length - 1) * 2), (byte) 0xD0});
        pdu.write(address, 1, address.length - 1);
        pdu.write(new byte[] {0x00, 0x00, 0x52, 0x21, 0x61, 0x71, 0x00, 0x00, 0x00});
        // The message text is packed the same way and appended whole.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return pdu.toByteArray();
    }
}
