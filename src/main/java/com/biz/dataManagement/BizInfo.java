/*
 * Holds one business at a time in static state. The constructor reads the device's favourite and
 * admin flags for an id. Then fillData (server reply) or fillDataDB (saved copy) runs fill, which
 * replaces the general info, theme, module list and raw JSON in BizProperty and sets dataFull.
 * fillData also mirrors the modules and coupons into tbl_biz_module and tbl_coupons, and
 * saveFavorite writes the raw JSON that fillDataDB later reads back. The level cache and the
 * selected product in BizProperty are left alone by fill, so they outlive a reload.
 */
package com.biz.dataManagement;

import android.content.Context;

import com.google.gson.Gson;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business that the app shows. BizProperty holds its properties: fillData takes them from the
 * server's get_biz reply and keeps its modules (tbl_biz_module) and coupons (tbl_coupons) on the
 * device; saveFavorite/updateFavorite keep the whole business in tbl_favorites, from which
 * fillDataDB takes it offline.
 */
public class BizInfo {

    /** tbl_coupons column and the server's coupon key it is filled from. */
    private static final String[][] COUPON_COLUMNS = {{"cou_id", "recordID"}, {"cou_type", "cuponType"}, {"cou_laimed", "cuponClaimed"},
            {"cou_header", "cuponHeader"}, {"cou_image", "cuponImage"}, {"cou_description", "shortDescription"}, {"cou_timeLeft", "timeLeft"},
            {"cou_hours", "hours"}, {"cou_disclaimer", "disclaimer"}, {"cou_fulldescription", "full_description"}, {"cou_terms", "terms"},
            {"cou_enddate", "enddate"}, {"cou_bizIcon", "bizIcon"}, {"cou_cat_name", "cat_name"}, {"price", "price"}, {"vat", "vat"},
            {"item_id", "item_id"}, {"redeem_code", "redeem_code"}};

    /**
     * Gson fills this from the whole business JSON in fill, taking only the keys that match its
     * field names; keys the reply lacks keep the initial values below.
     */
    public static class BizGeneralInfo {
        /**
         * The defaults make an unfilled business read as id "0", layout "1" and, through the "1"
         * checks in BizProperty, as taking no payments and having no geo push.
         */
        private String biz_id = "0", biz_short_name = "", biz_icon = "", biz_layout = "1", biz_mainmenu_view_type = "",
                accept_payments = "0", biz_has_geo_push = "0", ess_currency = "";

        public String getBiz_id() { return biz_id; }

        public void setBiz_id(String biz_id) { this.biz_id = biz_id; }

        public String getBiz_short_name() { return biz_short_name; }

        /** The variants of the product get_levels last brought (main), and those still matching the customer's choice (temp). */
        private transient VariationMatrixObject currentMainMatrix = new VariationMatrixObject(), currentTempMatrix = new VariationMatrixObject();

        public VariationMatrixObject getCurrentMainMatrix() { return currentMainMatrix; }
        public VariationMatrixObject getCurrentTempMatrix() { return currentTempMatrix; }

        /**
         * Main takes the given matrix itself, while temp is a new matrix that starts with the same
         * variations, so the customer's choice can narrow temp from the full set.
         */
        public void setCurrentMatrix(VariationMatrixObject matrix) {
            currentMainMatrix = matrix;
            currentTempMatrix = new VariationMatrixObject();
            currentTempMatrix.getVariationsArray().addAll(matrix.getVariationsArray());
        }
    }

    /** The business's theme: its name on the theme host and its five colours. */
    public static class ThemeObject {
        /**
         * Every field but the background type starts as ""; the background type stays null unless
         * the JSON carries it.
         */
        private String biz_theme_name = "", biz_theme_name_origin = "", biz_theme_bckg_type, biz_theme_color1 = "",
                biz_theme_color2 = "", biz_theme_color3 = "", biz_theme_color4 = "", biz_theme_color5 = "";

        public String getBiz_theme_name() { return biz_theme_name; }
        public String getBiz_theme_name_origin() { return biz_theme_name_origin; }
        public String getBiz_theme_bckg_type() { return biz_theme_bckg_type; }
        public String getBiz_theme_color1() { return biz_theme_color1; }
        public String getBiz_theme_color2() { return biz_theme_color2; }
        public String getBiz_theme_color3() { return biz_theme_color3; }
        public String getBiz_theme_color4() { return biz_theme_color4; }
        public String getBiz_theme_color5() { return biz_theme_color5; }
        public void setBiz_theme_color1(String c) { biz_theme_color1 = c; }
        public void setBiz_theme_color2(String c) { biz_theme_color2 = c; }
        public void setBiz_theme_color3(String c) { biz_theme_color3 = c; }
        public void setBiz_theme_color4(String c) { biz_theme_color4 = c; }
        public void setBiz_theme_color5(String c) { biz_theme_color5 = c; }
    }

    /**
     * All state is static, so there is one loaded business for the whole process, and each fill
     * overwrites the previous one.
     */
    public static class BizProperty {
        /**
         * dataFull turns true only in fill; is_admin and in_favorites come from the BizInfo
         * constructor, and saveFavorite also updates in_favorites.
         */
        private static boolean is_admin = false, is_active = false, dataFull = false;
        private static String in_favorites = "0";
        /**
         * The raw JSON of the last fill; fillData reads the coupons from it, and saveFavorite
         * stores it and its icon name.
         */
        private static JSONObject bizData = new JSONObject();
        private static ArrayList<PTBizModData> modules = new ArrayList<>();

        /**
         * fill swaps in new objects rather than updating these, so a reference taken before a
         * reload keeps the old values.
         */
        public static BizGeneralInfo bizGeneralInfoData = new BizGeneralInfo();
        public static ThemeObject themeObject = new ThemeObject();
        public static ArrayList<PTCouponObject> savedCouponObects = new ArrayList<>();

        public static boolean get_is_admin() { return is_admin; }
        public static void set_is_active(boolean active) { is_active = active; }
        public static boolean get_dataFull() { return dataFull; }
        public static void set_dataFull(boolean full) { dataFull = full; }
        public static String get_in_favorites() { return in_favorites; }
        public static String get_biz_layout() { return bizGeneralInfoData.biz_layout; }
        public static String get_biz_mainmenu_view_type() { return bizGeneralInfoData.biz_mainmenu_view_type; }
        /**
         * Only the exact text "1" counts; "0", "" or any other value gives false.
         */
        public static boolean isAccept_payments() { return bizGeneralInfoData.accept_payments.equals("1"); }
        public static boolean isBiz_has_geo_push() { return bizGeneralInfoData.biz_has_geo_push.equals("1"); }
        public static String get_ess_currency() { return bizGeneralInfoData.ess_currency; }

        /** The active modules in their order, under the keys "0", "1", ... */
        public static Map<String, PTBizModData> get_filtered_biz_modules() {
            Map<String, PTBizModData> filtered = new LinkedHashMap<>();
            // The key is the map's size before the put, so the keys stay consecutive even when
            // inactive modules are skipped: active A, inactive B, active C give "0"→A and "1"→C.
            for (PTBizModData m : modules) if (m.isActive()) filtered.put(String.valueOf(filtered.size()), m);
            return filtered;
        }

        public static PTBizModData get_biz_module_with_id(String id) {
            // The first module with that id wins; null when none has it.
            for (PTBizModData m : modules) if (m.getBiz_mod_id().equals(id)) return m;
            return null;
        }

        /** The product a push opened, for the product screen. */
        private static PTBizLevelData selectedProduct = new PTBizLevelData();

        public static PTBizLevelData get_selectedProduct() { return selectedProduct; }
        public static void set_selectedProduct(PTBizLevelData product) { selectedProduct = product; }

        /** Content elements as appApi.get_levels last fetched them, by module, level and parent. */
        private static HashMap<String, ArrayList<PTBizLevelData>> biz_levels = new HashMap<>();

        public static ArrayList<PTBizLevelData> get_biz_levelsWithParams(String modId, String levelNo, String parent) {
            // The key joins the three parts with "/": module "12", level "1", parent "0" give
            // "12/1/0". An unknown key yields a fresh empty list that is not stored in the cache.
            ArrayList<PTBizLevelData> levels = biz_levels.get(modId + "/" + levelNo + "/" + parent);
            return levels == null ? new ArrayList<PTBizLevelData>() : levels;
        }

        public static void set_biz_levelsWithParams(String modId, String levelNo, String parent, ArrayList<PTBizLevelData> levels) {
            // Replaces whatever list was cached under the same key.
            biz_levels.put(modId + "/" + levelNo + "/" + parent, levels);
        }
    }

    /**
     * The business id that every tbl_favorites, tbl_biz_module and tbl_coupons write of this
     * instance is keyed on.
     */
    private final String bizId;

    /** Reads what the device keeps about the business: whether it is a favourite and whether this device administers it. */
    public BizInfo(String bizId, Context context) {
        this.bizId = bizId;
        dbUtils db = new dbUtils(context);
        // Any count above zero counts as a favourite, so duplicate rows still give "1".
        BizProperty.in_favorites = db.dbGetInt("select count(*) from tbl_favorites where biz_id=?", bizId) > 0 ? "1" : "0";
        BizProperty.is_admin = db.dbGetInt("select count(*) from tbl_Biz_Admin where ba_biz_id=?", bizId) > 0;
    }

    /** Takes the business from the server's get_biz reply (its first row); an empty reply throws. */
    public void fillData(ArrayList<HashMap<String, Object>> response, Context context) throws JSONException {
        // Only the first row is used; it is turned into a JSONObject and fill sets the static
        // state before the tables are rewritten.
        fill(new JSONObject(response.get(0)));
        dbUtils db = new dbUtils(context);
        // Deleting first makes the table hold exactly the modules of this reply, in the order fill
        // parsed them.
        db.dbExecuteSQL("delete from tbl_biz_module where bm_biz_id=?", bizId);
        for (PTBizModData m : BizProperty.modules)
            db.dbExecuteSQL("insert into tbl_biz_module (bm_biz_id,bm_biz_mod_mod_id,bm_biz_mod_mod_name) values (?,?,?)", bizId, m.getBiz_mod_id(), m.getBiz_mod_name());
        db.dbExecuteSQL("delete from tbl_coupons where cou_biz_id=?", bizId);
        // A reply without a coupons array gives an empty one, so the business's coupon rows are
        // deleted and none are inserted.
        JSONArray coupons = array(BizProperty.bizData, "coupons");
        for (int i = 0; i < coupons.length(); i++) {
            // The statement is built for each coupon from the fixed column table: "cou_biz_id"
            // plus its 18 columns, with 19 "?" marks and 19 values in the same order.
            String columns = "cou_biz_id", marks = "?";
            ArrayList<Object> values = new ArrayList<>();
            values.add(bizId);
            for (String[] c : COUPON_COLUMNS) {
                columns += "," + c[0];
                marks += ",?";
                // optString stores "" for a key the coupon lacks; an element of the array that is
                // not a JSON object makes getJSONObject throw.
                values.add(coupons.getJSONObject(i).optString(c[1]));
            }
            db.dbExecuteSQL(String.format("insert into tbl_coupons (%s) values (%s)", columns, marks), values.toArray());
        }
    }

    /** Takes the business from the copy saved on this device; none saved throws. */
    public void fillDataDB(String bizId, Context context) throws JSONException {
        // Looks up the bizId passed in, not the one this instance was built with, though later
        // table writes use the instance's id.
        fill(new JSONObject(new dbUtils(context).dbGetString("select biz_data from tbl_favorites where biz_id=?", bizId)));
    }

    /**
     * Sets the general info and theme before parsing the modules, and the raw JSON and dataFull
     * only at the end, so if a module fails to parse, the first two are already replaced but
     * bizData and dataFull are not.
     */
    private static void fill(JSONObject biz) throws JSONException {
        Gson gson = new Gson();
        BizProperty.bizGeneralInfoData = gson.fromJson(biz.toString(), BizGeneralInfo.class);
        BizProperty.themeObject = gson.fromJson(biz.toString(), ThemeObject.class);
        BizProperty.modules = new ArrayList<>();
        JSONArray mods = array(biz, "modules");
        // Each module entry is turned back into text and mapped by Gson onto PTBizModData.
        for (int i = 0; i < mods.length(); i++) BizProperty.modules.add(gson.fromJson(mods.get(i).toString(), PTBizModData.class));
        BizProperty.bizData = biz;
        BizProperty.dataFull = true;
    }

    private static JSONArray array(JSONObject o, String key) {
        // optJSONArray gives null when the key is missing or not an array; an empty array then
        // lets callers loop zero times.
        return o.optJSONArray(key) == null ? new JSONArray() : o.optJSONArray(key);
    }

    /** The items of the points shop (user_api getPointsShop); none when the reply could not be read (null). */
    public static ArrayList<PointsShopObject> getPointsShopFromJson(JSONArray items) {
        ArrayList<PointsShopObject> shop = new ArrayList<>();
        // A null array ends the loop at once, giving an empty list; each item is mapped by Gson
        // onto PointsShopObject.
        for (int i = 0; items != null && i < items.length(); i++)
            shop.add(new Gson().fromJson(items.optJSONObject(i).toString(), PointsShopObject.class));
        return shop;
    }

    /** Keeps the loaded business on this device as a favourite (favorite true), or stops keeping it. */
    public void saveFavorite(Context context, boolean favorite) {
        dbUtils db = new dbUtils(context);
        // Deleting first keeps this business to a single favourite row even when it is saved
        // again; with favorite false, only the delete happens.
        db.dbExecuteSQL("delete from tbl_favorites where biz_id=?", bizId);
        if (favorite)
            db.dbExecuteSQL("insert into tbl_favorites (biz_id,biz_icon,biz_data) values (?,?,?)", bizId,
                    String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", context), BizProperty.bizData.optString("biz_icon")), BizProperty.bizData.toString());
        // Keeps the in-memory flag in step with the table, matching what the constructor would now
        // read.
        BizProperty.in_favorites = favorite ? "1" : "0";
    }

    /**
     * Does exactly what saveFavorite does.
     */
    public void updateFavorite(Context context, boolean favorite) {
        saveFavorite(context, favorite);
    }
}
