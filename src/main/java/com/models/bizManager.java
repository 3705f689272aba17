/*
 * Fetches a business's initial data from the server's "initialBizCall" action and copies four
 * fields into the session: biz_x, server_customer_id (stored as customer_server_id), biz_theme and
 * points_balance. setBizData does this in one blocking call and also keeps the raw response.
 * getBizData sends the same request asynchronously, and getJSON stores the fields when the reply
 * carries REQUEST_PARTIAL_DATA.
 */
package com.models;

import com.global.PaptapApplication;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONObject;

public class bizManager implements apiClass.OnJsonComplete {
    public static void setBizData(int biz_id) {
        // Nothing is requested when offline or when biz_id is 2 or lower; e.g. 2 is skipped and 3
        // is fetched.
        if (appHelpers.isOnline(PaptapApplication.getAppContext()) && biz_id > 2) {
            apiClass api = new apiClass(PaptapApplication.getAppContext());
            String results = api.getServerData("user_api",
                    "initialBizCall", String.format("bizid=%s", biz_id));
            if (results != null) {
                try {
                    JSONObject jsMain = new JSONObject(results);

                    appHelpers.setSession("biz_x", jsMain.getString("biz_x"));
                    appHelpers.setSession("customer_server_id", jsMain.getString("server_customer_id"));
                    appHelpers.setSession("biz_theme", jsMain.getString("biz_theme"));
                    appHelpers.setSession("points_balance", jsMain.getString("points_balance"));
                    appHelpers.setSession("biz_partial_data", results);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Request code given to apiClass and checked in getJSON to recognise the reply to getBizData.
     */
    private static final int REQUEST_PARTIAL_DATA = 72;



    void getBizData(String biz_id) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            apiClass api = new apiClass(REQUEST_PARTIAL_DATA, this, PaptapApplication.getAppContext());
            String url = String.format("%s/api/user_api.php?action=initialBizCall&bizid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), biz_id);
            api.execute(new String[]{url, biz_id});
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // Replies with any other code are ignored, and this path never stores the raw response.
        if (requestCode == REQUEST_PARTIAL_DATA) {
            try {
                JSONObject jsMain = new JSONObject(json);
                appHelpers.setSession("biz_x", jsMain.getString("biz_x"));
                appHelpers.setSession("customer_server_id", jsMain.getString("server_customer_id"));
                appHelpers.setSession("biz_theme", jsMain.getString("biz_theme"));
                appHelpers.setSession("points_balance", jsMain.getString("points_balance"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
