package com.talrivio.utils;

/**
 * Checks a card number (digits only) against a card scheme, and formats the card holder's name.
 */
public class CardValidator {

    public static boolean matchesType(String cardNumber, CardType type) {
        return cardNumber != null && type.prefix.matcher(cardNumber).matches();
    }

    /**
     * Trims the name, joins its words with single spaces and capitalises the first letter of each
     * word; null gives "".
     */
    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder formatted = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (word.length() == 0) {
                continue;
            }
            if (formatted.length() > 0) {
                formatted.append(' ');
            }
            formatted.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
        }
        return formatted.toString();
    }
}
