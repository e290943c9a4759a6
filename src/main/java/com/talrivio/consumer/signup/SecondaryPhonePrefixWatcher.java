/*
 * Text watcher that keeps activity.customerNumberInput starting with "+91" and blocks a zero as
 * the first digit after it. Only afterTextChanged does any work.
 */
package com.talrivio.consumer.signup;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

class SecondaryPhonePrefixWatcher implements TextWatcher {

    final SignInRegisterActivity activity;

    SecondaryPhonePrefixWatcher(SignInRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // Keeps the "+91" prefix and rejects a leading zero typed right after it.
    @Override
    public void afterTextChanged(Editable etd) {
        // Any edit that breaks the prefix, including deleting part of it, resets the field to
        // "+91" with the cursor at the end. The reset text passes both checks, so the re-entry
        // stops.
        if (!etd.toString().startsWith("+91")) {
            this.activity.customerNumberInput.setText("+91");
            Selection.setSelection(this.activity.customerNumberInput.getText(), this.activity.customerNumberInput.getText().length());
        }
        // A length of 4 with '0' at index 3, e.g. "+910", means a leading zero was typed, so it is
        // removed.
        if (etd.length() == 4 && etd.charAt(3) == 0x30) {
            this.activity.customerNumberInput.setText("+91");
            this.activity.customerNumberInput.setSelection(this.activity.customerNumberInput.getText().length());
        }
    }
}
