/*
 * Fixed table of booking classes, each carrying a short code, a readable name and an integer
 * price, with parse to map a code back to its constant.
 */
package com.jalrono.train.ixitrain.model;

public enum FareClass {

    /**
     * Several constants share a price, so price alone cannot identify a class; ALL is a constant
     * of its own with its own code and price.
     */
    ONE_A("1A", "AC First Class", 3000), TWO_A("2A", "AC 2 Tier Sleeper", 2000), THREE_A("3A",
            "AC 3 Tier Sleeper", 1200), THREE_E("3E", "AC 3 Tier Economy", 600), CC("CC",
            "AC Chair Car", 1200), FC("FC", "First Class", 1200), SL("SL", "Sleeper Class", 600), TWO_S(
            "2S", "Second Sitting (Reserved)", 400), II("II", "Second Sitting (Unreserved)", 400), ALL(
            "ALL", "All Classes", 1000);

    private final String code;

    private final String typeName;

    private final int    price;

    private FareClass(String code, String typeName, int price) {
        this.code = code;
        this.typeName = typeName;
        this.price = price;
    }

    public String getCode() {
        return this.code;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public int getPrice() {
        return this.price;
    }

    /**
     * Matches code against each code ignoring case, so "sl" and "SL" both give SL. Any other text
     * gives null, and so does a null code because equalsIgnoreCase(null) is false, so callers must
     * handle a null result.
     */
    public static FareClass parse(String code) {
        return "ALL".equalsIgnoreCase(code) ? ALL
                : "1A".equalsIgnoreCase(code) ? ONE_A
                        : "2A".equalsIgnoreCase(code) ? TWO_A
                                : "3A".equalsIgnoreCase(code) ? THREE_A
                                        : "3E".equalsIgnoreCase(code) ? THREE_E
                                                : "CC".equalsIgnoreCase(code) ? CC
                                                        : "FC".equalsIgnoreCase(code) ? FC
                                                                : "SL".equalsIgnoreCase(code) ? SL
                                                                        : "2S"
                                                                                .equalsIgnoreCase(code) ? TWO_S
                                                                                : "II".equalsIgnoreCase(code) ? II
                                                                                        : null;
    }
}
