/*
 * After each change to its field, asks ResetPasswordFragment to refresh its button; the two other
 * callbacks do nothing.
 */
package com.talrivio.consumer.olalinking;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the reset-password screen's button as the field changes.
 */
class PasswordTextWatcher implements TextWatcher {
    final ResetPasswordFragment fragment;

    PasswordTextWatcher(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including programmatic setText, so the button always follows the
        // current content.
        fragment.refreshButtonState();
    }
}
