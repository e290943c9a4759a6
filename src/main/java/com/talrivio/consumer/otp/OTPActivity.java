/*
 * Screen that shows an OTP entry form for a stored customer and fills in the code from an incoming
 * SMS. onCreate asks OtpFormBuilder whether the stored preferences call for the form, then either
 * adds the form fragment or sends the user back to the splash screen and finishes. Between onStart
 * and onStop an SmsReceiver is registered with this activity as its callback, so accept passes a
 * word of each forwarded message to the fragment. When the fragment reports success, the activity
 * opens the splash screen in a fresh task.
 */
package com.talrivio.consumer.otp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crashlytics.android.Crashlytics;
import com.talrivio.callbacks.KeyValueCallback;
import com.talrivio.consumer.R;
import com.talrivio.consumer.SplashScreenActivity;
import com.talrivio.consumer.feedback.OtpFormBuilder;
import com.talrivio.consumer.wallet.OtpDialogFragment;

public class OTPActivity extends SherlockFragmentActivity implements KeyValueCallback, OtpDialogFragment.OtpDialogListener {

    private SmsReceiver smsReceiver;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private OtpDialogFragment otpFragment;
    private FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        fragmentContainer = (FrameLayout) findViewById(R.id.otpfragment);
        preferences = getSharedPreferences("TFSCustomerApp",Context.MODE_PRIVATE);
        editor = preferences.edit();
        if(isCustomerSaved()){
            showOtpFragment();
        }else{
            // The flags start a new task and clear the old one, so Back cannot return to this
            // screen.
            Intent intent = new Intent(OTPActivity.this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    private boolean isCustomerSaved() {
        OtpFormBuilder formBuilder = new OtpFormBuilder();
        return formBuilder.shouldShowOtp(preferences);
    }

    private void showOtpFragment(){
        OtpFormBuilder otpFormBuilder = new OtpFormBuilder();
        // "there" stands in as the greeting name when none is saved, and the number is null if it
        // was never stored.
        otpFragment = otpFormBuilder.buildOtpForm(preferences.getString("customer_name", "there"), preferences.getString("customer_number", null));
        getSupportFragmentManager().beginTransaction().add(R.id.otpfragment, otpFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        smsReceiver = new SmsReceiver();
        smsReceiver.attachListener(this);
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    public void onOtpVerified() {
        Toast.makeText(OTPActivity.this, "Your Mobile Number has been Verified Successfully", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(OTPActivity.this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    @Override
    public void onResendRequested() {

    }

    @Override
    public void accept(String from, String msg) {
        String otpMsg[] = msg.split(" ");
        // Takes the fifth space-separated word as the code, so "a b c d 482913 e" gives "482913";
        // a message with fewer than five words throws ArrayIndexOutOfBoundsException.
        String otp = otpMsg[4];
        otpFragment.fillOtp(otp);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws, so the error is only logged
            // here.
            unregisterReceiver(smsReceiver);
        }catch (Exception e){
            Crashlytics.log(e.getLocalizedMessage());
        }
    }


}
