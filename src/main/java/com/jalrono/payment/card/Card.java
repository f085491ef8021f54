/*
 * Holds a card's type and brand. The brand enum carries the per-brand rules used when a card
 * number is entered: a prefix pattern for detection, length limits, digit grouping for display and
 * a Luhn checksum. Detection, formatting and the checks all strip whitespace first, so they accept
 * numbers already spaced by formatNumber.
 */
package com.jalrono.payment.card;

import android.util.Log;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class Card implements Serializable {
    private final String TAG = Card.class.getName();
    private CardType cardType;
    private CardBrand cardBrand;

    /**
     * Upper-cases the name before valueOf, so "visa" becomes VISA. A name with no matching
     * constant falls back to UNKNOWN. A null name throws NullPointerException, which is not
     * caught.
     */
    public void setCardBrand(String cardBrand) {
        try {
            setCardBrand(CardBrand.valueOf(cardBrand.toUpperCase()));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Exception while detecting card brand, setting to UNKNOWN", e);
            setCardBrand(CardBrand.UNKNOWN);
        }
    }

    public void setCardType(CardType cardType) {
        try {
            this.cardType = cardType;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Exception while setting card type", e);
        }
    }

    public void setCardBrand(CardBrand cardBrand) {
        this.cardBrand = cardBrand;
    }

    public CardBrand getCardBrand() {
        return cardBrand;
    }

    public CardType getCardType() {
        return cardType;
    }

    public enum CardType {
        DEBIT_CARD, CREDIT_CARD
    }

    @Keep
    public enum CardBrand {

        /**
         * forCardNumber tries brands in declaration order and returns the first match, so where
         * prefixes overlap, as with DINERSCLUB and DINERS, the earlier constant wins.
         */
        MAESTRO("^(5018|5020|5038|6304|6759|676[1-3]|6220).*", 12, 19),
        VISA("^4.*", 13, 16),
        MASTERCARD("^5[1-5].*", 16, 16),
        DINERSCLUB("^(36|38|30[0-5]).*", 14, 14),
        DINERS("^(36|38|30[0-5]).*", 14, 14),
        JCB("^35.*", 16, 16),
        DISCOVER("^(6011|65|64[4-9]|622[1-9]).*", 16, 16),
        AMEX("^3[47].*", 15, 15),
        RUPAY("^(6061|6062|6063|6064|6065|6066|6067|6068|6069|607|608).*", 16, 16),
        UNKNOWN(".*", 1, 100);

        private final String pattern;
        private final int minLength;
        private final int maxLength;

        CardBrand(String pattern, int minLength, int maxLength) {
            this.pattern = pattern;
            this.minLength = minLength;
            this.maxLength = maxLength;
        }

        public static CardBrand forCardNumber(String cardNumber) {
            String input = cardNumber.replaceAll("\\s", "");
            List<CardBrand> matches = new ArrayList<>();
            for (CardBrand cardBrand : values()) {
                if (cardBrand != UNKNOWN && cardBrand.matches(input)) {
                    return cardBrand;
                }
            }
            return UNKNOWN;
        }

        public static CardBrand parse(String name) {
            try {
                return valueOf(name);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        public String formatNumber(String cardNumber) {
            String input = cardNumber.replaceAll("\\s", "");
            if (this != AMEX) {
                // Inserts a space after every four digits, and the lookahead keeps a space from
                // following the last group: 4111111111111111 becomes 4111 1111 1111 1111. AMEX
                // groups as 4-6-5 instead, so 378282246310005 becomes 3782 822463 10005.
                return input.replaceAll("(.{4})(?!$)", "$1 ");
            } else {
                return input
                        .replaceAll("^(.{4})(?!$)", "$1 ")
                        .replaceAll("^(.{4}\\s.{6})(?!$)", "$1 ");
            }
        }

        /**
         * Luhn checksum. Counting from the rightmost digit, even positions are added as they are,
         * and odd positions are doubled with 9 taken off when the double exceeds 9. For
         * 79927398713 the plain digits sum to 42 and the doubled ones to 28; the total of 70 is
         * divisible by 10, so the number passes. An empty input sums to 0 and returns true,
         * because length is checked separately by isWithinSizeLimits.
         */
        public boolean isValidCardNumber(String cardNumber) {
            String input = cardNumber.replaceAll("\\s", "");
            int sum = 0, scale = 0;
            StringBuffer reverse = new StringBuffer(input).reverse();
            for (int i = 0; i < reverse.length(); i++) {
                int digit = Character.digit(reverse.charAt(i), 10);
                if (i % 2 == 0) {
                    sum += digit;
                } else {
                    scale += digit * 2;
                    if (digit >= 5) {
                        scale -= 9;
                    }
                }
            }
            return (sum + scale) % 10 == 0;
        }

        public boolean isWithinSizeLimits(String cardNumber) {
            String input = cardNumber.replaceAll("\\s", "");
            // Both limits are inclusive, so VISA accepts 13 through 16 digits.
            return ((input.length() >= minLength) && (input.length() <= maxLength));
        }

        public int getMaxLength() {
            return maxLength;
        }

        public int getMinLength() {
            return minLength;
        }

        public boolean matches(String cardNumber) {
            // String.matches requires the whole input to match, which is why each pattern ends in
            // .*.
            return cardNumber.matches(pattern);
        }
    }
}
