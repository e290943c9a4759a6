/*
 * Rounds a price to a whole-number string with no grouping, using the device locale, so 149.5
 * gives 150 and 12345.4 gives 12345.
 */
package com.talrivio.utils;

import java.util.Locale;

public class PriceFormatter {

    public static String formatDecimal(double price) {
        return String.format(Locale.getDefault(), "%.0f", price);
    }
}
