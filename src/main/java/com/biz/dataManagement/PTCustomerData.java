/*
 * Groups one customer's record as a JSONObject of details plus seven JSONArrays of related
 * entries, each stored by reference exactly as handed in, with no parsing here.
 */
package com.biz.dataManagement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The admin's card of one customer (app_admin getCustomer): details and the lists around them.
 */
public class PTCustomerData {
    /**
     * All members start null, so a getter called before its setter returns null.
     */
    private JSONObject details;
    private JSONArray history;
    private JSONArray groups;
    private JSONArray rewards;
    private JSONArray coupons;
    private JSONArray meetings;
    private JSONArray orders;
    private JSONArray loyaltyCards;

    public JSONObject getDetails() { return details; }
    public void setDetails(JSONObject details) { this.details = details; }
    public JSONArray getHistory() { return history; }
    public void setHistory(JSONArray history) { this.history = history; }
    public JSONArray getGroups() { return groups; }
    public void setGroups(JSONArray groups) { this.groups = groups; }
    /**
     * The last five lists have setters only in this class, so they can be stored but not read back
     * through it.
     */
    public void setRewards(JSONArray rewards) { this.rewards = rewards; }
    public void setCoupons(JSONArray coupons) { this.coupons = coupons; }
    public void setMeetings(JSONArray meetings) { this.meetings = meetings; }
    public void setOrders(JSONArray orders) { this.orders = orders; }
    public void setLoyaltyCards(JSONArray loyaltyCards) { this.loyaltyCards = loyaltyCards; }
}
