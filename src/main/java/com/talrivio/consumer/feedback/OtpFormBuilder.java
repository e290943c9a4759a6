/*
 * Decides whether the phone number still needs OTP verification, records when it has been
 * verified, and builds the OTP dialog. The flag lives in SharedPreferences under one key:
 * shouldShowOtp reads it and markPhoneVerified sets it. buildOtpForm fills the dialog's text from
 * string resources and attaches a single OTP validator and a DefaultRequest for sending.
 */
package com.talrivio.consumer.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.network.DefaultRequest;
import com.talrivio.consumer.wallet.OtpDialogFragment;
import com.talrivio.consumer.wallet.OtpValidator;
import com.talrivio.consumer.wallet.WalletFormData;
import com.talrivio.consumer.wallet.InputValidator;

import java.util.ArrayList;
import java.util.List;

public class OtpFormBuilder {

    /**
     * Taken from the application instance when the builder is created and used only to look up
     * string resources.
     */
    Context context = ConsumerApp.getInstance();

    public boolean shouldShowOtp(SharedPreferences preferences) {

        boolean isPhoneVerified = preferences.getBoolean("IS_PHONENUMBER_VERIFIED", false);
        AppLogger.log("should show otp::" + (isPhoneVerified != true));
        // A missing flag counts as unverified, so the OTP is shown until markPhoneVerified has
        // run.
        return isPhoneVerified != true;
    }

    public void markPhoneVerified(SharedPreferences preferences) {
        AppLogger.log(" called ");
        if (preferences != null) {
            // commit writes to storage synchronously, so a shouldShowOtp call straight after sees
            // the new value. A null preferences object is ignored.
            preferences.edit().putBoolean("IS_PHONENUMBER_VERIFIED", true).commit();
        }
    }

    public OtpDialogFragment buildOtpForm(String maskedNumber, String actualNumber) {
        OtpDialogFragment fragement = new OtpDialogFragment();
        WalletFormData walletFormData = new WalletFormData();
        walletFormData.setButtonText(context.getResources().getString(R.string.otp_verify));
        walletFormData.setMessage(context.getResources().getString(R.string.otp_message));
        walletFormData.setHint(context.getResources().getString(R.string.otp_hint));
        // The masked number appears in the title, while the actual number goes to the fragment
        // separately in setPhoneNumber.
        walletFormData.setTitle(context.getResources().getString(R.string.otp_verify_title, maskedNumber));

        List<InputValidator> validators = new ArrayList<InputValidator>();

        validators.add(new OtpValidator());
        walletFormData.setValidators(validators);
        fragement.setFormData(walletFormData);
        fragement.setRequest(new DefaultRequest());
        fragement.setPhoneNumber(actualNumber);
        return fragement;
    }
}
