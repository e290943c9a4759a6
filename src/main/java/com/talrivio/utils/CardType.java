package com.talrivio.utils;

import java.util.regex.Pattern;

/**
 * Card schemes told apart by the leading digits of the card number.
 */
public enum CardType {
    AMEX("^3[47]\\d*"),
    DISCOVER("^(6011|65|64[4-9]|622)\\d*"),
    JCB("^35(2[89]|[3-8]\\d)\\d*"),
    DINERS_CLUB("^3(0[0-5]|[689])\\d*"),
    VISA("^4\\d*"),
    MAESTRO("^(5[06-8]|6\\d)\\d*"),
    MASTERCARD("^(5[1-5]|2[2-7])\\d*");

    final Pattern prefix;

    CardType(String prefix) {
        this.prefix = Pattern.compile(prefix);
    }
}
