// Stand-in for the web analytics vendor's SDK (no registry serves it): what was done with the
// products of a sale the app reports.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    final Map<String, Object> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        fields.put("action", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        fields.put("affiliation", affiliation);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("revenue", revenue);
        return this;
    }

    public ProductAction setProductActionList(String list) {
        fields.put("list", list);
        return this;
    }

    public ProductAction setCheckoutOptions(String options) {
        fields.put("options", options);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
