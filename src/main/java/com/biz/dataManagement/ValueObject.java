package com.biz.dataManagement;

/**
 * One value of a product attribute (get_levels attr_values): its id, its name and, for a colour, the colour.
 */
public class ValueObject {
    private final int valId;
    private final String valName, valData;

    public ValueObject(int valId, String valName, String valData) {
        this.valId = valId;
        this.valName = valName;
        this.valData = valData;
    }

    public int getValId() { return valId; }
    public String getValName() { return valName; }
    public String getValData() { return valData; }
}
