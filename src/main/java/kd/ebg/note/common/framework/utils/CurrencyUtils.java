package kd.ebg.note.common.framework.utils;

import java.util.Currency;

public class CurrencyUtils {

    /**
     * Throws unless the code is an ISO 4217 currency code.
     */
    public static void checkIsoCurrency(String code) {
        // Currency.getInstance throws IllegalArgumentException for an unknown code and
        // NullPointerException for null.
        Currency.getInstance(code);
    }
}
