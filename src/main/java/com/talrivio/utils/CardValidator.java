package com.talrivio.utils;

/**
 * Checks and formatting for the card holder's details.
 */
public class CardValidator {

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
