/*
 * Classifies a card number string by testing it against issuer-specific regular expressions on
 * prefix and length, with no checksum. isValidCard ORs six checks, while isAcceptedCard ORs four:
 * Visa, MasterCard, Maestro and UnionPay. Visa and MasterCard appear in both. Input must be digits
 * only, since spaces or dashes fail every pattern. Each check compiles its pattern anew on every
 * call.
 */
package com.jalrono.lib.bus.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CardNumberValidator {

    /**
     * Lengths the patterns allow: Visa 13 or 16 digits, MasterCard 16, Amex 15, UnionPay 16
     * starting with 6, and Maestro 12 to 19. Diners, Discover and JCB set only a minimum length, 7
     * or 8 digits, with no upper bound.
     */
    private static String VISA_PATTERN = "^4[0-9]{12}(?:[0-9]{3})?$";
    private static String MASTERCARD_PATTERN = "^5[1-5][0-9]{14}$";
    private static String AMEX_PATTERN = "^3[47][0-9]{13}$";
    private static String DINERS_PATTERN = "^3(?:0[0-5]|[68][0-9])[0-9]{4,}$";
    private static String DISCOVER_PATTERN = "^6(?:011|5[0-9]{2})[0-9]{3,}$";
    private static String JCB_PATTERN = "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$";
    private static String MAESTRO_PATTERN = "^(5018|5020|5038|6304|6759|6761|6763)[0-9]{8,15}$";
    private static String UNIONPAY_PATTERN = "^6[0-9]{15}$";


    /**
     * Stops at the first pattern that matches. A null number throws NullPointerException from
     * Pattern.matcher.
     */
    public static boolean isValidCard(String cardNum) {
        return isVisa(cardNum) || isMasterCard(cardNum) || isAmex(cardNum) || isDiners(cardNum) || isDiscover(cardNum) || isJcb(cardNum);
    }

    /**
     * Patterns can overlap. For example, a 16-digit number starting with 6011 passes isUnionPay
     * here even though Discover is not in this set.
     */
    public static boolean isAcceptedCard(String cardNum) {
        return isVisa(cardNum) || isMasterCard(cardNum) || isMaestro(cardNum) || isUnionPay(cardNum);
    }

    /**
     * matches() requires the whole string to fit the pattern, so any trailing or leading non-digit
     * character makes the check fail.
     */
    private static boolean isVisa(String cardNumber) {
        Pattern p = Pattern.compile(VISA_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

    private static boolean isMasterCard(String cardNumber) {
        Pattern p = Pattern.compile(MASTERCARD_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

    private static boolean isAmex(String cardNumber) {
        Pattern p = Pattern.compile(AMEX_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

    private static boolean isDiners(String cardNumber) {
        Pattern p = Pattern.compile(DINERS_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

    private static boolean isDiscover(String cardNumber) {
        Pattern p = Pattern.compile(DISCOVER_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

    private static boolean isJcb(String cardNumber) {
        Pattern p = Pattern.compile(JCB_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

    private static boolean isUnionPay(String cardNumber) {
        Pattern p = Pattern.compile(UNIONPAY_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

    private static boolean isMaestro(String cardNumber) {
        Pattern p = Pattern.compile(MAESTRO_PATTERN);
        Matcher m = p.matcher(cardNumber);
        return m.matches();
    }

}
