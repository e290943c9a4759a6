/*
 * Tracks edits to a CardNumberEditText. As the text changes, it tells the field's card type
 * listener when the number is cleared or begun. It then picks a card type from the digits with
 * spaces removed and sets that type's length cap and right-side icon. After each change, text that
 * doesn't match the field's card number pattern is cleaned and reformatted by the field's own
 * helpers and written back, with this watcher detached during the rewrite.
 */
package com.talrivio.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;

/**
 * This is the Class {@link CardNumberWatcher}, This is a watcher class, which has an implementation of the method called by the
 * {@link android.widget.TextView#addTextChangedListener(TextWatcher)} method.
 *
 */
class CardNumberWatcher implements TextWatcher {
    /**
     * The field being watched; its listener, filters, icon, error and text are all driven from
     * here.
     */
    final CardNumberEditText editText;

    CardNumberWatcher(CardNumberEditText et) {
        editText = et;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppLogger.log("text::" + s.length());
        // Length 1 is reached both by typing a first character and by deleting down to one, so
        // onCardNumberStarted fires in either case; a change that jumps past length 1, such as
        // pasting several digits at once, fires neither callback.
        if (s.length() == 0) {
            // If a card type listener is installed, lets alert it of the card
            // type change
            if (editText.cardTypeListener != null) {
                editText.cardTypeListener.onCardNumberCleared();
            }
        } else if (s.length() == 1) {
            // If a card type listener is installed, alert it that a card
            // number has been started
            if (editText.cardTypeListener != null) {
                editText.cardTypeListener.onCardNumberStarted();
            }
        }
        // Type matching runs on the text without spaces, so "4111 1111" is tested as "41111111".
        String cardText;
        if (s.toString().contains(" ")) {
            cardText = s.toString().replace(" ", "");
        } else {
            cardText = s.toString();
        }
        // The checks run in a fixed order and the first match wins, so text matched by two types
        // takes the earlier one. Each match caps the raw text length (spaces included), sets the
        // type's icon at the right and clears any error shown.
        if (CardValidator.matchesType(cardText, CardType.AMEX)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.amex), null);
            editText.setError(null);
        } else if (CardValidator.matchesType(cardText, CardType.DISCOVER)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.discover), null);
            editText.setError(null);
        } else if (CardValidator.matchesType(cardText, CardType.JCB)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.jcb), null);
            editText.setError(null);
        } else if (CardValidator.matchesType(cardText, CardType.DINERS_CLUB)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.diners_club), null);
            editText.setError(null);
        } else if (CardValidator.matchesType(cardText, CardType.VISA)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.visa), null);
            editText.setError(null);
        } else if (CardValidator.matchesType(cardText, CardType.MAESTRO)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.maestro), null);
            editText.setError(null);
        } else if (CardValidator.matchesType(cardText, CardType.MASTERCARD)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, editText.getResources().getDrawable(R.drawable.mastercard), null);
            editText.setError(null);
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text already matching the pattern is left alone, which is also what stops the cycle
        // after the rewrite below.
        if (s.length() > 0 && !CardNumberEditText.CARD_NUMBER_PATTERN.matcher(s).matches()) {
            String source = s.toString();
            String ssOutput = editText.cleanInput(source);

            String ssLast4digits = editText.formatCardNumber(ssOutput);

            String cardNumber = ssLast4digits;
            // Detaching first stops setText from calling back into this watcher; the cursor is put
            // at the end of the new text before the watcher is attached again.
            editText.removeTextChangedListener(this);
            editText.setText(cardNumber);
            editText.setSelection(cardNumber.length());
            editText.addTextChangedListener(this);
        }
    }
}
