package com.biz.dataManagement;

import android.widget.ImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * One field of an admin form (assets/forms.json): the server name it is posted under, the layout
 * that shows it, its type (text, bigtext, image, pdf, hidden, section), its label, whether it is
 * required, the check its value passes (email, phone, url), the member of the edited object its
 * value comes from, and its value.
 */
public class PTField {
    private String serverName, uiElement, type, label, check, from, value = "";
    private boolean required;
    private List<PTComboElement> comboData;
    private ImageView image;

    /** A field as its form defines it: {name, ui, type, label, required, check, from}. */
    public PTField(JSONObject definition) {
        serverName = definition.optString("name");
        uiElement = definition.optString("ui");
        type = definition.optString("type", "text");
        label = definition.optString("label");
        required = definition.optBoolean("required");
        check = definition.optString("check");
        from = definition.optString("from");
    }

    public String getServerName() { return serverName; }
    public String getUiElement() { return uiElement; }
    public String getType() { return type; }
    public String getLabel() { return label; }
    public boolean isRequired() { return required; }
    public String getCheck() { return check; }
    public String getFrom() { return from; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value == null ? "" : value; }
    public List<PTComboElement> getComboData() { return comboData; }
    public ImageView getImage() { return image; }
    public void setImage(ImageView image) { this.image = image; }
}
