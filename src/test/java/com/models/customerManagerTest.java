/*
 * Tests customerManager's server calls and its static local-database helpers under Robolectric,
 * with the in-process backend started before each test. Each server call reports through the
 * constructor's callback, which files the payload in replies under its result code, and the test
 * then waits on the main looper for that code to appear. A test first registers its device as a
 * customer of a business, because the backend finds the customer by the calling device id. The
 * last test uses no server: it fills the local customer table from static order data and reads it
 * back.
 */
package com.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.Settings;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.google.gson.Gson;

import devTools.apiClass;
import devTools.appApi;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Env;
import user.userData;

/** customerManager's public calls against the backend replacement and the local database; each test has a device of its own. */
@RunWith(RobolectricTestRunner.class)
public class customerManagerTest {
    private final HashMap<Integer, Object> replies = new HashMap<>();
    private final customerManager cm = new customerManager((code, data) -> replies.put(code, data));

    @Before
    public void setUp() {
        Env.backend();
    }

    /**
     * Waits for the payload filed under code and removes it, so that a later wait on the same code
     * blocks until a fresh reply arrives. The payload must be a JSON-object string.
     */
    private JSONObject reply(int code) throws Exception {
        Env.waitFor(() -> replies.containsKey(code));
        return new JSONObject((String) replies.remove(code));
    }

    /** The device, registered in the business under the name. */
    private void register(String biz, String device, String name) throws Exception {
        // The device id goes into both the secure setting and userData before set_customer runs.
        // This way the request and every later call carry it, and the backend creates this
        // device's customer row in biz with the given first name.
        Settings.Secure.putString(Env.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        userData.deviceID = device;
        HashMap<String, String> fields = new HashMap<>();
        fields.put("cust_first_name", name);
        appApi.set_customer(null, biz, device, fields, Env.ctx());
    }

    // the admin's customer card shows the history and the groups saved for the customer
    @Test
    public void customerCardShowsHistoryAndGroups() throws Exception {
        register("11", "net-card-device", "Card Net");
        cm.setCustomerHistory("11", "visited");
        assertEquals("1", reply(0).getString("code"));
        cm.saveCustomerGroups("11", "net-card-device", new ArrayList<>(Collections.singletonList(new CustomerGroup("2", true))));
        // Only the arrival of this save is awaited; its effect is checked through the card fetched
        // next.
        Env.waitFor(() -> replies.containsKey(21));
        cm.getCustomerFromServer("11", "net-card-device");
        Env.waitFor(() -> replies.containsKey(20));
        // Code 20 delivers a PTCustomerData object rather than a string, so it is read with get
        // and cast instead of going through reply.
        PTCustomerData card = (PTCustomerData) replies.get(20);
        assertEquals("Card Net", card.getDetails().getString("cust_first_name"));
        assertEquals("visited", card.getHistory().getJSONObject(0).getString("status"));
        JSONArray groups = card.getGroups();
        // Each group of the business is listed: group 2, ticked above, must be connected ("1"),
        // and every other group "0".
        for (int i = 0; i < groups.length(); i++)
            assertEquals(groups.getJSONObject(i).getString("group_id").equals("2") ? "1" : "0", groups.getJSONObject(i).getString("connected"));
    }

    // class attendees are loaded and saved
    @Test
    public void dateAttendeesAreSavedAndReadBack() throws Exception {
        register("11", "net-date-device", "Date Net");
        cm.getDateCustomersFromServer("11", "1");
        Env.waitFor(() -> replies.containsKey(3));
        PTCustomer mine = null;
        // The first array is removed so that the second fetch's wait blocks until its own reply
        // arrives.
        for (PTCustomer c : customerManager.getCustomers(new JSONArray((String) replies.remove(3))))
            if (c.getCust_id().equals("net-date-device")) mine = c;
        assertFalse(mine.isGroup_connected());
        mine.setGroup_connected(true);
        cm.seveDateCustomers("11", "1", new ArrayList<>(Collections.singletonList(mine)), "1");
        assertEquals("1", reply(4).getString("code"));
        cm.getDateCustomersFromServer("11", "1");
        Env.waitFor(() -> replies.containsKey(3));
        for (PTCustomer c : customerManager.getCustomers(new JSONArray((String) replies.get(3))))
            if (c.getCust_id().equals("net-date-device")) assertTrue(c.isGroup_connected());
    }

    // punches fill the loyalty card; a reward and a coupon the customer claimed are redeemed once
    @Test
    public void punchesAndRedeemedBenefits() throws Exception {
        register("13", "net-benefit-device", "Benefit Net");
        JSONObject punched = null;
        for (int i = 0; i < 5; i++) {
            // All five punches go to the same card, and the last reply is expected to show one
            // completed card with 50 points. 1301 fits the backend's numbering of template rows:
            // 13 * 100 + 1.
            cm.punchLoyalty("13", "0", "1301", "net-benefit-device");
            punched = reply(23);
        }
        assertEquals(1, punched.getInt("completed"));
        assertEquals(50, punched.getInt("points_balance"));
        // The claims go straight through apiClass, as the customer's app would make them, so the
        // device holds a reward and a coupon claim with redeem codes for the admin calls to check.
        apiClass app = new apiClass(Env.ctx());
        JSONObject reward = new JSONObject(app.getServerData("user_api", "claimFromPointsShop", "bizid=13&id=1301"));
        cm.redeamReward("13", reward.getString("reward_id"), reward.getString("redeem_code"), "net-benefit-device");
        assertEquals("1", reply(22).getString("code"));
        JSONObject coupon = new JSONObject(app.getServerData("user_api", "claimCoupon", "bizid=13&couponid=1301"));
        // Both redeem calls answer under code 22. A wrong code is refused, the issued code redeems
        // once, and a repeat of it is refused.
        cm.redeamCoupon("13", "1301", "wrong", "net-benefit-device");
        assertEquals("0", reply(22).getString("code"));
        cm.redeamCoupon("13", "1301", coupon.getString("redeem_code"), "net-benefit-device");
        assertEquals("1", reply(22).getString("code"));
        cm.redeamCoupon("13", "1301", coupon.getString("redeem_code"), "net-benefit-device");
        assertEquals("0", reply(22).getString("code"));
    }

    // the checkout's buyer and shipping details go into the customer's row and its list, with its unread chat count
    @Test
    public void orderDetailsFillTheCustomerRow() {
        // The static biz id and order data set here are what addCustomerFromOrder and
        // updateCustomerFromOrder read. The second shipping address must replace the first in the
        // same row.
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("14");
        OrderObject.OrdertData.setCustomer("Ola Buyer", "ola@example.com", "2125550199");
        OrderObject.OrdertData.setShipping("Ola", "1 Main St", "", "US", "NY", "10001", "2125550199", "New York");
        customerManager.addCustomerFromOrder("net-order-device");
        OrderObject.OrdertData.setShipping("Ola", "2 Side St", "", "US", "NY", "10002", "2125550199", "New York");
        customerManager.updateCustomerFromOrder("net-order-device");
        Cursor row = customerManager.getCustRow("14", "net-order-device");
        assertEquals("2 Side St", row.getString(row.getColumnIndex("cust_ship_address1")));
        assertEquals("10002", row.getString(row.getColumnIndex("cust_ship_zip")));
        row.close();
        // Message 1 is stored as read (msg_new 0), and messages 2 and 3 as new, timed 10:01 to
        // 10:03.
        for (int i = 1; i <= 3; i++) // two of the customer's chat messages are unread
            new dbUtils(Env.ctx()).dbExecuteSQL("insert into tbl_Chat (msg_id,msg_from,msg_cust_id,msg_biz_id,msg_time,msg_new,msg_text) values (?,?,?,?,?,?,?)",
                    i, "customer", "net-order-device", 14, "2024-05-01 10:0" + i, i == 1 ? 0 : 1, "Is it shipped?");
        ArrayList<PTCustomer> list = customerManager.getCustomersList("14", "another-device", "customers");
        assertEquals(1, list.size());
        assertEquals("Ola Buyer", list.get(0).getCust_first_name());
        // The unread count is read from the object's Gson form under new_messages.
        assertEquals("2", new Gson().toJsonTree(list.get(0)).getAsJsonObject().get("new_messages").getAsString());
        assertTrue(customerManager.getCustomersList("14", "net-order-device", "chat").isEmpty());
    }
}
