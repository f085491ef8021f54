/*
 * Travel class codes, each paired with a display name, covering flight cabins (E, B, F) and train
 * classes (1A to II), plus ALL and an empty entry. parse maps a code string to its constant.
 */
package com.jalrono.mypnrlib.model;

public enum ClassTypeEnum {
    ECONOMY("E", "Economy"),
    BUSINESS("B", "Business"),
    FIRST("F", "First"),
    ONE_A("1A", "AC First Class"),
    TWO_A("2A", "AC 2 Tier Sleeper"),
    THREE_A("3A", "AC 3 Tier Sleeper"),
    THREE_E("3E", "AC 3 Tier Economy"),
    CC("CC", "AC Chair Car"),
    FC("FC", "First Class"),
    SL("SL", "Sleeper Class"),
    TWO_S("2S", "Second Sitting (Reserved)"),
    II("II", "Second Sitting (Unreserved)"),
    ALL("ALL", "All Classes"),
    EMPTY("", "");

    private final String type;

    private final String typeName;

    private ClassTypeEnum(String type, String typeName) {
        this.type = type;
        this.typeName = typeName;
    }

    public String type() {
        return type;
    }

    public String typeName() {
        return typeName;
    }

    /**
     * Matching ignores case, so "sl" gives SL and "" gives EMPTY. Input that matches no code, null
     * included, throws IllegalArgumentException; for null the message ends in "null". Matching is
     * on the code only, never on the display name.
     */
    public static ClassTypeEnum parse(String classType) throws IllegalArgumentException {

        ClassTypeEnum classTypeEnum;

        if ("ALL".equalsIgnoreCase(classType)) {
            classTypeEnum = ALL;
        } else if ("1A".equalsIgnoreCase(classType)) {
            classTypeEnum = ONE_A;
        } else if ("2A".equalsIgnoreCase(classType)) {
            classTypeEnum = TWO_A;
        } else if ("3A".equalsIgnoreCase(classType)) {
            classTypeEnum = THREE_A;
        } else if ("3E".equalsIgnoreCase(classType)) {
            classTypeEnum = THREE_E;
        } else if ("CC".equalsIgnoreCase(classType)) {
            classTypeEnum = CC;
        } else if ("FC".equalsIgnoreCase(classType)) {
            classTypeEnum = FC;
        } else if ("SL".equalsIgnoreCase(classType)) {
            classTypeEnum = SL;
        } else if ("2S".equalsIgnoreCase(classType)) {
            classTypeEnum = TWO_S;
        } else if ("II".equalsIgnoreCase(classType)) {
            classTypeEnum = II;
        } else if ("E".equalsIgnoreCase(classType)) {
            classTypeEnum = ECONOMY;
        } else if ("B".equalsIgnoreCase(classType)) {
            classTypeEnum = BUSINESS;
        } else if ("F".equalsIgnoreCase(classType)) {
            classTypeEnum = FIRST;
        } else if ("".equalsIgnoreCase(classType)) {
            classTypeEnum = EMPTY;
        } else {
            throw new IllegalArgumentException("Can't recognize the fare class: " + classType);
        }
        return classTypeEnum;
    }

}
