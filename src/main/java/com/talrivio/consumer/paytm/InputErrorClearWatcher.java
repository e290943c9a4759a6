/*
 * Text watcher that, after each edit, moves the amount field's cursor to the end of the edited
 * text and clears any error shown on the field.
 */
package com.talrivio.consumer.paytm;

import android.text.Editable;
import android.text.TextWatcher;

class InputErrorClearWatcher implements TextWatcher {

    final PayTMActivity activity;

    InputErrorClearWatcher(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // s.length() is the new text length, e.g. 3 after "150", so the caret lands after the last
        // character.
        this.activity.amountInput.setSelection(s.length());
        this.activity.amountInput.setError(null);
    }
}
