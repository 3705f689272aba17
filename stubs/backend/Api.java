/* Part of the stand-in for the app's server (see BackendServer.java): the in-memory store and the API handlers. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/** The store, seeded from seed.json, and one handler per module; every reply is computed from the store and the request. */
final class Api {
    private static final Set<String> ID_KEYS = Set.of("md_row_id", "md_parent", "recordID", "id", "cscard_id", "program_id",
            "push_id", "push_external_id", "attr_id", "order_id");
    /** Parameters every call may carry (userData.getQueryString / getPostStringJson) and routing ones: never form data. */
    private static final Set<String> COMMON = Set.of("android", "deviceID", "iphone", "country", "state", "lang", "deviceType",
            "deviceModel", "deviceOrient", "OS", "OSVersion", "papTapVersion", "long", "lati", "phoneNumber", "isadmin", "resellerId",
            "marketId", "displayLang", "accountId", "server_customer_id", "appid", "sess", "action", "bizid", "_ip", "elements",
            "data", "modid", "modId", "mod_id");
    private static final int NEWS_PAGE = 5, DEAL_COUPONS = 3, DEAL_LOYALTY = 2;

    private final JSONObject seed;
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    final Map<String, Object[]> files = new HashMap<>();
    private final Map<String, String[]> phoneCodes = new HashMap<>();
    private final Random random = new Random();
    private Map<String, String> params;

    Api(JSONObject seed) throws JSONException {
        this.seed = seed;
        JSONObject rows = seed.getJSONObject("rows"), template = seed.getJSONObject("template");
        for (String c : keys(rows)) for (JSONObject r : list(rows.getJSONArray(c))) add(c, r);
        for (JSONObject b : rows("businesses")) {
            int biz = b.getInt("biz_id");
            for (String c : keys(template))
                for (JSONObject r : list(template.getJSONArray(c))) add(c, set(remap(copy(r), biz), "biz_id", String.valueOf(biz)));
        }
        // each news article opens as a content page (module 3, level 2, parent = the article)
        for (JSONObject n : new ArrayList<>(rows("news"))) {
            Object[] common = {"biz_id", n.optString("biz_id"), "md_mod_id", "3", "md_level_no", "2", "md_parent", n.opt("recordID")};
            add("levels", set(o(common), "md_row_id", nextId("levels", "md_row_id"), "md_index", 1, "md_type", "Image", "md_element", 5,
                    "biz_level_img", o("1", n.optString("bodyImage"))));
            add("levels", set(o(common), "md_row_id", nextId("levels", "md_row_id"), "md_index", 2, "md_type", "Paragraph", "md_element", 6,
                    "md_desc", n.optString("headLine"), "md_info", n.optString("news")));
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Object call(String path, Map<String, String> params) throws Exception {
        this.params = params;
        String action = p("action");
        switch (path.substring(5, path.length() - 4)) {
            case "app_api": return appApi(action);
            case "user_api": return userApi(action);
            case "app_admin": return admin(action);
            case "app_market": return market(action);
            case "app_pack": return action.equals("getPack") ? pack() : null;
            case "get_customers": return getCustomers();
            case "validate_full_phone_number": return validatePhone();
            case "validate_phone_code": return validateCode();
            case "get_push": return action.equals("setOpen") ? setOpen() : null;
            case "forgot_password": return forgotPassword();
            default: return null;
        }
    }

    /** devTools.appApi's synchronous calls. */
    private Object appApi(String action) throws Exception {
        JSONObject b = biz();
        String dev = p("deviceID");
        switch (action) {
            case "set_user": {
                JSONObject u = one("users", "deviceID", dev);
                if (u == null) add("users", u = o("deviceID", dev, "user_id", nextId("users", "user_id")));
                return code("1", "user_id", set(u, "lang", p("lang")).opt("user_id"));
            }
            case "getCountryCode": {
                JSONObject g = seed.getJSONObject("geo").optJSONObject(p("_ip"));
                return g == null ? o("status", "fail") : set(copy(g), "status", "success");
            }
            case "get_active": return b != null ? b.optString("biz_status") : seed.getJSONObject("platform").optString(p("bizid"), "0");
            case "set_customer": {
                JSONObject c = b == null ? null : customer(p("bizid"), dev, true);
                return c == null ? code("0") : code("1", "server_customer_id", c.opt("cust_number"));
            }
            case "set_push_delivered": {
                JSONObject x = one("pushes", "biz_id", p("bizid"), "push_id", p("push_id"));
                return x == null ? code("0") : code("1", "delivered", inc(x, "delivered", 1));
            }
            case "get_levels": return levels(p("bizid"), p("modid"), p("level"), p("parent"), false);
            case "get_news": {
                long oldest = (long) num(p("oldest"), Long.MAX_VALUE), newest = (long) num(p("newest"), 0);
                return arr(find("news", "biz_id", p("bizid")).stream().filter(n -> n.optLong("recordID") < oldest && n.optLong("recordID") > newest)
                        .sorted(Comparator.comparingLong(n -> -n.optLong("recordID"))).limit(NEWS_PAGE).collect(Collectors.toList()));
            }
            case "set_stats": return b == null ? code("0") : code("1", "visits", inc(b, "visits", 1));
            case "get_biz": return b == null ? new JSONArray() : new JSONArray().put(bizFull(b));
            case "get_need_update": {
                JSONObject f = one("favorites", "biz_id", p("bizid"), "deviceID", dev);
                return b != null && (f == null || f.optInt("version") < b.optInt("version")) ? "1" : "0";
            }
            case "set_favorites":
            case "set_is_updated": {
                if (b == null) return code("0");
                JSONObject f = one("favorites", "biz_id", p("bizid"), "deviceID", dev);
                if (f == null) {
                    add("favorites", f = o("biz_id", p("bizid"), "deviceID", dev));
                    inc(b, "favorites", 1);
                }
                return code("1", "version", set(f, "version", b.optInt("version")).opt("version"));
            }
            case "get_get_personal_zone": {
                long lastPush = (long) num(p("lastPushId"), 0), lastChat = (long) num(p("lastChatId"), 0);
                String phone = p("validPhone");
                List<JSONObject> pushes = find("pushes", "biz_id", p("bizid")).stream().filter(x -> x.optLong("push_id") > lastPush
                        && (x.optString("target").isEmpty() || x.optString("target").equals(dev) || x.optString("target").equals(phone)))
                        .collect(Collectors.toList());
                return o("push", pushes.isEmpty() ? "" : o("featured", arr(pushes)).toString(),
                        "chat", arr(chats(p("bizid"), dev, lastChat)));
            }
            default: return null;
        }
    }

    /** Calls of the business app (module user_api). */
    private Object userApi(String action) throws Exception {
        String biz = p("bizid"), dev = p("deviceID");
        JSONObject b = biz(), c = b == null ? null : customer(biz, dev, false);
        switch (action) {
            case "initialBizCall": {
                if (b == null) return code("0");
                return colours(o("biz_x", b.optString("biz_x"), "server_customer_id", c == null ? "" : c.optString("cust_number"),
                        "biz_theme", theme(b).optString("name"), "points_balance", String.valueOf(c == null ? 0 : c.optInt("points")),
                        "biz_short_name", b.optString("biz_short_name"), "biz_logo", b.optString("biz_logo")), b);
            }
            case "getCustomerScratchCard": {
                JSONObject card = one("scratch_cards", "cscard_id", p("cscard_id"));
                return card == null ? fail("no_card") : code("1", "data", card);
            }
            case "claimScratchReward": {
                JSONObject card = one("scratch_cards", "cscard_id", p("cscard_id"));
                if (card == null || card.optString("claimed").equals("1")) return fail("already_claimed");
                set(card, "claimed", "1");
                String owner = card.optString("cust_id").isEmpty() ? dev : card.optString("cust_id");
                JSONObject cc = customer(card.optString("biz_id"), owner, false);
                if (cc != null && card.optString("prize_type").equals("points")) inc(cc, "points", card.optInt("prize_value"));
                return code("1", "points_balance", cc == null ? 0 : cc.optInt("points"));
            }
            case "getPointsShop":
                return arr(find("points_shop", "biz_id", biz).stream().sorted(Comparator.comparingInt(x -> x.optInt("points"))).collect(Collectors.toList()));
            case "claimFromPointsShop": {
                JSONObject item = one("points_shop", "biz_id", biz, "id", p("id"));
                if (item == null || c == null) return fail("not_found");
                if (c.optInt("points") < item.optInt("points")) return code("0", "message", "not_enough_points");
                inc(c, "points", -item.optInt("points"));
                JSONObject reward = add("rewards", o("reward_id", nextId("rewards", "reward_id"), "biz_id", biz, "cust_id", dev,
                        "item_id", item.opt("id"), "title", item.optString("text"), "redeem_code", newCode(), "redeemed", "0", "date", now()));
                return code("1", "points_balance", c.optInt("points"), "reward_id", reward.opt("reward_id"), "redeem_code", reward.opt("redeem_code"));
            }
            case "setCustomerHistory":
                if (c == null) return code("0");
                add("history", o("biz_id", biz, "cust_id", dev, "status", p("status"), "date", now()));
                return code("1");
            case "claimCoupon": {
                JSONObject cp = one("coupons", "biz_id", biz, "recordID", p("couponid"));
                if (cp == null || !cp.optString("active").equals("1") || !cp.optString("visible").equals("1")) return fail("coupon_not_found");
                JSONObject claim = one("claims", "biz_id", biz, "coupon_id", p("couponid"), "cust_id", dev);
                if (claim != null) return set(fail("coupon_already_claimed"), "redeem_code", claim.opt("redeem_code"));
                claim = add("claims", o("claim_id", nextId("claims", "claim_id"), "biz_id", biz, "coupon_id", p("couponid"), "cust_id", dev,
                        "redeem_code", newCode(), "redeemed", "0", "date", now()));
                return code("1", "redeem_code", claim.opt("redeem_code"), "cuponClaimed", String.valueOf(inc(cp, "cuponClaimed", 1)));
            }
            case "sendChat": return b == null ? code("0") : sendChat(biz, dev);
            case "getChat": return arr(chats(biz, dev, (long) num(p("lastid"), 0)));
            case "sendOrder": return b == null ? code("0") : sendOrder(b, dev);
            case "getSingleRequest": return arr(find("orders", "biz_id", biz, "order_id", p("requestid")));
            case "setLocation": return b == null ? code("0") : setLocation(b, dev);
            default: return null;
        }
    }

    /** The admin app (module app_admin). */
    private Object admin(String action) throws Exception {
        String biz = p("bizid");
        JSONObject b = biz();
        if (action.equals("login")) return login();
        if (action.equals("logout")) {
            JSONObject ad = account(p("username"));
            return ad == null ? code("0") : code("1", "logged_in", set(ad, "logged_in", "0").opt("logged_in"));
        }
        if (action.equals("getVideoThumbnail")) return videoThumbnail(p("url"));
        if (b == null) return code("0", "message", "comunication_error");
        switch (action) {
            case "getBizData": return app(b, one("admins", "device", p("deviceID"), "logged_in", "1"));
            case "getBizLevels": return levels(biz, p("modId"), "", p("parentId"), true);
            case "saveBizLevels": {
                JSONArray elements = new JSONArray(p("elements"));
                String mod = p("modId"), level = p("level"), parent = p("parent");
                Set<String> keep = new LinkedHashSet<>();
                for (JSONObject e : list(elements)) keep.add(e.optString("md_row_id"));
                if (!level.isEmpty())
                    rows("levels").removeIf(l -> matches(l, "biz_id", biz, "md_mod_id", mod, "md_level_no", level, "md_parent", parent)
                            && !keep.contains(l.optString("md_row_id")));
                for (int i = 0; i < elements.length(); i++) { // the page's elements, new ones included, belong to it
                    JSONObject l = set(saveLevel(biz, elements.getJSONObject(i), true), "md_index", i + 1);
                    if (!level.isEmpty()) set(l, "md_mod_id", mod, "md_level_no", level, "md_parent", parent);
                }
                bump(b);
                return levels(biz, mod, level, parent, true);
            }
            case "editElement": {
                JSONObject e = new JSONObject();
                for (Map.Entry<String, String> kv : params.entrySet())
                    if (kv.getKey().startsWith("md_") || kv.getKey().equals("biz_level_img"))
                        e.put(kv.getKey(), kv.getKey().equals("biz_level_img") ? new JSONTokener(kv.getValue()).nextValue() : kv.getValue());
                boolean video = e.optString("md_type").equals("Video") || e.optString("md_mod_id").equals("24");
                if (video && e.has("md_info") && videoId(e.optString("md_info")).isEmpty()) return code("0", "message", "wrong_video_format");
                String mod = e.optString("md_mod_id"); // a new item opens as the admin list does: content in its editor, an element as a list
                if (e.optInt("md_row_id") == 0) e.put("md_next_view", !e.optString("md_content").equals("1") ? "List"
                        : mod.equals("24") ? "YouTube" : mod.equals("4") ? "Gallery" : "Info");
                JSONObject l = saveLevel(biz, e, false);
                bump(b);
                return code("1", "row_id", l.optInt("md_row_id"), "row_title", l.optString("md_head"));
            }
            case "hideElement": {
                JSONObject l = one("levels", "biz_id", biz, "md_row_id", p("rowid"));
                if (l == null) return code("0", "message", "comunication_error");
                set(l, "md_visible_element", p("tostate"));
                bump(b);
                return code("1", "message", "forms_saved");
            }
            case "deleteElement":
            case "deleteMultiElement": {
                int n = 0;
                for (String id : p("rowid", "rowids").split(",")) n += deleteLevel(biz, id.trim());
                bump(b);
                return n == 0 ? code("0", "message", "comunication_error") : code("1", "message", "forms_saved", "deleted", n);
            }
            case "getCouponsList": return arr(coupons(biz, p("active").equals("1")));
            case "hideCoupon":
            case "deleteCoupon": {
                JSONObject cp = one("coupons", "biz_id", biz, "recordID", p("couponid"));
                if (cp == null) return code("0", "message", "comunication_error");
                if (action.equals("hideCoupon")) set(cp, "visible", p("tostate"));
                else rows("coupons").remove(cp);
                bump(b);
                return code("1", "message", "forms_saved");
            }
            case "setLayout": {
                if (!p("layout_id").matches("[1-4]")) return o("result", "0", "layout_id", b.optString("biz_layout"));
                set(b, "biz_layout", p("layout_id"));
                bump(b);
                return o("result", "1", "layout_id", b.optString("biz_layout"));
            }
            case "getEmployees": return arr(employees(biz));
            case "deleteEmployee": {
                JSONObject e = one("employees", "biz_id", biz, "be_id", p("employeeid"));
                if (e == null) return code("0", "message", "comunication_error");
                rows("employees").remove(e);
                return code("1", "message", "employee_deleted");
            }
            case "getEmployeeServices": {
                JSONObject e = one("employees", "biz_id", biz, "be_id", p("employeeid"));
                return arr(e == null ? List.of() : services(biz, strings(e.optJSONArray("services"))));
            }
            case "setEmployeeServices": {
                JSONObject e = one("employees", "biz_id", biz, "be_id", p("employeeid"));
                if (e == null) return code("0", "message", "comunication_error");
                e.put("services", arr(checked(strings(e.optJSONArray("services")), "bmt_id")));
                bump(b);
                return code("1", "message", "forms_saved");
            }
            case "getAppStructure": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject s : rows("structures"))
                    out.add(set(copy(s), "selected", s.optString("view_name").equals(b.optString("biz_mainmenu_view_type")) ? "1" : "0"));
                return arr(out);
            }
            case "getStructureData": return structure(b);
            case "setSimpleHomeLayout":
            case "setButtonsHomeLayout":
            case "setBookingHomeLayout": return saveStructure(b, action);
            case "orderAppPages": {
                JSONArray ids = new JSONArray(p("data"));
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject m = one("modules", "biz_id", biz, "biz_mod_id", ids.optString(i));
                    if (m != null) set(m, "biz_mod_index", i + 1);
                }
                bump(b);
                return code("1", "message", "forms_saved");
            }
            case "hideAppPage":
            case "setModuleDetails": {
                JSONObject m = one("modules", "biz_id", biz, "biz_mod_id", p("modid"));
                if (m == null) return code("0", "message", "comunication_error");
                bump(b);
                if (action.equals("hideAppPage")) return code("1", "message", "forms_saved", "active", set(m, "biz_mod_active", p("tostate")).opt("biz_mod_active"));
                if (!p("mod_name").isEmpty()) m.put("biz_mod_name", p("mod_name"));
                if (!p("mod_mobile_name").isEmpty()) m.put("biz_mod_mobile_name", p("mod_mobile_name"));
                if (!p("mod_icon").isEmpty()) m.put("biz_mod_pic", p("mod_icon").contains("mod") ? "mod" + m.optString("biz_mod_id") + ".png" : p("mod_icon"));
                return code("1", "mod_pic", module(m).optString("biz_mod_pic"));
            }
            case "setBrand":
                for (Map.Entry<String, String> kv : params.entrySet()) if (!COMMON.contains(kv.getKey())) b.put(kv.getKey(), kv.getValue());
                bump(b);
                return code("1", "message", "forms_saved");
            case "getCustomer": {
                JSONObject c = adminCustomer();
                if (c == null) return code("0", "message", "comunication_error");
                String cid = c.optString("cust_id"), number = c.optString("cust_number");
                List<JSONObject> groups = new ArrayList<>(), meetings = new ArrayList<>(), coupons = new ArrayList<>(), cards = new ArrayList<>();
                for (JSONObject g : find("groups", "biz_id", biz))
                    groups.add(o("group_id", g.opt("group_id"), "group_name", g.optString("group_name"),
                            "connected", strings(g.optJSONArray("members")).contains(number) ? "1" : "0"));
                for (JSONObject d : find("dates", "biz_id", biz)) if (strings(d.optJSONArray("members")).contains(number)) meetings.add(d);
                for (JSONObject cl : find("claims", "biz_id", biz, "cust_id", cid)) {
                    JSONObject cp = one("coupons", "biz_id", biz, "recordID", cl.optString("coupon_id"));
                    coupons.add(set(copy(cl), "cuponHeader", cp == null ? "" : cp.optString("cuponHeader")));
                }
                for (JSONObject card : find("cards", "biz_id", biz, "cust_id", cid)) {
                    JSONObject pr = one("loyalty", "program_id", card.optString("program_id"));
                    cards.add(set(copy(card), "title", pr == null ? "" : pr.optString("title"), "stamps", pr == null ? 0 : pr.optInt("stamps")));
                }
                return o("details", c, "history", arr(find("history", "biz_id", biz, "cust_id", cid)), "groups", arr(groups),
                        "rewards", arr(find("rewards", "biz_id", biz, "cust_id", cid)), "coupons", arr(coupons), "meetings", arr(meetings),
                        "orders", arr(find("orders", "biz_id", biz, "cust_id", cid)), "loyalty", arr(cards));
            }
            case "getGroupCustomers": return members("groups", "group_id", p("groupid"), biz);
            case "getDateCustomers": return members("dates", "date_id", p("dateid"), biz);
            case "saveGroupCustomers":
            case "saveDateCustomers": {
                boolean group = action.equals("saveGroupCustomers");
                JSONObject g = one(group ? "groups" : "dates", "biz_id", biz, group ? "group_id" : "date_id", p(group ? "groupid" : "dateid"));
                if (g == null) return code("0", "message", "comunication_error");
                if (!group && !p("classid").isEmpty()) g.put("class_id", p("classid"));
                g.put("members", arr(checked(strings(g.optJSONArray("members")), "cust_number")));
                return code("1", "count", g.getJSONArray("members").length());
            }
            case "setCustomerGroups": {
                JSONObject c = adminCustomer();
                if (c == null) return code("0", "message", "comunication_error");
                for (JSONObject d : list(new JSONArray(p("data")))) {
                    JSONObject g = one("groups", "biz_id", biz, "group_id", d.optString("group_id"));
                    if (g == null) continue;
                    Set<String> m = strings(g.optJSONArray("members"));
                    if (d.optBoolean("checked")) m.add(c.optString("cust_number")); else m.remove(c.optString("cust_number"));
                    g.put("members", arr(m));
                }
                return code("1");
            }
            case "redeemCoupon": return redeem("claims", "coupon_id", p("couponId"), biz);
            case "redeemReward": return redeem("rewards", "reward_id", p("rewardId"), biz);
            case "punchLoyalty": return punch(b);
            case "getShopCategories": return arr(find("categories", "biz_id", biz));
            case "deleteCategory":
            case "setCategoryActive": {
                JSONObject cat = one("categories", "biz_id", biz, "cat_id", p("catid"));
                if (cat == null) return code("0", "message", "comunication_error");
                if (action.equals("deleteCategory")) rows("categories").remove(cat);
                else cat.put("cat_active", p("tostate").equals("on") ? "1" : "0");
                return code("1", "message", "forms_saved");
            }
            default: return null;
        }
    }

    private Object market(String action) {
        List<JSONObject> active = rows("businesses").stream().filter(b -> b.optString("biz_status").equals("1")
                && b.optString("in_market").equals("1")).collect(Collectors.toList());
        switch (action) {
            case "getMarketData": return copy(seed.optJSONObject("market"));
            case "getCategoryList": {
                List<JSONObject> cats = new ArrayList<>();
                for (JSONObject c : rows("market_categories"))
                    cats.add(set(copy(c), "cat_biz_count", active.stream().filter(b -> b.optString("biz_category").equals(c.optString("cat_id"))).count()));
                return o("data", arr(cats));
            }
            case "getDeals": {
                List<JSONObject> coupons = new ArrayList<>(), loyalty = new ArrayList<>();
                for (JSONObject b : active) {
                    for (JSONObject c : coupons(b.optString("biz_id"), true))
                        coupons.add(set(marketBiz(b), "deal_type", "coupon", "deal_id", c.opt("recordID"), "deal_title", c.optString("cuponHeader"),
                                "deal_image", c.optString("cuponImage"), "mod_id", "26", "deal_view", "Coupons_Info"));
                    for (JSONObject l : find("loyalty", "biz_id", b.optString("biz_id")))
                        loyalty.add(set(marketBiz(b), "deal_type", "loyalty", "deal_id", l.opt("program_id"), "deal_title", l.optString("title"),
                                "deal_image", "", "mod_id", "6", "deal_view", "Loyalty_Info"));
                }
                List<JSONObject> page = new ArrayList<>(slice(coupons, (int) num(p("startFromCoupon"), 0), DEAL_COUPONS));
                page.addAll(slice(loyalty, (int) num(p("startFromLoyalty"), 0), DEAL_LOYALTY));
                return arr(page);
            }
            default: return null;
        }
    }

    private Object pack() {
        JSONObject pk = one("packs", "pack_id", p("packid"));
        if (pk == null) return code("0");
        List<JSONObject> apps = new ArrayList<>();
        for (JSONObject b : businesses(pk.optJSONArray("apps"))) apps.add(marketBiz(b));
        return set(copy(pk), "applist", arr(apps), "code", "1");
    }

    /** get_customers.php: the calling device's own record (oneDevice=1) or an admin search by name, e-mail or phone (qs). */
    private Object getCustomers() {
        String biz = p("bizid"), qs = p("qs").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        if (p("oneDevice").equals("1")) {
            JSONObject c = customer(biz, p("deviceID"), false);
            if (c != null) found.add(c);
        } else for (JSONObject c : find("customers", "cust_biz_id", biz))
            if ((c.optString("cust_first_name") + " " + c.optString("cust_email") + " " + c.optString("cust_phone1")).toLowerCase().contains(qs))
                found.add(c);
        return found.isEmpty() ? "0" : o("rows", new JSONArray().put(o("customer_data", arr(found))));
    }

    /** Issues the code "sent by SMS" (the stand-in sends none: the code is the phone's last four digits); "1" = sent. */
    private Object validatePhone() {
        String biz = p("bizid"), phone = p("phone").replaceAll("\\D", "");
        if (biz() == null || phone.length() < 4) return "0";
        if (p("checkExistence").equals("1") && byPhone(biz, phone) == null) return "0";
        phoneCodes.put(biz + "|" + p("deviceID"), new String[]{phone.substring(phone.length() - 4), phone, p("fullName")});
        return "1";
    }

    private Object validateCode() {
        String biz = p("bizid"), dev = p("deviceID");
        String[] pending = phoneCodes.get(biz + "|" + dev);
        if (pending == null || !pending[0].equals(p("code").trim())) return code("0");
        phoneCodes.remove(biz + "|" + dev);
        JSONObject c = customer(biz, dev, false), member = byPhone(biz, pending[1]);
        if (member != null && member != c) { // a returning member on a new device: the device becomes the member, its guest row goes
            rows("customers").remove(c);
            c = set(member, "cust_id", dev);
        }
        if (c == null) c = customer(biz, dev, true);
        if (c == null) return code("0");
        set(c, "cust_phone1", pending[1], "valid_phone", "1");
        if (!pending[2].isEmpty()) set(c, "cust_first_name", pending[2]);
        return code("1", "phone", pending[1], "customer_server_id", c.optString("cust_number"));
    }

    private Object setOpen() {
        JSONObject x = one("pushes", "biz_id", p("bizid"), "push_id", p("push_id"));
        return x == null ? code("0") : code("1", "push_open_time", set(x, "push_open_time", now()).opt("push_open_time"));
    }

    private Object forgotPassword() {
        String user = p("username");
        JSONObject ad = account(user);
        if (ad != null) inc(ad, "reminders_sent", 1);
        return o("code", ad == null ? "0" : "1", "responseMessage", user.isEmpty() ? "Please enter your e-mail address"
                : ad == null ? "No account uses " + user : "A password reminder was sent to " + ad.optString("email"));
    }

    private Object login() {
        String user = p("username");
        JSONObject ad = account(user);
        if (ad == null || !p("type").equals("1") || !ad.optString("password").equals(p("password")))
            return o("response", "0", "message", user.isEmpty() ? "all_fields_reqwired" : "something_went_wrong", "error", user.isEmpty() ? "empty_fields" : "wrong_login");
        set(ad, "logged_in", "1", "device", p("deviceID"));
        List<JSONObject> apps = new ArrayList<>(), cats = new ArrayList<>();
        for (JSONObject b : businesses(ad.optJSONArray("apps"))) apps.add(app(b, ad));
        for (JSONObject c : rows("market_categories"))
            cats.add(o("cat_id", c.opt("cat_id"), "cat_parent_id", c.opt("cat_parent_id"), "cat_name_eng", c.optString("cat_name"),
                    "cat_name_heb", c.optString("cat_name"), "cat_name_rus", c.optString("cat_name")));
        JSONObject r = copy(ad);
        r.remove("password");
        return set(r, "response", "1", "apps", arr(apps), "categories", arr(cats));
    }

    // ---------------------------------------------------------------- computed pieces

    private Object levels(String biz, String mod, String level, String parent, boolean admin) {
        boolean byRow = parent.equals("-1"); // appApi.get_levels: one element by its rowid (a product opened from a push)
        List<JSONObject> data = find("levels", "biz_id", biz, "md_mod_id", mod, byRow ? "md_row_id" : "md_parent", byRow ? p("rowid") : parent).stream()
                .filter(l -> (byRow || level.isEmpty() || l.optString("md_level_no").equals(level)) && (admin || l.optString("md_visible_element").equals("1")))
                .sorted(Comparator.comparingInt(l -> l.optInt("md_index"))).collect(Collectors.toList());
        JSONObject b = one("businesses", "biz_id", biz);
        String currency = b == null ? "" : b.optString("ess_currency");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : data) {
            String id = l.optString("md_row_id");
            out.add(set(copy(l), "md_biz_id", biz, "md_currency", currency,
                    "cnt", String.valueOf(find("levels", "biz_id", biz, "md_mod_id", mod, "md_parent", id).size())));
        }
        JSONObject product = one("levels", "biz_id", biz, "md_mod_id", mod, "md_row_id", parent);
        JSONArray variations = product == null || product.optJSONArray("variations") == null ? new JSONArray() : product.optJSONArray("variations");
        return o("code", out.isEmpty() ? "0" : "1", "error", out.isEmpty() ? "no_records" : "", "data", arr(out), "variations", variations);
    }

    /** Creates or updates one element; text fields arrive URL-encoded with escaped quotes when they come inside an elements list. */
    private JSONObject saveLevel(String biz, JSONObject e, boolean encoded) throws JSONException {
        JSONObject l = e.optInt("md_row_id") > 0 ? one("levels", "biz_id", biz, "md_row_id", e.optString("md_row_id")) : null;
        if (l == null) l = add("levels", o("md_row_id", nextId("levels", "md_row_id"), "biz_id", biz));
        for (String k : keys(e)) {
            if (k.equals("md_row_id") || k.equals("md_biz_id")) continue;
            Object v = e.get(k);
            if (k.matches("md_(head|desc|info\\d?)")) v = (encoded ? dec(v.toString()) : v.toString()).replace("\\\"", "\"").replace("\\'", "'");
            l.put(k, v);
        }
        if (l.optInt("md_element") == 30) { // a map sends its country as md_info; its address is made of its parts, as the composer shows it
            l.put("md_country", l.optString("md_info"));
            String address = "", sep = "";
            for (String k : new String[]{"md_info1", "md_info2", "md_info3", "md_info4", "md_country"})
                if (!l.optString(k).isEmpty()) {
                    address += sep + l.optString(k);
                    sep = k.equals("md_info3") ? " " : ", ";
                }
            if (!address.isEmpty()) l.put("md_info", address);
        }
        return l;
    }

    private int deleteLevel(String biz, String id) {
        JSONObject l = one("levels", "biz_id", biz, "md_row_id", id);
        if (l == null) return 0;
        rows("levels").remove(l);
        int n = 1;
        for (JSONObject child : find("levels", "biz_id", biz, "md_mod_id", l.optString("md_mod_id"), "md_parent", id))
            n += deleteLevel(biz, child.optString("md_row_id"));
        return n;
    }

    private JSONObject bizFull(JSONObject b) {
        String id = b.optString("biz_id");
        JSONObject r = copy(b), t = theme(b);
        set(r, "biz_theme_name", t.optString("name"), "biz_theme_name_origin", t.optString("name"), "biz_theme_bckg_type", t.optString("bckg_type"),
                "biz_num_mod", modules(id, false).size(), "modules", arr(modules(id, false)), "coupons", arr(coupons(id, true)),
                "loyalty", arr(find("loyalty", "biz_id", id)));
        for (JSONObject c : list(r.optJSONArray("coupons"))) { // this device's claim gives the coupon its redeem code
            JSONObject claim = one("claims", "biz_id", id, "coupon_id", c.optString("recordID"), "cust_id", p("deviceID"));
            if (claim != null) set(c, "redeem_code", claim.opt("redeem_code"));
        }
        return colours(r, b);
    }

    /** The admin app's view of a business (adminManager.getBizListFromJson keys), with its counts; the admin owns it when its account is biz_ac_id. */
    private JSONObject app(JSONObject b, JSONObject admin) {
        String id = b.optString("biz_id");
        List<JSONObject> mods = modules(id, false);
        double revenue = find("orders", "biz_id", id).stream().mapToDouble(x -> x.optDouble("total", 0)).sum();
        long installs = find("customers", "cust_biz_id", id).stream().filter(c -> !c.optString("preview").equals("1")).count();
        JSONObject r = set(copy(b), "biz_first_mod_id", mods.isEmpty() ? "0" : mods.get(0).optString("biz_mod_id"), "biz_mod_count", mods.size(),
                "current_view_type", b.optString("biz_mainmenu_view_type"), "installs", String.valueOf(installs),
                "biz_push_left", String.valueOf(b.optInt("push_quota") - find("pushes", "biz_id", id).size()),
                "biz_coupon_left", String.valueOf(b.optInt("coupon_quota") - find("coupons", "biz_id", id).size()),
                "biz_theme_name", theme(b).optString("name"), "total_revenue", String.format("%.2f", revenue),
                "biz_is_owner", admin != null && admin.optString("AdminID").equals(b.optString("biz_ac_id")) ? "1" : "0",
                "biz_permissions", String.valueOf(b.opt("permissions")), "modules", arr(modules(id, true)),
                "groups", arr(find("groups", "biz_id", id)), "employees", arr(employees(id)));
        return colours(r, b);
    }

    /** Adds the business's theme colours to a reply, as biz_theme_color1..5. */
    private JSONObject colours(JSONObject r, JSONObject b) {
        JSONObject t = theme(b);
        for (int i = 1; i <= 5; i++) set(r, "biz_theme_color" + i, t.optString("color" + i));
        return r;
    }

    /** The employees of a business, each with all its services marked connected or not. */
    private List<JSONObject> employees(String biz) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : find("employees", "biz_id", biz)) {
            Set<String> mine = strings(e.optJSONArray("services"));
            List<JSONObject> services = new ArrayList<>();
            for (JSONObject s : find("services", "biz_id", biz))
                services.add(set(copy(s), "connected", mine.contains(s.optString("bmt_id")) ? "1" : "0"));
            out.add(set(copy(e), "services", arr(services)));
        }
        return out;
    }

    private JSONObject structure(JSONObject b) {
        String biz = b.optString("biz_id");
        JSONObject s = copy(b.optJSONObject("structure"));
        List<JSONObject> engagement = new ArrayList<>(), emps = new ArrayList<>(), mods = new ArrayList<>();
        for (JSONObject e : list(b.optJSONArray("engagement"))) {
            JSONObject cp = one("coupons", "biz_id", biz, "recordID", e.optString("coupon_id"));
            engagement.add(set(copy(e), "eng_selected_coupon", cp == null ? o("md_row_id", "0", "md_icon", "", "md_head", "", "cuponType", "")
                    : o("md_row_id", cp.opt("recordID"), "md_icon", cp.optString("cuponImage"), "md_head", cp.optString("cuponHeader"), "cuponType", cp.optString("cuponType"))));
        }
        for (JSONObject e : find("employees", "biz_id", biz))
            emps.add(o("be_id", e.opt("be_id"), "be_name", e.optString("be_name"), "be_pic", e.optString("be_pic")));
        for (JSONObject m : modules(biz, false)) mods.add(o("mod_id", m.optString("biz_mod_id"), "mod_name", m.optString("biz_mod_name")));
        JSONObject emp = one("employees", "biz_id", biz, "be_id", s.optString("default_employee"));
        return set(s, "engagement_data", arr(engagement), "employee_list", arr(emps), "service_list", arr(services(biz, null)),
                "default_service_list", arr(emp == null ? List.of() : services(biz, strings(emp.optJSONArray("services")))),
                "modules_list", arr(mods), "functions_list", arr(rows("functions")));
    }

    /** Saves a home structure: its form fields, then each posted button into the engagement entry of the same size. */
    private JSONObject saveStructure(JSONObject b, String action) throws JSONException {
        JSONObject s = b.getJSONObject("structure");
        for (Map.Entry<String, String> kv : params.entrySet()) if (!COMMON.contains(kv.getKey())) s.put(kv.getKey(), kv.getValue());
        JSONArray items = p("elements").isEmpty() ? new JSONArray() : new JSONArray(p("elements"));
        for (JSONObject it : list(items)) {
            JSONObject e = null;
            for (JSONObject x : list(b.getJSONArray("engagement"))) if (x.optString("eng_bubble_size").equals(it.optString("eng_bubble_size"))) e = x;
            if (e == null) b.getJSONArray("engagement").put(e = o("eng_id", b.getJSONArray("engagement").length() + 1, "eng_type", "bubble",
                    "has_calendar", "0", "has_coupons", "0"));
            for (String k : new String[]{"title", "text", "regular_text", "regular_title", "eng_entity", "eng_entity_id", "eng_bubble_size", "coupon_id"})
                e.put(k, it.optString(k));
            // the main button's selector: 1 books a meeting (entity 17), 2 promotes a coupon (entity 26)
            if (e.optString("eng_bubble_size").equals("XL")) e.put("eng_entity_id", Map.of("1", "17", "2", "26").getOrDefault(e.optString("eng_entity_id"), e.optString("eng_entity_id")));
            e.put("eng_params", new JSONArray().put(o("paramName", "emp_id", "paramValue", it.optString("employee_id")))
                    .put(o("paramName", "meet_type", "paramValue", it.optString("service_id"))));
        }
        String view = b.optString("biz_mainmenu_view_type");
        JSONObject chosen = one("structures", "id", p("structure_id"));
        if (chosen != null) view = chosen.optString("view_name");
        else if (action.equals("setBookingHomeLayout")) view = "Booking";
        else if (action.equals("setButtonsHomeLayout")) view = items.length() > 1 ? "Bubbles" : "OneButton";
        else if (!Set.of("Menu", "MenuGrid", "Modules").contains(view)) view = "Menu";
        set(b, "biz_mainmenu_view_type", view);
        bump(b);
        return code("1", "message", "forms_saved", "view_type", view);
    }

    private JSONArray members(String coll, String idKey, String id, String biz) {
        JSONObject g = one(coll, "biz_id", biz, idKey, id);
        Set<String> m = g == null ? Set.of() : strings(g.optJSONArray("members"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : find("customers", "cust_biz_id", biz))
            out.add(set(copy(c), "connected_to_group", m.contains(c.optString("cust_number")) ? "1" : "0"));
        return arr(out);
    }

    /** Applies the posted data=[{<key>, checked}] ticks to a set of ids. */
    private Set<String> checked(Set<String> ids, String key) throws JSONException {
        for (JSONObject d : list(new JSONArray(p("data")))) {
            if (d.optBoolean("checked")) ids.add(d.optString(key)); else ids.remove(d.optString(key));
        }
        return ids;
    }

    /** Checks a redeem code issued to the customer's device (a coupon claim or a points-shop reward). */
    private JSONObject redeem(String coll, String idKey, String id, String biz) {
        JSONObject x = one(coll, "biz_id", biz, idKey, id, "cust_id", p("custDeviceId"));
        if (x == null) return fail("not_claimed");
        if (!x.optString("redeem_code").equals(p("code").trim())) return fail("wrong_code");
        if (x.optString("redeemed").equals("1")) return fail("already_redeemed");
        set(x, "redeemed", "1", "cou_redeem_date", now());
        return code("1", "message", "benefit_yours", "cou_redeem_date", x.opt("cou_redeem_date"));
    }

    /**
     * A punch adds the program's points to the customer and tells the customer's open socket ("point");
     * a full card starts over and gives a scratch card worth the program's bonus points ("scratch").
     */
    private JSONObject punch(JSONObject b) {
        String biz = b.optString("biz_id");
        JSONObject program = one("loyalty", "biz_id", biz, "program_id", p("programId")), c = adminCustomer();
        if (program == null || c == null) return code("0", "message", "comunication_error");
        String cid = c.optString("cust_id");
        JSONObject card = one("cards", "card_id", p("cardId"), "biz_id", biz, "cust_id", cid);
        if (card == null) card = one("cards", "biz_id", biz, "program_id", p("programId"), "cust_id", cid);
        if (card == null) card = add("cards", o("card_id", nextId("cards", "card_id"), "biz_id", biz, "program_id", program.opt("program_id"),
                "cust_id", cid, "punches", 0, "completed", 0));
        int points = program.optInt("points_per_punch");
        inc(c, "points", points);
        BackendServer.sendToDevice(biz, cid, o("type", "point", "data",
                o("amount", points, "text", program.optString("title")).toString()));
        if (inc(card, "punches", 1) >= program.optInt("stamps")) {
            set(card, "punches", 0);
            inc(card, "completed", 1);
            JSONObject scratch = add("scratch_cards", o("cscard_id", nextId("scratch_cards", "cscard_id"), "biz_id", biz, "cust_id", cid,
                    "prize_type", "points", "title", program.optString("reward"), "text", "You filled your card", "back_type", "color",
                    "back_data", theme(b).optString("color3"), "prize_value", String.valueOf(program.optInt("bonus_points")), "claimed", "0"));
            BackendServer.sendToDevice(biz, cid, o("type", "scratch", "data", o("card", scratch)));
        }
        return code("1", "card_id", card.opt("card_id"), "punches", card.optInt("punches"), "stamps", program.optInt("stamps"),
                "completed", card.optInt("completed"), "points_balance", c.optInt("points"));
    }

    private JSONObject sendChat(String biz, String cust) {
        String text = p("message");
        if (text.isEmpty() || cust.isEmpty()) return fail("empty_message");
        JSONObject m = add("chats", o("msg_id", nextId("chats", "msg_id"), "msg_biz_id", biz, "msg_cust_id", cust, "msg_text", text,
                "msg_time", now(), "msg_from", "customer"));
        return code("1", "msg_id", m.opt("msg_id"), "msg_time", m.opt("msg_time"));
    }

    private List<JSONObject> chats(String biz, String cust, long after) {
        return find("chats", "msg_biz_id", biz, "msg_cust_id", cust).stream().filter(m -> m.optLong("msg_id") > after).collect(Collectors.toList());
    }

    /** Prices a cart (items=[{md_row_id, qty, variation_id}]) from the stored products and their variations. */
    private JSONObject sendOrder(JSONObject b, String dev) throws JSONException {
        String biz = b.optString("biz_id");
        if (!b.optString("accept_payments").equals("1")) return code("0", "message", "menu_label_330");
        JSONArray items = p("items").isEmpty() ? new JSONArray() : new JSONArray(p("items")), priced = new JSONArray();
        double total = 0;
        for (JSONObject it : list(items)) {
            JSONObject product = one("levels", "biz_id", biz, "md_row_id", it.optString("md_row_id"));
            if (product == null) return fail("not_found");
            double price = product.optDouble("md_price", 0);
            for (JSONObject v : list(product.optJSONArray("variations")))
                if (v.optString("variation_id").equals(it.optString("variation_id"))) price += v.optDouble("surcharge", 0);
            int qty = Math.max(1, it.optInt("qty", 1));
            total += price * qty;
            priced.put(set(copy(it), "price", String.format("%.2f", price), "qty", qty, "title", product.optString("md_head")));
        }
        if (priced.length() == 0) return fail("empty_cart");
        long id = nextId("orders", "order_id");
        add("orders", o("order_id", id, "biz_id", biz, "cust_id", dev, "order_title", "Order #" + id, "payment_status_id", "0",
                "total", String.format("%.2f", total), "date", now(), "items", priced, "cust_name", p("cust_name"), "cust_phone", p("cust_phone")));
        return code("1", "order_id", id, "total", String.format("%.2f", total));
    }

    /** LocationService's report: within the business's geo radius, a business with geo push sends its message once to the device. */
    private JSONObject setLocation(JSONObject b, String dev) {
        double lat = num(p("lati"), 0), lng = num(p("long"), 0), bl = b.optDouble("lati"), bg = b.optDouble("long");
        double d = 2 * 6371000 * Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(lat - bl) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(bl)) * Math.pow(Math.sin(Math.toRadians(lng - bg) / 2), 2)));
        boolean in = d <= b.optDouble("geo_radius", 0), push = false;
        String biz = b.optString("biz_id");
        if (in && b.optString("biz_has_geo_push").equals("1") && one("pushes", "biz_id", biz, "target", dev, "geo", "1") == null) {
            add("pushes", o("push_id", nextId("pushes", "push_id"), "biz_id", biz, "push_type", "-1", "push_header", b.optString("biz_short_name"),
                    "push_message", b.optString("geo_message"), "target", dev, "geo", "1", "push_sent_time", now()));
            push = true;
        }
        return code("1", "distance", Math.round(d), "in_range", in ? "1" : "0", "push_sent", push ? "1" : "0");
    }

    private String videoThumbnail(String url) {
        String id = videoId(url);
        return id.isEmpty() ? "" : "{base}/bobile/video_thumbs/" + id + ".png";
    }

    private static String videoId(String url) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?:youtube\\.com/.*[?&]v=|youtu\\.be/|youtube\\.com/embed/|vimeo\\.com/(?:video/)?)([\\w-]+)").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    /** Uploads in the manner of Cloud Storage's simple upload: the object is kept and served back at /<bucket>/<name>. */
    synchronized JSONObject upload(String path, Map<String, String> q, String type, byte[] body) {
        // Cloud Storage's JSON API upload requires an uploadType parameter and answers with a
        // fuller object resource, with fields such as id, generation and md5Hash and an absolute
        // mediaLink. This stub ignores uploadType and keeps the bytes only in memory. It returns
        // just kind, bucket, name, contentType, size, and a mediaLink that begins with {base}.
        String bucket = path.replaceAll("^/upload/storage/v1/b/([^/]+)/o$", "$1"), name = q.getOrDefault("name", "");
        if (bucket.equals(path) || name.isEmpty()) return null;
        String link = "/" + bucket + "/" + name;
        Object[] file = {type == null ? "application/octet-stream" : type, body};
        files.put(link, file);
        return o("kind", "storage#object", "bucket", bucket, "name", name, "contentType", file[0], "size", String.valueOf(body.length),
                "mediaLink", "{base}" + link);
    }

    /** Theme files, storage files and uploads: what was uploaded or seeded, else a placeholder image where images live. */
    synchronized Object[] file(String path) {
        if (files.containsKey(path)) return files.get(path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(), color = null;
        String[] parts = path.split("/");
        if (path.startsWith("/paptap/templates/") && parts.length > 4) {
            JSONObject t = one("themes", "name", parts[3]);
            if (t == null) return null;
            if (ext.equals("svg")) return new Object[]{"image/svg+xml", BackendServer.svg(t.optString("color3")).getBytes(StandardCharsets.UTF_8)};
            color = t.optString("color1");
        } else if (!path.matches("/(bobile|bizImages|icon|cust_pic|paptap/system)/.+")) return null;
        if (ext.equals("pdf") && seed.optJSONObject("files").has(path)) return new Object[]{"application/pdf", BackendServer.pdf(seed.optJSONObject("files").optString(path))};
        if (!Set.of("png", "jpg", "jpeg", "gif").contains(ext)) return null;
        return new Object[]{"image/png", BackendServer.png(color != null ? color : String.format("#%06X", 0x404040 | (path.hashCode() & 0xBFBFBF)), 64, 64)};
    }

    // ---------------------------------------------------------------- store helpers

    private String p(String... names) {
        for (String n : names) {
            String v = params.get(n);
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    private JSONObject biz() {
        return one("businesses", "biz_id", p("bizid"));
    }

    private JSONObject theme(JSONObject b) {
        JSONObject t = one("themes", "name", b.optString("theme"));
        return t == null ? new JSONObject() : t;
    }

    /** The stored businesses of a list of ids; an unknown id is left out. */
    private List<JSONObject> businesses(JSONArray ids) {
        return strings(ids).stream().map(id -> one("businesses", "biz_id", id)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    private JSONObject account(String email) {
        return email.isEmpty() ? null : rows("admins").stream().filter(a -> a.optString("email").equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** The customer a device is in a business, created on request (set_customer's fields, cust_* and preview, are applied). */
    private JSONObject customer(String biz, String dev, boolean create) {
        JSONObject c = one("customers", "cust_biz_id", biz, "cust_id", dev);
        if (!create || dev.isEmpty()) return c;
        if (c == null) c = add("customers", o("cust_id", dev, "cust_biz_id", biz, "cust_number", nextId("customers", "cust_number"), "cust_reg_date", now()));
        // a device already known that registers again (a new install) keeps its customer as it is
        else if (p("type").equals("registration")) return c;
        for (Map.Entry<String, String> kv : params.entrySet())
            if ((kv.getKey().startsWith("cust_") && !kv.getKey().matches("cust_(id|biz_id|number)")) || kv.getKey().equals("preview")) set(c, kv.getKey(), kv.getValue());
        return c;
    }

    /** The customer an admin call names by custid: its device id or its server number. */
    private JSONObject adminCustomer() {
        String biz = p("bizid"), id = p("custid");
        JSONObject c = one("customers", "cust_biz_id", biz, "cust_id", id);
        return c != null ? c : one("customers", "cust_biz_id", biz, "cust_number", id);
    }

    private JSONObject byPhone(String biz, String phone) {
        return find("customers", "cust_biz_id", biz).stream().filter(c -> !c.optString("cust_phone1").isEmpty()
                && c.optString("cust_phone1").replaceAll("\\D", "").endsWith(phone)).findFirst().orElse(null);
    }

    private List<JSONObject> modules(String biz, boolean all) {
        return find("modules", "biz_id", biz).stream().filter(m -> all || m.optString("biz_mod_active").equals("1"))
                .sorted(Comparator.comparingInt(m -> m.optInt("biz_mod_index"))).map(this::module).collect(Collectors.toList());
    }

    private JSONObject module(JSONObject m) {
        JSONObject r = copy(m);
        if (r.optString("biz_mod_pic").isEmpty()) set(r, "biz_mod_pic", "mod" + m.optString("biz_mod_id") + ".png");
        if (r.optString("biz_mod_mobile_name").isEmpty()) set(r, "biz_mod_mobile_name", m.optString("biz_mod_name"));
        return r;
    }

    private List<JSONObject> coupons(String biz, boolean activeOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : find("coupons", "biz_id", biz))
            if (!activeOnly || (c.optString("active").equals("1") && c.optString("visible").equals("1"))) out.add(set(copy(c), "bizID", biz));
        return out;
    }

    private List<JSONObject> services(String biz, Set<String> only) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : find("services", "biz_id", biz))
            if (only == null || only.contains(s.optString("bmt_id"))) out.add(o("bmt_id", s.optInt("bmt_id"), "bmt_name", s.optString("bmt_name")));
        return out;
    }

    private JSONObject marketBiz(JSONObject b) {
        return o("biz_id", b.optString("biz_id"), "biz_short_name", b.optString("biz_short_name"), "biz_icon", b.optString("biz_icon"),
                "biz_logo", b.optString("biz_logo"), "biz_layout", b.optString("biz_layout"), "ms_view_type", b.optString("biz_mainmenu_view_type"),
                "biz_num_mod", modules(b.optString("biz_id"), false).size(), "biz_category", b.optString("biz_category"));
    }

    private void bump(JSONObject b) {
        inc(b, "version", 1);
    }

    private List<JSONObject> rows(String c) {
        return db.computeIfAbsent(c, k -> new ArrayList<>());
    }

    private List<JSONObject> find(String c, String... kv) {
        return rows(c).stream().filter(r -> matches(r, kv)).collect(Collectors.toList());
    }

    private JSONObject one(String c, String... kv) {
        return rows(c).stream().filter(r -> matches(r, kv)).findFirst().orElse(null);
    }

    private static boolean matches(JSONObject r, String... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!r.optString(kv[i]).equals(kv[i + 1])) return false;
        return true;
    }

    /** Stores a row, filling the keys it lacks from the seed's defaults for that collection. */
    private JSONObject add(String c, JSONObject r) {
        JSONObject d = seed.optJSONObject("defaults").optJSONObject(c);
        if (d != null) for (String k : keys(d)) if (!r.has(k)) set(r, k, copyValue(d.opt(k)));
        rows(c).add(r);
        return r;
    }

    private long nextId(String c, String key) {
        return rows(c).stream().mapToLong(r -> r.optLong(key)).max().orElse(0) + 1;
    }

    private static int inc(JSONObject r, String key, int by) {
        set(r, key, r.optInt(key) + by);
        return r.optInt(key);
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    private static double num(String v, double fallback) {
        try {
            return v.isEmpty() ? fallback : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static <T> List<T> slice(List<T> l, int from, int n) {
        return l.subList(Math.min(Math.max(from, 0), l.size()), Math.min(Math.max(from, 0) + n, l.size()));
    }

    /** Template rows get ids of their own in each business: N becomes biz * 100 + N. */
    private static JSONObject remap(JSONObject r, int biz) throws JSONException {
        for (String k : keys(r)) {
            Object v = r.get(k);
            if (v instanceof JSONObject) remap((JSONObject) v, biz);
            else if (v instanceof JSONArray) for (Object x : list((JSONArray) v, Object.class)) { if (x instanceof JSONObject) remap((JSONObject) x, biz); }
            else if (ID_KEYS.contains(k) && r.optInt(k) > 0) r.put(k, biz * 100 + r.optInt(k));
        }
        return r;
    }

    static JSONObject o(Object... kv) {
        return set(new JSONObject(), kv);
    }

    static JSONObject set(JSONObject r, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return r;
    }

    /** A refusal: message names a string resource of the app, error tells the reason. */
    private static JSONObject fail(String error) {
        return code("0", "message", "something_went_wrong", "error", error);
    }

    private static JSONObject code(String code, Object... kv) {
        return set(o("code", code), kv);
    }

    private static JSONObject copy(JSONObject r) {
        return (JSONObject) copyValue(r);
    }

    private static Object copyValue(Object v) {
        try {
            return v instanceof JSONObject || v instanceof JSONArray ? new JSONTokener(v.toString()).nextValue() : v;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONArray arr(java.util.Collection<?> c) {
        return new JSONArray(c);
    }

    private static List<String> keys(JSONObject o) {
        List<String> k = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) k.add(it.next());
        return k;
    }

    private static List<JSONObject> list(JSONArray a) {
        return list(a, JSONObject.class);
    }

    private static <T> List<T> list(JSONArray a, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (type.isInstance(a.opt(i))) out.add(type.cast(a.opt(i)));
        return out;
    }

    private static Set<String> strings(JSONArray a) {
        Set<String> s = new LinkedHashSet<>();
        for (int i = 0; a != null && i < a.length(); i++) s.add(a.optString(i));
        return s;
    }

    static Map<String, String> query(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.replaceAll("&+$", "").split("&+(?=[A-Za-z_][\\w.]*=)")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), dec(kv.substring(i + 1)));
        }
        return m;
    }

    /** URL-decodes a value; JSON values (lists, objects) arrive unencoded and stay as they are. */
    private static String dec(String v) {
        if (v.startsWith("[") || v.startsWith("{")) return v;
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }
}
