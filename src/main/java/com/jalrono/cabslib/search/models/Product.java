/*
 * Describes a bookable cab product: id, name, enabled flag, product type, rating summary and rate
 * cards. Rates are kept both as a single Rates and as a map keyed by string, and getFirstRates
 * picks one rate card out of such a map.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class Product implements Serializable {

    private static final long serialVersionUID = -2204476293621865787L;
    private int id;
    private String name;
    private boolean enabled;

    private Rates rates;
    private Map<String, Rates> ratesMap;

    private long totalRatings;
    private Rating rating;
    private ProductType productType;


    private Map<String, CabFilter> cabTypeMap;

    public Map<String, Rates> getRatesMap() {
        return ratesMap;
    }

    public void setRatesMap(Map<String, Rates> ratesMap) {
        this.ratesMap = ratesMap;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void setTotalRatings(long totalRatings) {
        this.totalRatings = totalRatings;
    }

    public void setCabTypeMap(Map<String, CabFilter> cabTypeMap) {
        this.cabTypeMap = cabTypeMap;
    }

    // Returns the first entry's rates, or null for an empty map
    public Rates getFirstRates(Map<String, Rates> ratesMap) {
        // Works on the map passed in, not on this object's ratesMap field. Which entry counts as
        // first follows the map's iteration order: insertion order for a LinkedHashMap, but
        // unspecified for a HashMap.
        Iterator it = ratesMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            return (Rates) pair.getValue();
        }

        return null;
    }
}
