package com.talrivio.consumer.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.consumer.otp.OTPActivity;
import com.talrivio.utils.AppUtils;

/**
 * Entry screen that shows an optional message passed in its intent, then checks Google Play
 * services. If the check passes, it binds the buttons and either opens OTPActivity when a
 * user_hash is stored or wipes the stored session. Both buttons launch SignInRegisterActivity
 * under request code 1. On return, onActivityResult opens OTPActivity unless the result carries
 * OnBackPressed true. State lives in private shared preferences, read through prefs and written
 * through one editor created in onCreate.
 */
public class SignUpActivity extends Activity {

    /**
     * Both fields are set in onCreate before any other method here uses them. The same editor is
     * reused for every commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Button signInButton;
    private Button signUpButton;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_signup);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so the null check guards isEmpty.
        // An empty message shows no dialog.
        if (intent.getStringExtra("message") != null && !intent.getStringExtra("message").isEmpty()) {
            AppUtils.showDialogWithTitle(this, intent.getStringExtra("message"), "Example Cabs");
        }
        this.prefs = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();

        // When Play services are missing, disabled or out of date, the buttons are never bound and
        // no session logic runs. Cancelling the error dialog finishes the activity.
        if (checkPlayServices()) {
            bindButtons();
            // An absent or empty user_hash (default "") counts as signed out and triggers
            // clearSession. Otherwise OTPActivity starts on top of this screen, which is not
            // finished.
            if (this.prefs.getString("user_hash", "").isEmpty()) {
                clearSession();
            } else {
                startActivity(new Intent(this, OTPActivity.class));
            }
        }
    }

    private void bindButtons() {
        this.signInButton = (Button) findViewById(R.id.signin);
        this.signUpButton = (Button) findViewById(R.id.signup);

        this.signInButton.setOnClickListener(new SignInClickListener(this));
        this.signUpButton.setOnClickListener(new SignUpClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Only request code 1 is handled, and it is shared by both button listeners. The
            // result code is ignored.
            case 1:
                // A null intent, e.g. when the launched activity finishes without setting a
                // result, counts as not back-pressed, so OTPActivity is opened.
                if (intent != null && intent.getBooleanExtra("OnBackPressed", false)) {

                } else {
                    startActivity(new Intent(this, OTPActivity.class));
                }
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean flag = true;
        // Only these three codes block startup. Other non-success codes leave flag true, and the
        // screen proceeds as if services were present.
        if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || resultCode == ConnectionResult.SERVICE_DISABLED) {
            // Request code 0 is passed here, but onActivityResult only handles 1.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
            errorDialog.setCancelable(true);
            // The dialog can be cancelled with the back key but not by an outside touch.
            // Cancelling ends in FinishOnCancelListener closing the activity.
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setOnCancelListener(new FinishOnCancelListener(this));
            errorDialog.show();
            flag = false;
        }
        return flag;
    }

    private void clearSession() {
        // Favourites and the current booking are blanked and committed on every signed-out launch,
        // before the loggedin check runs.
        this.prefsEditor.putString("city_favourite", "");
        this.prefsEditor.putString("customer_favourite", "");
        this.prefsEditor.putString("CURRENT_BOOKING", "");
        this.prefsEditor.commit();
        PrefsCache localPrefsCache = new PrefsCache();
        localPrefsCache.clearAll();
        // Login fields are reset only when loggedin is true. remove drops the phone-verification
        // key rather than writing a value, and a second commit persists this batch.
        if (this.prefs.getBoolean("loggedin", false)) {
            this.prefsEditor.putBoolean("loggedin", false);
            this.prefsEditor.putBoolean("PayTM", false);
            this.prefsEditor.putBoolean("TFSCredits", false);
            this.prefsEditor.putString("user_id", "");
            this.prefsEditor.putString("user_hash", "");
            this.prefsEditor.putString("new_referral_code", "");
            this.prefsEditor.putString("referral_url", "");
            this.prefsEditor.remove("IS_PHONENUMBER_VERIFIED");
            this.prefsEditor.commit();
        }
    }

}
