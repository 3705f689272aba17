/*
 * A plain holder of a market business to open and the action to run on arrival, filled field by
 * field through its setters.
 */
package com.biz.dataManagement;

/**
 * A market business to open, with the action its app performs once open (open_coupon,
 * open_loyalty) on the deal given by action_id, action_mod_id and action_deal_view.
 */
public class MarketBizObject {
    /**
     * No constructor sets these, so each stays null until its setter runs. This class gives
     * getters only for the id and the action's type, id, module and view; the name, icon, layouts
     * and action title can only be set here.
     */
    private String biz_id, biz_short_name, biz_icon, ms_view_type, biz_layout, action, action_id, action_title, action_mod_id, action_deal_view;

    public String getBiz_id() { return biz_id; }
    public String getAction() { return action; }
    public String getAction_id() { return action_id; }
    public String getAction_mod_id() { return action_mod_id; }
    public String getAction_deal_view() { return action_deal_view; }

    public void setBiz_id(String biz_id) { this.biz_id = biz_id; }
    public void setBiz_short_name(String biz_short_name) { this.biz_short_name = biz_short_name; }
    public void setBiz_icon(String biz_icon) { this.biz_icon = biz_icon; }
    public void setMs_view_type(String ms_view_type) { this.ms_view_type = ms_view_type; }
    public void setBiz_layout(String biz_layout) { this.biz_layout = biz_layout; }
    public void setAction(String action) { this.action = action; }
    public void setAction_id(String action_id) { this.action_id = action_id; }
    public void setAction_title(String action_title) { this.action_title = action_title; }
    public void setAction_mod_id(String action_mod_id) { this.action_mod_id = action_mod_id; }
    public void setAction_deal_view(String action_deal_view) { this.action_deal_view = action_deal_view; }
}
