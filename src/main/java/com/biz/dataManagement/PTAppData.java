/*
 * A mutable holder for one managed app, filled field by field through its setters. getModuleById
 * searches the module list it carries. As a Serializable it is passed whole to the next screen, so
 * everything it holds goes with it.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One app an admin manages: the app list's fields (adminManager.getBizListFromJson) and the
 * business data MyApp loads (appManager.fillAppDataFromJson). Handed on as "app_data".
 */
public class PTAppData implements Serializable {
    /**
     * Only groups and employees ("[]") and biz_status ("") have initial values, so an app whose
     * groups or employees were never set still reads as an empty JSON array. Every other text
     * field is null until set.
     */
    private String name, appId, firstModuleId, numberOfModules, viewType, appLayout, iconImageName, installs, pushLeft,
            couponsLeft, biz_theme_name, biz_theme_name_full, totalRevenue, currency, symbol, symbolId, permissions, groups = "[]", employees = "[]",
            biz_status = "", biz_trial_days, theme_color_1, theme_color_2, theme_color_3, theme_color_4, theme_color_5;
    /**
     * Not the owner unless setOwner(true) is called.
     */
    private boolean owner;
    /**
     * These ids and the sale flag are 0 until set.
     */
    private int client_id, reseller_id, accountId, biz_on_sale;
    /**
     * Starts empty, so getModuleById returns null on an app whose modules were never set.
     */
    private ArrayList<PTBizModData> modules = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getFirstModuleId() { return firstModuleId; }
    public void setFirstModuleId(String firstModuleId) { this.firstModuleId = firstModuleId; }
    public String getNumberOfModules() { return numberOfModules; }
    public void setNumberOfModules(String numberOfModules) { this.numberOfModules = numberOfModules; }
    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }
    public String getAppLayout() { return appLayout; }
    public void setAppLayout(String appLayout) { this.appLayout = appLayout; }
    public String getIconImageName() { return iconImageName; }
    public void setIconImageName(String iconImageName) { this.iconImageName = iconImageName; }
    public String getInstalls() { return installs; }
    public void setInstalls(String installs) { this.installs = installs; }
    public String getPushLeft() { return pushLeft; }
    public void setPushLeft(String pushLeft) { this.pushLeft = pushLeft; }
    public String getCouponsLeft() { return couponsLeft; }
    public void setCouponsLeft(String couponsLeft) { this.couponsLeft = couponsLeft; }
    public String getBiz_theme_name() { return biz_theme_name; }
    public void setBiz_theme_name(String biz_theme_name) { this.biz_theme_name = biz_theme_name; }
    public String getBiz_theme_name_full() { return biz_theme_name_full; }
    public void setBiz_theme_name_full(String biz_theme_name_full) { this.biz_theme_name_full = biz_theme_name_full; }
    /**
     * Revenue, currency and symbol fields can be set but have no getters in this class.
     */
    public void setTotalRevenue(String totalRevenue) { this.totalRevenue = totalRevenue; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public void setSymbolId(String symbolId) { this.symbolId = symbolId; }
    public String getPermissions() { return permissions; }
    public void setPermissions(String permissions) { this.permissions = permissions; }
    public String getBiz_status() { return biz_status; }
    public void setBiz_status(String biz_status) { this.biz_status = biz_status; }
    public String getBiz_trial_days() { return biz_trial_days; }
    public void setBiz_trial_days(String biz_trial_days) { this.biz_trial_days = biz_trial_days; }
    public String getTheme_color_1() { return theme_color_1; }
    public void setTheme_color_1(String color) { theme_color_1 = color; }
    public String getTheme_color_2() { return theme_color_2; }
    public void setTheme_color_2(String color) { theme_color_2 = color; }
    public String getTheme_color_3() { return theme_color_3; }
    public void setTheme_color_3(String color) { theme_color_3 = color; }
    public String getTheme_color_4() { return theme_color_4; }
    public void setTheme_color_4(String color) { theme_color_4 = color; }
    public void setTheme_color_5(String color) { theme_color_5 = color; }
    public boolean isOwner() { return owner; }
    public void setOwner(boolean owner) { this.owner = owner; }
    /**
     * client_id has a setter only here.
     */
    public void setClient_id(int client_id) { this.client_id = client_id; }
    public int getReseller_id() { return reseller_id; }
    public void setReseller_id(int reseller_id) { this.reseller_id = reseller_id; }
    public int getAccountId() { return accountId; }
    public void setAccountId(int accountId) { this.accountId = accountId; }
    public int getBiz_on_sale() { return biz_on_sale; }
    public void setBiz_on_sale(int biz_on_sale) { this.biz_on_sale = biz_on_sale; }
    public ArrayList<PTBizModData> getModules() { return modules; }
    /**
     * Replaces the list that getModuleById searches with the given one, which is held as it is,
     * not copied.
     */
    public void setModules(ArrayList<PTBizModData> modules) { this.modules = modules; }
    /** The business's customer groups and employees as the server lists them (JSON arrays). */
    public String getGroups() { return groups; }
    /**
     * The text is stored as given, with no check that it is a JSON array.
     */
    public void setGroups(String groups) { this.groups = groups; }
    public String getEmployees() { return employees; }
    public void setEmployees(String employees) { this.employees = employees; }

    /**
     * A linear search; the first module whose id equals the given one wins, and null comes back
     * when none matches.
     */
    public PTBizModData getModuleById(String id) {
        for (PTBizModData module : modules) if (module.getBiz_mod_id().equals(id)) return module;
        return null;
    }
}
