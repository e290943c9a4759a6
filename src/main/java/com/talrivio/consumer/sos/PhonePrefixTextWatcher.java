/*
 * Keeps the "+91 " prefix in the phone field. It enables submit only when the text after the first
 * four characters passes isValidPhone and the name field is non-empty.
 */
package com.talrivio.consumer.sos;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.talrivio.utils.ValidationUtils;

class PhonePrefixTextWatcher implements TextWatcher {

    final AddEmergencyContactActivity activity;
    final EditText phoneField;
    final EditText nameField;
    final Button submitButton;

    PhonePrefixTextWatcher(AddEmergencyContactActivity activity, EditText phoneField,
            EditText nameField, Button submitButton) {
        this.activity = activity;
        this.phoneField = phoneField;
        this.nameField = nameField;
        this.submitButton = submitButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Restores the "+91 " prefix if removed, otherwise validates the number after it.
    @Override
    public void afterTextChanged(Editable s) {
        // The prefix may appear anywhere for this check, but validation always drops the first
        // four characters. For example, "+91 9876543210" validates "9876543210".
        if (!s.toString().contains("+91 ")) {
            // setText triggers this watcher again. The new text contains the prefix, so that
            // nested pass goes to the validation branch.
            phoneField.setText("+91 ");
            // Moves the cursor to the end so typing continues after the prefix.
            Selection.setSelection(phoneField.getText(), phoneField.getText().length());
        } else if (ValidationUtils.isValidPhone(s.toString().substring(4, s.toString().length()))
                && ValidationUtils.isNonEmpty(nameField.getText().toString())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
