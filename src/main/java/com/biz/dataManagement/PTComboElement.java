package com.biz.dataManagement;

/**
 * One entry of a spinner or combo list: an id, the text shown and an optional extra (an image).
 */
public class PTComboElement {
    private String id;
    private String value;
    private String extraData;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getExtraData() { return extraData; }
    public void setExtraData(String extraData) { this.extraData = extraData; }
}
