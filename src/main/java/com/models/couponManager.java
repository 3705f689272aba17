/*
 * Loads, hides and deletes a business's coupons through the server's app_admin API, and converts
 * coupon JSON into PTCouponObject instances. The request methods read the base URL from the
 * session "paptapUrl", take the business id from the activity cast to MyApp, and send through
 * apiClass with a request code (GET_COUPONS, HIDE_COUPON or DELETE_COUPON). Each reply reaches
 * getJSON, which passes the code and the raw JSON string to the OnTaskComplete listener. The
 * listener therefore tells replies apart by code and parses them itself, for example with
 * getCouponsFromJson.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCouponObject;
import com.global.PaptapApplication;
import com.global.globalConstants;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class couponManager implements apiClass.OnJsonComplete{
    private static final int HIDE_COUPON=2;
    private static final int DELETE_COUPON=3;
    /**
     * The listener receives every reply. The activity must be a MyApp, because the request methods
     * cast it to read the business id and, for hide and delete, to show a progress indicator.
     */
    private OnTaskComplete listener;
    private Activity activity;

    public interface OnTaskComplete {
        void getResponse(int request, Object object);
    }

    /**
     * Leaves both fields null, so an instance built here suits only the static parsers.
     */
    public couponManager() {
    }

    public couponManager(Activity activity, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Sets only the listener; activity stays null, so the request methods, which read it, need the
     * Activity constructor instead.
     */
    public couponManager(OnTaskComplete listener) {
        this.listener = listener;

    }

    /**
     * Requests every coupon, active or not, by sending active=0.
     */
    public void getCouponsFromServer() {
        getCouponsFromServer(false);

    }

    /**
     * Request coupons list from server
     */
    public void getCouponsFromServer(boolean only_active) {
        // When offline, no request is sent and the no_internet string is shown as an error through
        // the activity's custom toast layout.
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            String active = only_active?"1":"0";
            apiClass api = new apiClass(globalConstants.GET_COUPONS, this, PaptapApplication.getAppContext());
            String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&active=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "getCouponsList", ((MyApp) activity).appData.getAppId(),active);
            api.execute(new String[]{url, null});
        } else
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Produces one PTCouponObject per element, in order, and an empty array gives an empty list. A
     * JSONException from getJSONObject stops the loop, and the list built so far is returned.
     */
    public static ArrayList<PTCouponObject> getCouponsFromJson(JSONArray jsData) {
        ArrayList<PTCouponObject> couponsArray=new ArrayList<>();
        try {
            for (int i=0;i<jsData.length();i++) {
                JSONObject jsOneCoupon=jsData.getJSONObject(i);
                couponsArray.add(getSingleCouponFromJson(jsOneCoupon));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponsArray;
    }

    /**
     * Fields are filled in the order written. Any exception, such as a missing required key or a
     * non-numeric item_type, stops the filling, but the partly filled object is still returned and
     * never null. Keys checked with has() are optional.
     */
    public static PTCouponObject getSingleCouponFromJson(JSONObject jsOneCoupon) {
        PTCouponObject oneCoupone=new PTCouponObject();
        try {
            oneCoupone.setRecordId(jsOneCoupon.getString("recordID"));
            oneCoupone.setBizId(jsOneCoupon.getString("bizID"));
            oneCoupone.setType(jsOneCoupon.getString("cuponType"));
            oneCoupone.setNumberOfClaims(jsOneCoupon.getString("cuponClaimed"));
            oneCoupone.setHeader(jsOneCoupon.getString("cuponHeader"));
            oneCoupone.setCouponImageName(jsOneCoupon.getString("cuponImage"));
            oneCoupone.setShortDescription(jsOneCoupon.getString("shortDescription"));
            oneCoupone.setTimeLeft(jsOneCoupon.getString("timeLeft"));
            oneCoupone.setHours(jsOneCoupon.getString("hours"));
            oneCoupone.setDisclaimer(jsOneCoupon.getString("disclaimer"));
            oneCoupone.setFulldescription(jsOneCoupon.getString("full_description"));
            oneCoupone.setTermsLink(jsOneCoupon.getString("terms"));
            if (jsOneCoupon.has("enddate"))
                oneCoupone.setDate(jsOneCoupon.getString("enddate"));
            if (jsOneCoupon.has("date"))
                oneCoupone.setStartDate(jsOneCoupon.getString("date"));
            oneCoupone.setIconImageName(jsOneCoupon.getString("bizIcon"));
            oneCoupone.setCategoryName(jsOneCoupon.getString("cat_name"));
            oneCoupone.setPrice(jsOneCoupon.getString("price"));
            oneCoupone.setVat(jsOneCoupon.getString("vat"));
            oneCoupone.setItem_id(jsOneCoupon.getString("item_id"));
            oneCoupone.setItem_type(Integer.parseInt(jsOneCoupon.getString("item_type")));
            oneCoupone.setLongi(jsOneCoupon.getString("long"));
            oneCoupone.setLati(jsOneCoupon.getString("lati"));
            oneCoupone.setSms(jsOneCoupon.getString("sms"));
            oneCoupone.setPhone(jsOneCoupon.getString("call"));
            oneCoupone.setEmail(jsOneCoupon.getString("email"));
            oneCoupone.setRedeem_code(jsOneCoupon.getString("redeem_code"));
            oneCoupone.setRedeemDate(jsOneCoupon.getString("cou_redeem_date"));
            // Each flag is true only for the exact string "1".
            oneCoupone.setActive(jsOneCoupon.getString("active").equals("1"));
            oneCoupone.setExpired(jsOneCoupon.getString("expire").equals("1"));
            oneCoupone.setVisible(jsOneCoupon.getString("visible").equals("1"));
            if (jsOneCoupon.has("haveOrders"))
                oneCoupone.setHeveOrders(!jsOneCoupon.getString("haveOrders").equals("0")); //If count>0 this field should be true
            if (jsOneCoupon.has("cuponTypeId"))
                oneCoupone.setCouponTypeId(jsOneCoupon.getString("cuponTypeId"));
            if (jsOneCoupon.has("buy"))
                oneCoupone.setBuy(jsOneCoupon.getString("buy"));
            if (jsOneCoupon.has("get"))
                oneCoupone.setGet(jsOneCoupon.getString("get"));
            if (jsOneCoupon.has("value"))
                oneCoupone.setValue(jsOneCoupon.getString("value"));
            if (jsOneCoupon.has("symbol"))
                oneCoupone.setSymbol(jsOneCoupon.getString("symbol"));
            if (jsOneCoupon.has("symbol_id"))
                oneCoupone.setSymbolId(jsOneCoupon.getString("symbol_id"));
            if (jsOneCoupon.has("discountId"))
                oneCoupone.setDiscountId(jsOneCoupon.getString("discountId"));
            if (jsOneCoupon.has("from_time"))
                oneCoupone.setFromTime(jsOneCoupon.getString("from_time"));
            if (jsOneCoupon.has("to_time"))
                oneCoupone.setToTime(jsOneCoupon.getString("to_time"));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return oneCoupone;
    }

    /**
     * Shows the progress indicator before sending, then asks the server to set couponId to
     * toState; the reply arrives in getJSON tagged HIDE_COUPON.
     */
    public void hideCoupon(String couponId,String toState) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(HIDE_COUPON, this, PaptapApplication.getAppContext());
            String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s&tostate=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "hideCoupon", ((MyApp) activity).appData.getAppId(),couponId, toState);
            api.execute(new String[]{url, null});
        } else
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Follows the same flow as hideCoupon for removal, with the reply tagged DELETE_COUPON.
     */
    public void deleteCoupon(String couponId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(DELETE_COUPON, this, PaptapApplication.getAppContext());
            String url = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "deleteCoupon", ((MyApp) activity).appData.getAppId(),couponId);
            api.execute(new String[]{url, null});
        } else
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Forwards every reply, whatever its code, straight to the listener, so a listener must be set
     * before any request completes.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        listener.getResponse(requestCode, json);
    }
}
