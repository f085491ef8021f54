package com.jalrono.sdk.flight.base.common;

/**
 * A class that defines an address partitioned across 4 lines.
 *
 */
public final class AddressBlock {

    /**
     * 1st line of the address.
     */
    private String line1;
    /**
     * 2nd line of the address.
     */
    private String line2;
    /**
     * 3rd line of the address.
     */
    private String line3;
    /**
     * 4th line of the address.
     */
    private String line4;

    /**
     * @param line1 the line1 to set
     */
    public void setLine1(String line1) {
        // Plain holder. Every line starts null, and no setter checks or trims its value.
        this.line1 = line1;
    }

    /**
     * @return the line2
     */
    public String getLine2() {
        return line2;
    }

    /**
     * @param line2 the line2 to set
     */
    public void setLine2(String line2) {
        this.line2 = line2;
    }

    /**
     * @param line3 the line3 to set
     */
    public void setLine3(String line3) {
        this.line3 = line3;
    }
    /**
     * @return the line4
     */
    public String getLine4() {
        return line4;
    }
    /**
     * @param line4 the line4 to set
     */
    public void setLine4(String line4) {
        this.line4 = line4;
    }
    
}
