/*
 * Drives the 30 second wait after an OTP request. Each tick fills the fragment's progress bar, and
 * at the end the screen switches to its not-received state with the keyboard and an error message.
 * Both callbacks do nothing once the fragment is no longer added, since its views and getString
 * need an attached fragment.
 */
package com.talrivio.consumer.olalinking;

import android.os.CountDownTimer;

import com.talrivio.consumer.R;

import java.util.concurrent.TimeUnit;

class OtpCountDownTimer extends CountDownTimer {

    long seconds;

    long minutes;

    final OtpVerificationFragment fragment;

    OtpCountDownTimer(OtpVerificationFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture,countDownInterval);
        this.fragment = fragment;
    }

    /*
         * @see android.os.CountDownTimer#onFinish()
         */
    @Override
    public void onFinish() {
        if (fragment.isAdded()) {
            fragment.showOtpNotReceived();
            fragment.showKeyboard();
            fragment.showErrorMessage(fragment.getString(R.string.otp_auto_verification_failed));
        }
    }

    /*
     * @see android.os.CountDownTimer#onTick(long)
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (fragment.isAdded()) {
            // Worked example: 20000 ms left gives minutes 0 and seconds 20, so progress is (30 -
            // 20) * 100 / 30 = 33, and seconds 0 would give 100. The formula matches the 30 second
            // length set by requestOtp.
            minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                    .toMinutes(millisUntilFinished));
           fragment. progressBar.setProgress((int) ((30L - seconds) * 100L / 30L));
        }
    }

}
