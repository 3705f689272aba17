/*
 * A plain holder of one market deal and the business it belongs to, filled field by field through
 * its setters and read back through matching getters.
 */
package com.biz.dataManagement;

/**
 * A coupon or loyalty deal of a market business (app_market getDeals).
 */
public class MarketDealObject {
    /**
     * With no constructor, every field is null until its setter runs; mod_id and deal_view locate
     * the deal inside the business's app, and the business fields describe that app.
     */
    private String dealType, biz_id, biz_short_name, biz_icon, ms_view_type, biz_layout, dealId, dealTitle, mod_id, deal_view;

    public String getDealType() { return dealType; }
    public String getBiz_id() { return biz_id; }
    public String getBiz_short_name() { return biz_short_name; }
    public String getBiz_icon() { return biz_icon; }
    public String getMs_view_type() { return ms_view_type; }
    public String getBiz_layout() { return biz_layout; }
    public String getDealId() { return dealId; }
    public String getDealTitle() { return dealTitle; }
    public String getMod_id() { return mod_id; }
    public String getDeal_view() { return deal_view; }

    public void setDealType(String dealType) { this.dealType = dealType; }
    public void setBiz_id(String biz_id) { this.biz_id = biz_id; }
    public void setBiz_short_name(String biz_short_name) { this.biz_short_name = biz_short_name; }
    public void setBiz_icon(String biz_icon) { this.biz_icon = biz_icon; }
    public void setMs_view_type(String ms_view_type) { this.ms_view_type = ms_view_type; }
    public void setBiz_layout(String biz_layout) { this.biz_layout = biz_layout; }
    public void setDealId(String dealId) { this.dealId = dealId; }
    public void setDealTitle(String dealTitle) { this.dealTitle = dealTitle; }
    public void setMod_id(String mod_id) { this.mod_id = mod_id; }
    public void setDeal_view(String deal_view) { this.deal_view = deal_view; }
}
