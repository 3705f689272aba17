/*
 * Turns server JSON about businesses, categories and permissions into app objects, local SQLite
 * rows and session values, and reads those session values back to decide what admin screens show.
 * getBizListFromJson builds PTAppData objects and records each business id in tbl_Biz_Admin, while
 * updateCategotyTable rebuilds tbl_sub_categories. fillPermission writes three session entries
 * ("permissions", "permissionsSelf", "permissionsModule"). The hideByPermission,
 * hideByPermissionModule and selfPermission checks later test those entries only for whether a key
 * is present, so fillPermission must run before the checks give any positive result. A nested view
 * finder subclass sets up the barcode scanner overlay.
 */
package com.models;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.biz.dataManagement.PTAppData;
import com.global.PaptapApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.ViewFinderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class adminManager {

    /**
     * Writes a row for the given business id into tbl_Biz_Admin with ba_code '1'; INSERT OR
     * REPLACE means a row that clashes on a unique key is replaced instead of raising an error.
     */
    private static void addBizToAdminDB(String bizId) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQL = String.format("INSERT OR REPLACE INTO tbl_Biz_Admin (ba_biz_id,ba_code) values (%s,'1')", sqlNumber(bizId));
        db.dbExecuteSQL(SQL);
    }

    /**
     * Formats a value for direct use in SQL text: null becomes the keyword NULL, an optional minus
     * followed by digits is kept unquoted, and anything else is quoted and escaped by
     * DatabaseUtils.sqlEscapeString. For example "42" gives 42, "-7" gives -7, and "4a" gives
     * '4a'.
     */
    private static String sqlNumber(String value) {
        if (value == null)
            return "NULL";
        if (value.matches("-?\\d+"))
            return value;
        return DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Keys read with plain getString (biz_name through total_revenue) must be present. A missing
     * one throws JSONException, which ends the whole loop, so the returned list holds only the
     * businesses parsed before the bad entry. Keys guarded by has() are optional and leave the
     * PTAppData field untouched when absent.
     */
    public static ArrayList<PTAppData> getBizListFromJson(JSONArray jArray) {
        ArrayList<PTAppData> appDataArray = new ArrayList<>();
        try {
            for (int i=0;i<jArray.length();i++){
                JSONObject jAppData=jArray.getJSONObject(i);
                PTAppData currentAppData=new PTAppData();
                currentAppData.setName(appHelpers.apiNullClear(jAppData.getString("biz_name")));
                currentAppData.setAppId(appHelpers.apiNullClear(jAppData.getString("biz_id")));
                currentAppData.setFirstModuleId(appHelpers.apiNullClear(jAppData.getString("biz_first_mod_id")));
                currentAppData.setNumberOfModules(appHelpers.apiNullClear(jAppData.getString("biz_mod_count")));
                currentAppData.setViewType(appHelpers.apiNullClear(jAppData.getString("current_view_type")));
                currentAppData.setAppLayout(appHelpers.apiNullClear(jAppData.getString("biz_layout")));
                currentAppData.setIconImageName(appHelpers.apiNullClear(jAppData.getString("biz_icon")));
                currentAppData.setInstalls(appHelpers.apiNullClear(jAppData.getString("installs")));
                currentAppData.setPushLeft(appHelpers.apiNullClear(jAppData.getString("biz_push_left")));
                currentAppData.setCouponsLeft(appHelpers.apiNullClear(jAppData.getString("biz_coupon_left")));
                currentAppData.setBiz_theme_name(appHelpers.apiNullClear(jAppData.getString("biz_theme_name")));
                currentAppData.setTotalRevenue(appHelpers.apiNullClear(jAppData.getString("total_revenue")));
                // Ownership is true only for the exact string "1"; "0", "true" or any other value
                // gives false.
                if (jAppData.has("biz_is_owner"))
                    currentAppData.setOwner(jAppData.getString("biz_is_owner") .equals("1"));
                if (jAppData.has("client_id"))
                    currentAppData.setClient_id(jAppData.getInt("client_id"));
                if (jAppData.has("reseller_id"))
                    currentAppData.setReseller_id(jAppData.getInt("reseller_id"));
                if (jAppData.has("biz_ac_id"))
                    currentAppData.setAccountId(jAppData.getInt("biz_ac_id"));
                if (jAppData.has("currency"))
                    currentAppData.setCurrency(appHelpers.apiNullClear(jAppData.getString("currency")));
                if (jAppData.has("currencySymbol"))
                    currentAppData.setSymbol(appHelpers.apiNullClear(jAppData.getString("currencySymbol")));
                if (jAppData.has("currencySymbolId"))
                    currentAppData.setSymbolId(appHelpers.apiNullClear(jAppData.getString("currencySymbolId")));
                if (jAppData.has("biz_permissions"))
                    currentAppData.setPermissions(appHelpers.apiNullClear(jAppData.getString("biz_permissions")));
                if (jAppData.has("biz_status"))
                    currentAppData.setBiz_status(appHelpers.apiNullClear(jAppData.getString("biz_status")));
                if (jAppData.has("biz_trial_days"))
                    currentAppData.setBiz_trial_days(appHelpers.apiNullClear(jAppData.getString("biz_trial_days")));
                if (jAppData.has("biz_on_sale"))
                    currentAppData.setBiz_on_sale(jAppData.getInt("biz_on_sale"));
                appDataArray.add(currentAppData);
                // Each fully parsed business also causes one tbl_Biz_Admin write, made after the
                // object is already in the list.
                addBizToAdminDB(appHelpers.apiNullClear(jAppData.getString("biz_id")));
            }
        } catch (JSONException e) {
            // The exception is only printed, so callers always get a list, possibly partial or
            // empty, and never null.
            e.printStackTrace();
        }
        return appDataArray;
    }

    /**
     * A null array leaves the table untouched. A non-null array first empties tbl_sub_categories
     * and then inserts one row per element, so an empty array leaves the table empty. If an
     * element lacks a key, the JSONException stops the loop after the delete, leaving only the
     * rows inserted so far.
     */
    public static void updateCategotyTable(JSONArray jArray) {
        if (jArray!=null) {
            dbUtils db = new dbUtils(PaptapApplication.getAppContext());
            db.dbExecuteSQL("delete from tbl_sub_categories");
            try {
                for (int i=0;i<jArray.length();i++) {
                    JSONObject jCategory=jArray.getJSONObject(i);
                    // cat_id and cat_parent_id go through sqlNumber, so numeric ids are written
                    // unquoted, e.g. "12" becomes 12. The three names sit inside the format's own
                    // single quotes after appHelpers.dbEscapeString.
                    String sql=String.format("INSERT INTO tbl_sub_categories (sub_sub_id, sub_cat_id,sub_name_heb,sub_name_eng,sub_name_rus) VALUES (%s,%s,'%s','%s','%s')",
                            sqlNumber(jCategory.getString("cat_id")),sqlNumber(jCategory.getString("cat_parent_id")),appHelpers.dbEscapeString(jCategory.getString("cat_name_heb"))
                            ,appHelpers.dbEscapeString(jCategory.getString("cat_name_eng"))
                            , appHelpers.dbEscapeString(jCategory.getString("cat_name_rus")));
                    db.dbExecuteSQL(sql);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits the array by each entry's "value". Entries equal to "none" are recorded by name in
     * the "permissions" object and, when their "module" is not "0", by module in
     * "permissionsModule". Every other entry is recorded by name in "permissionsSelf". Each key
     * maps to false because readers only test whether the key exists.
     */
    public static void fillPermission(JSONArray permissions) {
        JSONObject permissionObject=new JSONObject();
        JSONObject permissionSelfObject=new JSONObject();
        JSONObject permissionModules=new JSONObject();
        try {
            for (int i=0;i<permissions.length();i++) {
                JSONObject jPermission=permissions.getJSONObject(i);
                if (jPermission.getString("value").equals("none")) {
                    permissionObject.put(jPermission.getString("name"), false);
                    if (jPermission.getString("module")!=null&&!jPermission.getString("module").equals("0"))
                        permissionModules.put(jPermission.getString("module"), false);
                }else{
                    permissionSelfObject.put(jPermission.getString("name"), false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These writes sit outside the try, so all three objects are saved even when a malformed
        // entry, such as one missing "name" or "module", stops the loop partway; the saved objects
        // then hold only what was added before it.
        appHelpers.setSession("permissions",permissionObject,PaptapApplication.getAppContext());
        appHelpers.setSession("permissionsSelf",permissionSelfObject,PaptapApplication.getAppContext());
        appHelpers.setSession("permissionsModule",permissionModules,PaptapApplication.getAppContext());
    }

    /**
     * Reads and parses the stored "permissions" object on every call, then hides v with GONE when
     * tag is a key there. Otherwise it sets VISIBLE, so a view hidden earlier is shown again once
     * the tag is gone. A session value that fails to parse leaves v unchanged and returns false.
     */
    public static boolean hideByPermission(View v,String tag) {
        boolean hidden=false;
        try {
            JSONObject permissions=new JSONObject(appHelpers.getSession("permissions", PaptapApplication.getAppContext()));
            if (permissions.has(tag)) {
                v.setVisibility(View.GONE);
                hidden = true;
            } else
                v.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hidden;
    }

    /**
     * Applies the same visibility rule against an object the caller supplies, so one parsed
     * permission object can be reused for many views without rereading the session.
     */
    public static boolean hideByPermission(View v,String tag, JSONObject permissions) {
        boolean hidden=false;
        if (permissions.has(tag)) {
            v.setVisibility(View.GONE);
            hidden = true;
        } else
            v.setVisibility(View.VISIBLE);
        return hidden;
    }

    /**
     * Returns whether tag is a key of the stored "permissions" object, without touching any view;
     * a parse failure counts as not hidden.
     */
    public static boolean hideByPermission(String tag) {
        try {
            JSONObject permissions=new JSONObject(appHelpers.getSession("permissions", PaptapApplication.getAppContext()));
            if (permissions.has(tag))
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the same presence test against "permissionsModule", whose keys are the module ids
     * fillPermission took from "none" entries.
     */
    public static boolean hideByPermissionModule(String tag) {
        try {
            JSONObject permissions=new JSONObject(appHelpers.getSession("permissionsModule", PaptapApplication.getAppContext()));
            if (permissions.has(tag))
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when tag is a key of "permissionsSelf", which holds the entries whose value was
     * anything but "none".
     */
    public static boolean selfPermission(String tag) {
        try {
            JSONObject permissions=new JSONObject(appHelpers.getSession("permissionsSelf", PaptapApplication.getAppContext()));
            if (permissions.has(tag)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The view stays visible only when the session "AdminID" differs from "-1" and isBizOwner is
     * true. For example, AdminID "-1" hides it whatever isBizOwner is, and AdminID "5" with
     * isBizOwner false also hides it.
     */
    public static boolean hideByOwner(View v,boolean isBizOwner) {
        //Conditions
        boolean isNotInAdmin=!appHelpers.getSession("AdminID",PaptapApplication.getAppContext()).equals("-1");
        //actions
        boolean hidden=false;
        if (!isNotInAdmin||!isBizOwner) {
            v.setVisibility(View.GONE);
            hidden = true;
        }
        else
            v.setVisibility(View.VISIBLE);
        return hidden;
    }

    /**
     * Builds a name-to-false object from every entry regardless of its "value" and returns it
     * without saving anything to the session. A bad entry stops the loop, and the names read
     * before it are returned.
     */
    public static JSONObject getPermission(JSONArray permissions) {
        JSONObject permissionObject=new JSONObject();
        try {
            for (int i=0;i<permissions.length();i++) {
                permissionObject.put(permissions.getJSONObject(i).getString("name"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return permissionObject;
    }


    /******************* camera Custom overlay  *******************/
    public static class CustomViewFinderView extends ViewFinderView {
        public static final String TRADE_MARK_TEXT = "ZXing";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 40;
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Sets white anti-aliased paint and converts the 40 sp text size to pixels with the
         * display metrics, so the size follows the user's font scale. It also asks the base view
         * finder for a square frame.
         */
        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // All drawing is left to the base view finder.
            super.onDraw(canvas);
        }

        private void drawTradeMark(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkTop;
            float tradeMarkLeft;
            if (framingRect != null) {
                tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkLeft = framingRect.left;
            } else {
                tradeMarkTop = 10;
                tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
        }
    }

}
