// Replacement for the gateway framework's currency mapping: a numeric ISO 4217 code maps to its letter code.
package kd.ebg.egf.common.repository.currency;

import java.util.Currency;

public class MappingCurrencyRepository {

    private static final MappingCurrencyRepository INSTANCE = new MappingCurrencyRepository();

    public static MappingCurrencyRepository getInstance() {
        return INSTANCE;
    }

    public String getISOMappingCurrency(String code) {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (String.format("%03d", currency.getNumericCode()).equals(code)) {
                return currency.getCurrencyCode();
            }
        }
        return code;
    }
}
