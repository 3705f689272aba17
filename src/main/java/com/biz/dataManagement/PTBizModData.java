/*
 * Holds one module of a business app as plain strings, with the active flag stored as the text "1"
 * or "0" and read back as a boolean; toString yields the module's name, so any display that calls
 * toString shows that name.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One module (page) of a business app, with the server's key names as its fields.
 */
public class PTBizModData implements Serializable {
    /**
     * Every string starts empty rather than null, and a new module counts as active because
     * biz_mod_active starts at "1".
     */
    private String biz_mod_id = "", biz_mod_name = "", biz_mod_mobile_name = "", biz_mod_pic = "", biz_mod_active = "1", ms_view_type = "";

    public String getBiz_mod_id() { return biz_mod_id; }
    public String getBiz_mod_name() { return biz_mod_name; }
    public String getBiz_mod_mobile_name() { return biz_mod_mobile_name; }
    public String getBiz_mod_pic() { return biz_mod_pic; }
    public String getMs_view_type() { return ms_view_type; }
    /**
     * Only the exact text "1" counts as active; "0", an empty string or any other value reads as
     * inactive.
     */
    public boolean isActive() { return biz_mod_active.equals("1"); }
    public void setActive(boolean active) { biz_mod_active = active ? "1" : "0"; }
    public void setBiz_mod_name(String name) { biz_mod_name = name; }
    public void setBiz_mod_mobile_name(String name) { biz_mod_mobile_name = name; }
    public void setBiz_mod_pic(String pic) { biz_mod_pic = pic; }

    /**
     * Returns the name alone, so a list that prints its items by toString shows module names.
     */
    @Override
    public String toString() { return biz_mod_name; }
}
