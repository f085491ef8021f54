// Stand-in for the web analytics vendor's SDK (no registry serves it): a product of a sale the
// app reports.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each setter stores its value in an insertion-ordered map under a fixed key and returns this for
 * chaining; toString prints that map.
 */
public class Product {

    final Map<String, Object> fields = new LinkedHashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("name", name);
        return this;
    }

    public Product setBrand(String brand) {
        fields.put("brand", brand);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("category", category);
        return this;
    }

    public Product setVariant(String variant) {
        fields.put("variant", variant);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("price", price);
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("quantity", quantity);
        return this;
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
