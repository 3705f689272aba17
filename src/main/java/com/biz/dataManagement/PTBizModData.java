package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One module (page) of a business app. The field names are the server's keys, so Gson reads a
 * module straight from its JSON.
 */
public class PTBizModData implements Serializable {
    private String biz_mod_id, biz_mod_name, biz_mod_mobile_name, biz_mod_pic, ms_view_type, biz_mod_active = "1";

    public String getBiz_mod_id() { return biz_mod_id; }
    public String getBiz_mod_name() { return biz_mod_name; }
    public void setBiz_mod_name(String biz_mod_name) { this.biz_mod_name = biz_mod_name; }
    public String getBiz_mod_mobile_name() { return biz_mod_mobile_name; }
    public void setBiz_mod_mobile_name(String biz_mod_mobile_name) { this.biz_mod_mobile_name = biz_mod_mobile_name; }
    public String getBiz_mod_pic() { return biz_mod_pic; }
    public void setBiz_mod_pic(String biz_mod_pic) { this.biz_mod_pic = biz_mod_pic; }
    public boolean isActive() { return "1".equals(biz_mod_active); }
}
