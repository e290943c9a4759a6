/*
 * Callbacks for digit entry and removal in an OTP field.
 */
package com.talrivio.consumer.olalinking;

public interface OtpInputCallback {

    void onDigitAdded(String digit);
    void onFirstDigitAdded();
    void onDigitRemoved();
    void onFirstDigitRemoved();

}
