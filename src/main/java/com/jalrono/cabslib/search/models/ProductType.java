/*
 * Lists the product types, each paired with a numeric code and a lowercase name; fromProductType
 * maps a code back to its constant.
 */
package com.jalrono.cabslib.search.models;

public enum ProductType {

    INTERCITY(1, "intercity"),
    INTRACITY(2, "intracity"),
    ONEWAY_INTERCITY(3, "oneway_intercity"),
    MULTIWAY_INTERCITY(4, "multiway_intercity");

    private int productType;

    private String productTypeName;

    public int getProductType() {
        return productType;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    ProductType(int productType, String productTypeName) {
        this.productType = productType;
        this.productTypeName = productTypeName;
    }

    /**
     * Linear search over the constants. An unknown code such as 0 or 5 falls back to INTRACITY
     * rather than null, while 3 gives ONEWAY_INTERCITY.
     */
    public static ProductType fromProductType(int productType) {
        for (ProductType pt : values()) {
            if (pt.getProductType() == productType) {
                return pt;
            }
        }
        return INTRACITY;
    }
}
