package com.talrivio.consumer.olalinking;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;

/**
 * Shared by the OTP boxes: hands the whole code typed so far to the view's external watcher.
 */
class OtpTextWatcher implements TextWatcher {
    final OTPView view;

    OtpTextWatcher(OTPView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view.externalWatcher != null) {
            view.externalWatcher.afterTextChanged(new SpannableStringBuilder(view.getOtp()));
        }
    }
}
