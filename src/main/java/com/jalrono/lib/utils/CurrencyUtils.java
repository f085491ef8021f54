package com.jalrono.lib.utils;

import java.util.Currency;

/**
 * The currency prices are shown in, and its symbol.
 */
public class CurrencyUtils {

    public static final CurrencyUtils instance = new CurrencyUtils();

    public String currencyCode = "INR";

    public static CurrencyUtils getInstance() {
        return instance;
    }

    public String getCurrencySymbol() {
        return getCurrencySymbolForCode(currencyCode);
    }

    public String getCurrencySymbol(String code) {
        return getCurrencySymbolForCode(code);
    }

    /** The converter's symbol where it knows the code, else the JDK's; an unknown code is its own symbol. */
    public String getCurrencySymbolForCode(String code) {
        if (code == null) {
            code = currencyCode;
        }
        CurrencyConverter converter = CurrencyConverter.getInstance();
        String symbol = converter == null ? null : converter.getCurrencySymbol(code);
        if (symbol != null) {
            return symbol;
        }
        try {
            return Currency.getInstance(code).getSymbol();
        } catch (IllegalArgumentException e) {
            return code;
        }
    }
}
