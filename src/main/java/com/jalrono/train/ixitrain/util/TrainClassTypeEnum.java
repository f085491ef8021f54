/*
 * Lists the train reservation classes, each pairing the short code used in data with a readable
 * name. fromCode maps a code back to its constant and throws IllegalArgumentException for anything
 * it doesn't know.
 */
package com.jalrono.train.ixitrain.util;

public enum TrainClassTypeEnum {

    ONE_A("1A", "AC First Class"),
    TWO_A("2A", "AC 2 Tier Sleeper"),
    THREE_A("3A", "AC 3 Tier Sleeper"),
    THREE_E("3E", "AC 3 Tier Economy"),
    CC("CC", "AC Chair Car"),
    FC("FC", "First Class"),
    SL("SL", "Sleeper Class"),
    TWO_S("2S", "Second Sitting (Reserved)");
    private final String type;
    private final String typeName;

    private TrainClassTypeEnum(String type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    public String getType() {
        return type;
    }

    /**
     * Matching ignores case, so "sl" and "SL" both give SL; null fails every equalsIgnoreCase test
     * and reaches the throw, and " 1A" with a space is not trimmed, so it is rejected too.
     */
    public static TrainClassTypeEnum fromCode(String trainClass) throws IllegalArgumentException {
        if ("1A".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.ONE_A;
        } else if ("2A".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.TWO_A;
        } else if ("3A".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.THREE_A;
        } else if ("3E".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.THREE_E;
        } else if ("CC".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.CC;
        } else if ("FC".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.FC;
        } else if ("SL".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.SL;
        } else if ("2S".equalsIgnoreCase(trainClass)) {
            return TrainClassTypeEnum.TWO_S;
        } else {
            throw new IllegalArgumentException("Can't recognize the fare class: " + trainClass);
        }
    }
}
