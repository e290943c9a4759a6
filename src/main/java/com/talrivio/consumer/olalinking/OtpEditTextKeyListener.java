/*
 * Turns key-down events in an OtpEditText into calls on its otpListener. The first-digit variants
 * are chosen by whether the field was empty before the key took effect.
 */
package com.talrivio.consumer.olalinking;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

class OtpEditTextKeyListener implements View.OnKeyListener {
    final OtpEditText editText;

    OtpEditTextKeyListener(OtpEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            String text = editText.getText().toString();
            // getUnicodeChar returns 0 for keys with no character, such as delete. 0 is not a
            // digit, so those keys fall through to the delete check.
            char keyPressed = (char) event.getUnicodeChar();
            String charStr = String.valueOf(keyPressed);
            if (TextUtils.isDigitsOnly(charStr)) {
                if (text.length() > 0)
                    editText.otpListener.onDigitAdded(charStr);
                else
                    editText.otpListener.onFirstDigitAdded();
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (text.length() == 0)
                    editText.otpListener.onFirstDigitRemoved();
                else
                    editText.otpListener.onDigitRemoved();
            }
        }
        // Returning false lets the EditText still apply the key normally.
        return false;
    }
}
