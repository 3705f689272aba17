/*
 * Collects device, screen, location and stored locale settings into static fields, then turns them
 * into request parameters for the server. fillUserData fills the fields from an Activity. It calls
 * fillDeviceOrient, which needs the screen size it has just stored, and then fillLocation.
 * getQueryString returns a URL query string, while getPostStringJson adds the same parameters to a
 * caller's JSON object and flattens it to key=value pairs joined by '&'. Both builders can
 * overwrite the stored country, state and language, so those values persist across later calls.
 */
package user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.biz.dataManagement.BizInfo;
import com.global.PaptapApplication;
import com.paptap.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class userData {

    /**
     * Empty until fillUserData or getQueryString fetches the ANDROID_ID.
     */
    public static String deviceID = "";

    /**
     * Pixel size stored by fillUserData; 768 by 1024 is used when the display reports zero.
     */
    public static int screenWidth = 0;

    public static int screenHeight = 0;

    public static String appVersion = "";

    public static String OS = "Android";

    public static String deviceModel = "";

    public static String deviceType = "";

    public static String OSVersion = "";

    /**
     * Degrees; stays 0.0 when permission is missing or no provider has a last known location.
     */
    public static double longitude = 0.0;

    public static double latitude = 0.0;

    /**
     * Portrait, LandScapeRight or LandScapeLeft once fillDeviceOrient has run; empty before that.
     */
    private static String orientation = "";

    public static String country = "";

    private static String state = "";

    private static String lang = "";

    private static String phoneNumber = "";

    /**
     * Divisor for the "iphone" parameter; fillUserData replaces a zero density with 1.0.
     */
    public static float screenDensity  = 1.0f;


    /**
     * Derives a label from the display rotation and the stored screen size, so screenWidth and
     * screenHeight must be set first. The condition groups as (rotation 0 or 180 and tall) or
     * (rotation 90 or 270 and wide), which marks a portrait-natural device. For example, a phone
     * upright at 1080x1920 with ROTATION_0 gives Portrait, and the same phone at ROTATION_90 with
     * 1920x1080 gives LandScapeRight.
     */
    public static  void fillDeviceOrient(Activity act)
    {
        Display d = act.getWindowManager().getDefaultDisplay();
        int rotation = d.getRotation();
        // Rotation is relative to the device's natural orientation, so compare it with the screen's aspect
        if (((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))
                && (screenHeight > screenWidth) || ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270))
                && (screenWidth > screenHeight)) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = "Portrait";
                    break;
                case Surface.ROTATION_90:
                    orientation="LandScapeRight";
                    break;
                case Surface.ROTATION_180:
                    orientation="Portrait";
                    break;
                case Surface.ROTATION_270:
                    orientation="LandScapeLeft";
                    break;
                default:
                    orientation="Portrait";
                    break;
            }
        }
        else {
            // Landscape-natural device: labels shift by a quarter turn, so ROTATION_0 on a wide
            // screen reads as LandScapeRight and ROTATION_90 on a tall one as Portrait.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation="LandScapeRight";
                    break;
                case Surface.ROTATION_90:
                    orientation="Portrait";
                    break;
                case Surface.ROTATION_180:
                    orientation="LandScapeLeft";
                    break;
                case Surface.ROTATION_270:
                    orientation="Portrait";
                    break;
                default:
                    orientation="LandScapeRight";
                    break;
            }
        }
    }

    /**
     * Reads only cached fixes through getLastKnownLocation, so it never waits for a new fix. Both
     * fine and coarse permission must be granted; otherwise, or when no fix is found, latitude and
     * longitude keep their earlier values.
     */
    public static void fillLocation(Activity act)
    {
        LocationManager locationManager = (LocationManager)act.getSystemService(Context.LOCATION_SERVICE);
        // Amazon devices take the most accurate fix; other devices prefer the provider named by
        // getBestProvider.
        if (appHelpers.isAmazon()) {
            Location loc = null;
            if (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<String> providers =  locationManager.getProviders(true);
            float outacc = 0.0f;
            // Pick the most accurate last known location among the enabled providers
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) continue;
                // outacc starts at 0, so the first non-null fix is taken through loc == null.
                // Later fixes replace it only with a smaller accuracy radius, e.g. 50 m then 12 m
                // keeps the 12 m fix.
                if (loc == null || l.getAccuracy() < outacc) {
                    loc = l;
                    outacc = l.getAccuracy();
                }
            }
            if (loc != null) {
                longitude = loc.getLongitude();
                latitude = loc.getLatitude();
            }
        } else {
            Criteria criteria = new Criteria();

            // An empty Criteria with enabledOnly false can name a disabled provider. Then no
            // enabled provider matches, and the loop ends with the last non-null fix in list
            // order.
            String provider = locationManager.getBestProvider(criteria, false);
            Location loc = null;
            if (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            List<String> providers =  locationManager.getProviders(true);
            // Prefer the best provider's location, otherwise keep the last one found
            for (String pro : providers) {
                Location l = locationManager.getLastKnownLocation(pro);
                if (l == null) {
                    continue;
                } else {
                    if (provider != null && pro.equals(provider)) {
                        loc = l;
                        break;
                    }
                    loc = l;
                }
            }
            if (loc != null) {
                longitude = loc.getLongitude();
                latitude = loc.getLatitude();
            }
        }
    }

    public static void fillUserData(Activity act)
    {
        Display display = act.getWindow().getWindowManager().getDefaultDisplay();
        float density = act.getApplicationContext().getResources().getDisplayMetrics().density;
        // A zero density would make screenWidth / screenDensity in the builders infinite, so 1.0
        // is used instead.
        if (density == 0) {
            density = 1.0f;
        }
        screenDensity  = density;
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            // Fallback for platforms where Display.getSize is absent, using the older width and
            // height getters.
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        deviceID = getDeviceId();
        screenWidth = (size.x != 0) ? size.x : 768;
        screenHeight = (size.y != 0) ? size.y : 1024;
        try {
            appVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        }
        catch(Exception  e)
        {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        // Masking keeps only the size bits; LARGE and XLARGE both compare at or above LARGE and
        // count as Tablet.
        int screenSize = act.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        deviceType = (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "Tablet" : "Phone";
        OSVersion = Build.VERSION.RELEASE;
        // Must follow the screenWidth and screenHeight assignments, since the orientation check
        // compares them.
        fillDeviceOrient(act);
        fillLocation(act);

        dbUtils db = new dbUtils(act);
        // Joins settings with the language table on the user's default language id. When no row
        // comes back, country, state and lang keep their earlier values, and the cursor is closed
        // either way.
        Cursor dt = db.dbGetRows("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
        if (dt.getCount() > 0) {
            country = dt.getString(dt.getColumnIndex("USR_COUNTRY_ID"));
            state = dt.getString(dt.getColumnIndex("USR_STATE_ID"));
            lang = dt.getString(dt.getColumnIndex("LNG_PREFIX"));
        }
        dt.close();

    }

    /**
     * Uses the application context, so no Activity is needed.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(PaptapApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public static String getQueryString(String pBizId, Context cnt)
    {
        // Empty strings tell the full overload to keep the stored country, state and language.
        return getQueryString("", "", "", pBizId, cnt);
    }

    /**
     * Builds a URL query string from the stored fields. Non-empty arguments overwrite the static
     * country, state and lang, so they also apply to later calls; the three strings must not be
     * null because equals is called on them. Any exception while building is logged and an empty
     * string is returned, for example a non-numeric user_id metadata value failing parseInt.
     */
    public static String getQueryString(String pCountry, String pState, String pLang, String pBizId, Context cnt) {
        if (appHelpers.isNullOrEmpty(deviceID)) {
            deviceID = getDeviceId();
        }

        if (!pLang.equals("")) {
            lang = pLang;
        }

        if (!pCountry.equals("")) {
            country = pCountry;
        }

        if (!pState.equals("")) {
            state = pState;
        }

        String isAdmin = "0";

        // isadmin is 1 only when tbl_Biz_Admin holds a row for this business; with a null pBizId
        // it stays 0.
        if (pBizId != null) {
            Cursor dt = null;
            dbUtils db = new dbUtils(cnt);
            dt = db.dbGetRows(String.format("SELECT * FROM tbl_Biz_Admin where ba_biz_id=%s", pBizId));
            if (dt != null && dt.getCount() > 0) isAdmin = "1";
            else isAdmin = "0";
            if (dt != null) dt.close();
        }
        String retString = "";
        String language = appHelpers.getDisplayLanguage();
        try {
            String accountId = "0";
            // Without a context the account id is sent as "0".
            if (cnt != null) {
                accountId = appHelpers.getSession("accountId", cnt);
            }
            int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, PaptapApplication.getAppContext()).toString());
            // iphone carries the width in density-independent pixels, e.g. 1080 / 3.0 prints as
            // 360.0. long and lati are not URL-encoded, and sess is a fresh random UUID on every
            // call.
            retString = String.format("android=%s&deviceID=%s&iphone=%s&country=%s&state=%s&lang=%s&deviceType=%s&deviceModel=%s&deviceOrient=%s&OS=%s&OSVersion=%s&papTapVersion=%s&long=%s&lati=%s&phoneNumber=%s&isadmin=%s&resellerId=%s&marketId=%s&displayLang=%s&accountId=%s&server_customer_id=%s&appid=%s&sess=%s",
                    "1",
                    URLEncoder.encode((deviceID != null) ? deviceID : "", "utf-8"),
                    screenWidth / screenDensity,
                    URLEncoder.encode((country != null) ? country : "0", "utf-8"),
                    URLEncoder.encode((state != null) ? state : "0", "utf-8"),
                    URLEncoder.encode((lang != null) ? lang : "eng", "utf-8"),
                    URLEncoder.encode((deviceType != null) ? deviceType : "", "utf-8"),
                    URLEncoder.encode((deviceModel != null) ? deviceModel : "", "utf-8"),
                    URLEncoder.encode(((orientation != null) ? orientation : ""), "utf-8"),
                    URLEncoder.encode(OS, "utf-8"),
                    URLEncoder.encode((OSVersion != null) ? OSVersion : "", "utf-8"),
                    URLEncoder.encode((appVersion != null) ? appVersion : "", "utf-8"),
                    longitude, latitude,
                    URLEncoder.encode((phoneNumber != null) ? phoneNumber : "", "utf-8"),
                    isAdmin,
                    PaptapApplication.getAppContext().getResources().getString(R.string.reseller_id),
                    PaptapApplication.getAppContext().getResources().getString(R.string.market_id),
                    language,
                    accountId,
                    appHelpers.getSession("customer_server_id"),
                    metaDataUserId,
                    UUID.randomUUID()
            );
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("error", ex.getMessage());
            }
        }
        return retString;
    }

    public static String getPostStringJson(JSONObject nameValuePairs)
    {
        // Defaults: keep the stored locale, not admin, and add the device parameters.
        return getPostStringJson(nameValuePairs, "", "", "", false, true);
    }

    public static String getPostStringJson(JSONObject nameValuePairs, boolean isAdmin)
    {
        return getPostStringJson(nameValuePairs, "", "", "", isAdmin, true);
    }

    public static String getPostStringJson(JSONObject nameValuePairs, boolean isAdmin, boolean addDefaultParams)
    {
        return getPostStringJson(nameValuePairs, "", "", "", isAdmin, addDefaultParams);
    }

    public static String getPostStringJson(JSONObject nameValuePairs, String pCountry, String pState, String pLang) {
        return getPostStringJson(nameValuePairs, pCountry, pState, pLang, false, true);
    }

    /**
     * Mutates nameValuePairs in place. With addDefaultParams, each device key is put, replacing
     * any caller value under the same key, and then every key of the object is flattened. For
     * country and state, a non-empty argument wins, then a value already in the object, then the
     * stored field; the winner is saved back to the static field.
     */
    public static String getPostStringJson(JSONObject nameValuePairs, String pCountry, String pState, String pLang, boolean isAdmin, boolean addDefaultParams) {

        if (addDefaultParams) {
            try {
                if (!pLang.equals("")) {
                    lang = pLang;
                }

                if (!pCountry.equals("")) {
                    country = pCountry;
                } else {
                    country = (nameValuePairs.has("country")) ? nameValuePairs.getString("country") : country;
                }

                if (!pState.equals("")) {
                    state = pState;
                } else {
                    state = (nameValuePairs.has("state")) ? nameValuePairs.getString("state") : state;
                }

                String language = appHelpers.getDisplayLanguage();
                String accountId = appHelpers.getSession("accountId", PaptapApplication.getAppContext());
                int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, PaptapApplication.getAppContext()).toString());

                nameValuePairs.put("android", "1");
                nameValuePairs.put("deviceID", URLEncoder.encode((deviceID != null) ? deviceID : "", "utf-8"));
                nameValuePairs.put("iphone", String.format("%s", screenWidth / screenDensity));
                nameValuePairs.put("country", URLEncoder.encode((country != null) ? country : "0", "utf-8"));
                nameValuePairs.put("state", URLEncoder.encode((state != null) ? state : "0", "utf-8"));
                nameValuePairs.put("lang", URLEncoder.encode((lang != null) ? lang : "eng", "utf-8"));
                nameValuePairs.put("deviceType", URLEncoder.encode((deviceType != null) ? deviceType : "", "utf-8"));
                nameValuePairs.put("deviceModel", URLEncoder.encode((deviceModel != null) ? deviceModel : "", "utf-8"));
                nameValuePairs.put("deviceOrient", URLEncoder.encode((orientation != null) ? orientation : "", "utf-8"));
                nameValuePairs.put("OS", URLEncoder.encode(OS, "utf-8"));
                nameValuePairs.put("OSVersion", URLEncoder.encode((OSVersion != null) ? OSVersion : "", "utf-8"));
                nameValuePairs.put("papTapVersion", URLEncoder.encode((appVersion != null) ? appVersion : "", "utf-8"));
                nameValuePairs.put("long", String.valueOf(longitude));
                nameValuePairs.put("lati", String.valueOf(latitude));
                nameValuePairs.put("phoneNumber", URLEncoder.encode((phoneNumber != null) ? phoneNumber : "", "utf-8"));
                // Admin if either the current business flag or the isAdmin argument is set.
                nameValuePairs.put("isadmin", URLEncoder.encode((BizInfo.BizProperty.get_is_admin() || isAdmin) ? "1" : "0", "utf-8"));
                nameValuePairs.put("marketId",                      PaptapApplication.getAppContext().getResources().getString(R.string.market_id));
                nameValuePairs.put("resellerId", PaptapApplication.getAppContext().getResources().getString(R.string.reseller_id));
                nameValuePairs.put("displayLang", language);
                nameValuePairs.put("accountId", accountId);
                nameValuePairs.put("server_customer_id", appHelpers.getSession("customer_server_id"));
                nameValuePairs.put("appid", metaDataUserId);
                nameValuePairs.put("sess", UUID.randomUUID().toString());

            } catch (Exception ex) {
                // A failure midway leaves the object partly filled; flattening still runs on
                // whatever was put.
                if (ex.getMessage() != null) {
                    Log.e("error", ex.getMessage());
                }
            }
        }


        String postData = "";
        String saparator = "";

        // Values are written as JSONObject.getString returns them. Caller values are not
        // URL-encoded here, while the device values above were encoded when put. For example,
        // {"a":"1"} with addDefaultParams false yields a=1, and adding key b with value 2 yields
        // a=1&b=2 in iterator order.
        Iterator<String> iter = nameValuePairs.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = "";
            try {
                // On JSONException the pair is still written with an empty value, as key=.
                value = nameValuePairs.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postData = postData + String
                    .format("%s%s=%s", saparator, key, value);
            // The separator is empty only before the first pair, so the result never starts with
            // '&'; an empty object gives an empty string.
            saparator = "&";

        }

        return postData;
    }
}
