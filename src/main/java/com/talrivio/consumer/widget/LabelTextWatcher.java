package com.talrivio.consumer.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows or hides the floating label as the text of its EditText changes.
 */
class LabelTextWatcher implements TextWatcher {
    final FloatLabelLayout layout;

    LabelTextWatcher(FloatLabelLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        layout.updateLabelState(true);
    }
}
