package com.talrivio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Card number field: groups the digits by four and shows the scheme's logo as it is typed.
 */
public class CardNumberEditText extends EditText {

    /** Digits in groups of four, the last group possibly shorter. */
    static final Pattern CARD_NUMBER_PATTERN = Pattern.compile("^(\\d{4} )*\\d{1,4}$");

    CardTypeListener cardTypeListener;

    /** Told when the number is cleared and when its first digit is typed. */
    public interface CardTypeListener {
        void onCardNumberCleared();

        void onCardNumberStarted();
    }

    public CardNumberEditText(Context context) {
        super(context);
        addTextChangedListener(new CardNumberWatcher(this));
    }

    public CardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new CardNumberWatcher(this));
    }

    public CardNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(new CardNumberWatcher(this));
    }

    String cleanInput(String input) {
        return input.replaceAll("\\D", "");
    }

    String formatCardNumber(String digits) {
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }
}
