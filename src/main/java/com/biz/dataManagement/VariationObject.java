package com.biz.dataManagement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One variant of a product: a map {attribute id: value id} per attribute, as strings, and the
 * surcharge it adds to the product's price. The product screen also keeps its selection in one.
 */
public class VariationObject {
    private final ArrayList<HashMap<String, Object>> attributesArray = new ArrayList<>();
    private String variationId = "0", variationSurcharge = "0";

    public VariationObject() {}

    public VariationObject(String variationId, String variationSurcharge) {
        this.variationId = variationId;
        this.variationSurcharge = variationSurcharge;
    }

    public ArrayList<HashMap<String, Object>> getAttributesArray() { return attributesArray; }
    public String getVariationId() { return variationId; }
    public String getVariationSurcharge() { return variationSurcharge; }
}
