/*
 * On any touch of the phone field, resets its text to just the "+91 " prefix and puts the cursor
 * after it, discarding anything typed before.
 */
package com.talrivio.consumer.sos;

import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class PhonePrefixTouchListener implements View.OnTouchListener {

    final AddEmergencyContactActivity activity;
    final EditText phoneField;

    PhonePrefixTouchListener(AddEmergencyContactActivity activity, EditText phoneField) {
        this.activity = activity;
        this.phoneField = phoneField;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        phoneField.setText("+91 ");
        Selection.setSelection(phoneField.getText(), phoneField.getText().length());
        // Returning false leaves the event unconsumed, so the field still handles the touch
        // normally, for example taking focus.
        return false;
    }
}
