/*
 * Keeps the submit button enabled only while the name field is non-empty and the phone field holds
 * exactly 14 characters. Each text change in a field it is attached to re-checks both fields, so
 * the button follows the latest state of the form.
 */
package com.talrivio.consumer.sos;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.talrivio.utils.ValidationUtils;

class ContactFormWatcher implements TextWatcher {

    final AddEmergencyContactActivity activity;
    final EditText nameField;
    final EditText phoneField;
    final Button submitButton;

    ContactFormWatcher(AddEmergencyContactActivity activity, EditText nameField, EditText phoneField, Button submitButton) {
        this.activity = activity;
        this.nameField = nameField;
        this.phoneField = phoneField;
        this.submitButton = submitButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // "+91 " followed by a 10-digit number is 14 characters long.
    @Override
    public void afterTextChanged(Editable s) {
        // Only the length is tested here, not the digits: any 14 characters pass, while a
        // 13-character entry such as a 9-digit number after the prefix disables the button.
        if (ValidationUtils.isNonEmpty(nameField.getText().toString())
                && phoneField.getText().length() == 14) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }
}
