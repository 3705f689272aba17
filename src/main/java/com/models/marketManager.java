/*
 * Three static parsers, each turning one JSON piece of a market reply into data objects, with no
 * shared state between them. Required keys are read with getString or getInt, which throw
 * JSONException when a key is missing or of the wrong kind. So one bad entry fails the whole call,
 * and the caller receives no partial list.
 */
package com.models;

import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.MarketDealObject;
import com.biz.dataManagement.MarketObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the replies of app_market.php into the market's data objects.
 */
public class marketManager {

    /** getMarketData: the market's colours. */
    public static MarketObject getMarketFromJson(JSONObject jsMain) throws JSONException {
        MarketObject mo = new MarketObject();
        // Both colours are required: a reply without main_color or accent_color throws instead of
        // giving a MarketObject with an empty colour.
        mo.setMainColor(jsMain.getString("main_color"));
        mo.setAccentColor(jsMain.getString("accent_color"));
        return mo;
    }

    /** getCategoryList's "data": one object per category. */
    public static ArrayList<CategoryObject> getCategories(JSONArray data) throws JSONException {
        ArrayList<CategoryObject> categories = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject cat = data.getJSONObject(i);
            // cat_id and cat_name must be present, while cat_biz_count falls back to 0. For
            // example, {"cat_id":4,"cat_name":"Food"} gives category 4 with a business count of 0.
            categories.add(new CategoryObject(cat.getInt("cat_id"), cat.getString("cat_name"), cat.optInt("cat_biz_count")));
        }
        return categories;
    }

    /** getDeals: one page of coupon and loyalty deals. */
    public static ArrayList<MarketDealObject> getDealsArray(JSONArray data) throws JSONException {
        ArrayList<MarketDealObject> deals = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject js = data.getJSONObject(i);
            MarketDealObject deal = new MarketDealObject();
            // All ten keys are required strings, so a deal missing any of them, such as mod_id,
            // aborts the page with a JSONException.
            deal.setDealType(js.getString("deal_type"));
            deal.setBiz_id(js.getString("biz_id"));
            deal.setBiz_short_name(js.getString("biz_short_name"));
            deal.setBiz_icon(js.getString("biz_icon"));
            deal.setMs_view_type(js.getString("ms_view_type"));
            deal.setBiz_layout(js.getString("biz_layout"));
            deal.setDealId(js.getString("deal_id"));
            deal.setDealTitle(js.getString("deal_title"));
            deal.setMod_id(js.getString("mod_id"));
            deal.setDeal_view(js.getString("deal_view"));
            deals.add(deal);
        }
        return deals;
    }
}
