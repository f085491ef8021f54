/*
 * Fixed budget bands, each pairing a display label with a value string of the form lower~upper.
 */
package com.jalrono.lib.packages.common.entity;

public enum PackageBudget
{
    RANGE1("Less than ₹10000", "0~10000"),
    RANGE2("₹10000 To ₹20000", "10000~20000"),
    RANGE3("₹20000 To ₹35000", "20000~35000"),
    RANGE4("₹35000 To ₹50000", "35000~50000"),
    RANGE5("₹50000 To ₹80000", "50000~80000"),
    RANGE6("₹80000 To ₹120000", "80000~120000"),
    RANGE7("₹120000 To ₹150000", "120000~150000"),
    /**
     * RANGE8 has only a lower bound, so its value has no '~'; splitting it on '~' gives one part,
     * "150000".
     */
    RANGE8("Above ₹150000", "150000");

    private String name;

    private String value;

    PackageBudget(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
