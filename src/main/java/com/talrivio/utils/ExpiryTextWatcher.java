/*
 * Formats a card expiry field as MM/yy while the user types, adding or removing the slash and
 * padding single-digit months. Corrections happen only while the text does not yet parse as MM/yy.
 * previousText on the edit text remembers the last result so that deletions can be told apart from
 * new input.
 */
package com.talrivio.utils;

import android.text.Editable;
import android.text.TextWatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class ExpiryTextWatcher implements TextWatcher {

    final ExpiryEditText editText;

    ExpiryTextWatcher(ExpiryEditText text) {
        this.editText = text;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String givenDate = s.toString();
        SimpleDateFormat dates = new SimpleDateFormat("MM/yy", Locale.GERMANY);
        Calendar enteredDate = Calendar.getInstance();
        try {
            enteredDate.setTime(dates.parse(givenDate));
        } catch (ParseException e) {

            // Two digits typed: a month up to 12 gets a slash, so 05 becomes 05/, and anything
            // higher, such as 13, clears the field.
            if (s.length() == 2 && !editText.previousText.endsWith("/") && givenDate.matches("\\d{2}")) {
                if (Integer.parseInt(givenDate) <= 12) {
                    editText.setText(editText.getText().toString() + "/");
                    editText.setSelection(editText.getText().toString().length());
                } else {
                    editText.setText("");
                    editText.setSelection(editText.getText().toString().length());
                }
            } else if (s.length() == 2 && editText.previousText.endsWith("/")) {
                // Two characters after text ending in a slash means the slash was deleted, so the
                // second digit goes too and 05/ becomes 0.
                if (Integer.parseInt(givenDate) <= 12) {
                    editText.setText(editText.getText().toString().substring(0, 1));
                    editText.setSelection(editText.getText().toString().length());
                } else {
                    editText.setText("");
                    editText.setSelection(editText.getText().toString().length());
                }
            } else if (s.length() == 1) {
                // A first digit of 2 to 9 can only start a single-digit month, so 3 becomes 03/; 0
                // and 1 wait for a second digit.
                if (Integer.parseInt(givenDate) > 1) {
                    editText.setText("0" + editText.getText().toString() + "/");
                    editText.setSelection(editText.getText().toString().length());
                }
            }
            editText.previousText = editText.getText().toString();
        }
    }
}
