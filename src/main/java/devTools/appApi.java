package devTools;

import android.app.Activity;
import android.content.Context;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.ValueObject;
import com.biz.dataManagement.VariationMatrixObject;
import com.biz.dataManagement.VariationObject;
import com.global.PaptapApplication;
import com.models.composerManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

/**
 * The app's synchronous calls to {paptapUrl}/api/app_api.php, made on worker threads. Each one
 * blocks, carries the common parameters (apiClass) and throws when the call fails or the server
 * refuses it (code "0").
 */
public class appApi {

    public static void set_user(String langPrefix, Activity act) throws Exception {
        checkCode(call(act, "set_user", "lang=" + URLEncoder.encode(langPrefix, "utf-8"), null));
    }

    /**
     * The country of this device's address: status ("success"), countryCode (ISO) and region.
     */
    public static HashMap<String, String> getCountryCode() throws Exception {
        return toMap(new JSONObject(call(PaptapApplication.getAppContext(), "getCountryCode", "", null)));
    }

    /**
     * "0" when the app or business is not active.
     */
    public static String get_active(int appId, Activity act) throws Exception {
        return call(act, "get_active", "bizid=" + appId, null).trim();
    }

    /**
     * Registers or updates the device's customer of a business with the given cust_* fields.
     */
    public static void set_customer(Activity act, String bizId, String deviceId, HashMap<String, String> fields, Context ctx) throws Exception {
        JSONObject post = new JSONObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            post.put(field.getKey(), URLEncoder.encode(field.getValue(), "utf-8"));
        }
        checkCode(call(ctx, "set_customer", String.format("bizid=%s&deviceID=%s", bizId, URLEncoder.encode(deviceId, "utf-8")),
                userData.getPostStringJson(post)));
    }

    public static void set_push_delivered(String bizId, String pushId, Context ctx) throws Exception {
        checkCode(call(ctx, "set_push_delivered", String.format("bizid=%s&push_id=%s", bizId, pushId), null));
    }

    /**
     * The elements of a module under a parent at a level, kept in BizProperty under the same
     * keys, and the parent product's variants as its current matrix. When there are none, one
     * element of type "error" is returned.
     */
    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, String catId, String subCatId, Activity act) throws Exception {
        return levels(act, String.format("bizid=%s&modid=%s&level=%s&parent=%s&catid=%s&subcatid=%s", bizId, modId, levelNo, parent, catId, subCatId), modId, levelNo, parent);
    }

    /**
     * One element by its id (a product opened from a push), kept under parent "-1".
     */
    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, String rowId, Activity act) throws Exception {
        return levels(act, String.format("bizid=%s&modid=%s&level=%s&parent=%s&rowid=%s", bizId, modId, levelNo, parent, rowId), modId, levelNo, parent);
    }

    /**
     * A page of news, newest first: the newest ones after newestId, or the ones older than
     * oldestId (either may be empty). When there are none, the first row's recordID is "error".
     */
    public static LinkedList<HashMap<String, String>> get_news(String bizId, String newestId, String oldestId, Activity act) throws Exception {
        JSONArray jsNews = new JSONArray(call(act, "get_news", String.format("bizid=%s&newest=%s&oldest=%s", bizId, newestId, oldestId), null));
        LinkedList<HashMap<String, String>> news = new LinkedList<>();
        for (int i = 0; i < jsNews.length(); i++) {
            news.add(toMap(jsNews.getJSONObject(i)));
        }
        if (news.isEmpty()) {
            HashMap<String, String> none = new HashMap<>();
            none.put("recordID", "error");
            news.add(none);
        }
        return news;
    }

    public static void set_stats(String bizId, Activity act) throws Exception {
        checkCode(call(act, "set_stats", "bizid=" + bizId, null));
    }

    /**
     * The business: one map of its keys; lists (modules, coupons, loyalty) stay JSONArrays.
     */
    public static ArrayList<HashMap<String, Object>> get_biz(String bizId, Activity act) throws Exception {
        JSONArray jsBiz = new JSONArray(call(act, "get_biz", "bizid=" + bizId, null));
        ArrayList<HashMap<String, Object>> biz = new ArrayList<>();
        for (int i = 0; i < jsBiz.length(); i++) {
            JSONObject js = jsBiz.getJSONObject(i);
            HashMap<String, Object> row = new HashMap<>();
            for (Iterator<String> keys = js.keys(); keys.hasNext(); ) {
                String key = keys.next();
                row.put(key, js.get(key));
            }
            biz.add(row);
        }
        if (biz.isEmpty()) {
            throw new IOException("no business " + bizId);
        }
        return biz;
    }

    /**
     * "1" when the business changed since this device last saved it.
     */
    public static String get_need_update(String bizId, String deviceId, Activity act) throws Exception {
        return call(act, "get_need_update", String.format("bizid=%s&deviceID=%s", bizId, URLEncoder.encode(deviceId, "utf-8")), null).trim();
    }

    public static void set_favorites(String bizId, Activity act) throws Exception {
        checkCode(call(act, "set_favorites", "bizid=" + bizId, null));
    }

    public static void set_is_updated(String bizId, String deviceId, Activity act) throws Exception {
        checkCode(call(act, "set_is_updated", String.format("bizid=%s&deviceID=%s", bizId, URLEncoder.encode(deviceId, "utf-8")), null));
    }

    /**
     * New pushes (key "push": "" or a JSON text with a "featured" list) and chat messages after the
     * given ids.
     */
    public static JSONObject get_get_personal_zone(String bizId, String type, String lastChatId, String lastReminderId, String lastPushId, String validPhone, Activity act) throws Exception {
        return new JSONObject(call(act, "get_get_personal_zone", String.format("bizid=%s&type=%s&lastChatId=%s&lastReminderId=%s&lastPushId=%s&validPhone=%s",
                bizId, type, lastChatId, lastReminderId, lastPushId, URLEncoder.encode(validPhone, "utf-8")), null));
    }

    private static String call(Context ctx, String action, String query, String postBody) throws IOException {
        String reply = new apiClass(ctx).getServerData("app_api", action, query, postBody);
        if (reply == null) {
            throw new IOException("app_api " + action + " failed");
        }
        return reply;
    }

    private static void checkCode(String reply) throws Exception {
        if (new JSONObject(reply).optString("code").equals("0")) {
            throw new IOException("refused: " + reply);
        }
    }

    private static HashMap<String, String> toMap(JSONObject js) throws Exception {
        HashMap<String, String> row = new HashMap<>();
        for (Iterator<String> keys = js.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, js.getString(key));
        }
        return row;
    }

    private static ArrayList<PTBizLevelData> levels(Activity act, String query, String modId, String levelNo, String parent) throws Exception {
        JSONObject reply = new JSONObject(call(act, "get_levels", query, null));
        JSONArray jsData = reply.getJSONArray("data");
        // the element fields as the admin's lists read them; the shop's currency and attribute values beside them
        ArrayList<PTBizLevelData> levels = composerManager.getLevelFromJson(jsData);
        for (int i = 0; i < levels.size(); i++) {
            JSONObject js = jsData.getJSONObject(i);
            PTBizLevelData level = levels.get(i);
            level.setLd_currency(js.getString("md_currency"));
            JSONArray values = js.optJSONArray("attr_values");
            for (int v = 0; values != null && v < values.length(); v++) {
                JSONObject value = values.getJSONObject(v);
                level.getAttributesValuesArray().add(new ValueObject(value.getInt("val_id"), value.getString("val_name"), value.getString("val_data")));
            }
        }
        BizInfo.BizProperty.set_biz_levelsWithParams(modId, levelNo, parent, levels);
        // the parent product's variants: one map {attr_id: val_id} per attribute
        VariationMatrixObject matrix = new VariationMatrixObject();
        JSONArray jsVariations = reply.optJSONArray("variations");
        for (int i = 0; jsVariations != null && i < jsVariations.length(); i++) {
            JSONObject js = jsVariations.getJSONObject(i);
            VariationObject variation = new VariationObject(js.getString("variation_id"), js.getString("surcharge"));
            JSONArray attributes = js.getJSONArray("attributes");
            for (int a = 0; a < attributes.length(); a++) {
                HashMap<String, Object> attribute = new HashMap<>();
                attribute.put(attributes.getJSONObject(a).getString("attr_id"), attributes.getJSONObject(a).getString("val_id"));
                variation.getAttributesArray().add(attribute);
            }
            matrix.getVariationsArray().add(variation);
        }
        BizInfo.BizProperty.bizGeneralInfoData.setCurrentMatrix(matrix);
        if (levels.isEmpty()) {
            PTBizLevelData error = new PTBizLevelData();
            error.setLd_type("error");
            ArrayList<PTBizLevelData> none = new ArrayList<>();
            none.add(error);
            return none;
        }
        return levels;
    }
}
