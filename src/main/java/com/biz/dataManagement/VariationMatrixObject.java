package com.biz.dataManagement;

import java.util.ArrayList;

/**
 * The variants of the product on screen.
 */
public class VariationMatrixObject {
    private final ArrayList<VariationObject> variationsArray = new ArrayList<>();

    public ArrayList<VariationObject> getVariationsArray() { return variationsArray; }
}
