package com.talrivio.utils;

/**
 * Checks a card number (digits only) against a card scheme.
 */
public class CardValidator {

    public static boolean matchesType(String cardNumber, CardType type) {
        return cardNumber != null && type.prefix.matcher(cardNumber).matches();
    }
}
