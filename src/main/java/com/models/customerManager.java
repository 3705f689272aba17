/*
 * Keeps a local tbl_Customers table in step with a remote API, and turns its rows or server JSON
 * into PTCustomer objects. The static methods build SQL text and hand it to dbUtils to read or
 * write customer rows for a business. The instance methods build request URLs from the session
 * base URL and send them through apiClass with a request code. apiClass later calls getJSON with
 * that code, and getJSON passes the result to the OnTaskComplete listener given to the
 * constructor. Guest registration first writes a local row, then registers the guest with the
 * server on a background thread and loads business data.
 */
package com.models;

import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.PaptapApplication;
import com.global.globalConstants;
import com.paptap.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

/**
 * Implements apiClass.OnJsonComplete so every request it starts passes `this` as the callback; the
 * replies all meet in getJSON, and only the request code tells them apart.
 */
public class customerManager implements apiClass.OnJsonComplete {

    /**
     * Callback for the caller. The code is the request code that was sent, or 0 when the device is
     * offline. The data is a PTCustomerData for GET_CUSTOMER_DATA, null for SET_GROUPS, the raw
     * reply string for any other code, or the no-internet message string when offline.
     */
    public interface OnTaskComplete {
        void getResponse(int code, Object data);
    }

    /**
     * Request codes handed to apiClass and echoed back into getJSON. Only GET_CUSTOMER_DATA and
     * SET_GROUPS get their own branch there; the rest are forwarded with the raw reply.
     */
    private static int GET_CUSTOMER_DATA = 20;
    private static int SET_GROUPS = 21;
    private static int REDEEM_BENEFIT = 22;
    private static int PUNCH_CARD = 23;

    /**
     * Codes for reading and saving a group's customer list; getJSON forwards both replies as raw
     * strings.
     */
    private static final int SAVE_GROUP_CUSTOMERS = 2;
    private static final int GET_GROUP_CUSTOMERS = 1;

    /**
     * Codes for reading and saving the customer list of a date entry; also forwarded raw by
     * getJSON.
     */
    private static final int GET_DATE_CUSTOMERS = 3;
    private static final int SAVE_DATE_CUSTOMERS = 4;

    /**
     * Receiver of all results; it is null when the no-argument constructor is used, so every
     * callback site checks for null first and silently drops the result in that case.
     */
    private OnTaskComplete listener;

    /**
     * With no listener, requests still run but their replies and offline messages go nowhere.
     */
    public customerManager() {
    }

    public customerManager(OnTaskComplete listener) {
        this.listener = listener;
    }

    /**
     * Passes an empty name, so the name is derived from the device, and preview false, so no
     * preview flag is sent to the server.
     */
    public static void registerGuestCustomer(String bizId) {
        registerGuestCustomer(bizId, "", false);
    }

    /**
     * Does nothing at all when offline. It registers only if this device has no local row for
     * bizId and the "isAppetize" session value is not "1". Otherwise it only reloads business
     * data. Registration writes the local row on the calling thread, then does the server call on
     * a new thread.
     */
    public static void registerGuestCustomer(String bizId, String cust_name, boolean preview) {

        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {

            // check if this user already exists
            if (checkRegisteredCustomer(bizId)==false && !appHelpers.getSession("isAppetize").equals("1")) {

                //get the guest name
                String userName = cust_name;
                // Name fallback for an empty cust_name: the global device name, then the secure
                // "bluetooth_name" setting, then "Guest - " plus the first six characters of
                // deviceID. For example, a deviceID starting "a1b2c3" gives "Guest - a1b2c3". The
                // last step needs deviceID to have at least six characters, or substring throws.
                if (cust_name.isEmpty()) {

                    userName = Settings.Global.getString(PaptapApplication.getAppContext().getContentResolver(), Settings.Global.DEVICE_NAME);
                    if (appHelpers.isNullOrEmpty(userName))
                        userName = Settings.Secure.getString(PaptapApplication.getAppContext().getContentResolver(), "bluetooth_name");

                    if (appHelpers.isNullOrEmpty(userName))
                        userName = String.format("Guest - %s", userData.deviceID.substring(0, 6));
                }

                //field list
                final ArrayList<String> insertFields = new ArrayList<>();
                // Parallel lists: the value at each index belongs to the field at the same index.
                // The value is escaped with dbEscapeString and wrapped in single quotes, because
                // addCustomerFromString inserts it verbatim.
                ArrayList<String> insertVal = new ArrayList<>();

                insertFields.add("cust_first_name");
                insertVal.add(String.format("'%s'", appHelpers.dbEscapeString(userName)));

                // Each list becomes the SQL fragment that addCustomerFromString places inside the
                // column and value parentheses of its insert.
                String SqlFields = appHelpers.listArrayToSQL(insertFields);
                String SqlVal = appHelpers.listArrayToSQL(insertVal);

                //save the customer to the DB
                addCustomerFromString(bizId, userData.getDeviceId(), SqlFields, SqlVal);

                // The anonymous Runnable can only capture an effectively final variable, and
                // userName is reassigned above, so a final copy is taken here.
                final String finalUserName = userName;
                // The thread is started and never joined, so this method returns before the server
                // has the customer. The local row already exists by then, so a repeated call takes
                // the else branch instead of registering twice.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> regFields = new HashMap<>();
                            regFields.put("cust_first_name", finalUserName);
                            regFields.put("type", "registration");

                            // `preview` is captured from the method parameter; the flag is sent
                            // only when true, so normal registrations carry no preview field at
                            // all.
                            if (preview)
                                regFields.put("preview", "1");

                            // Sends the guest name and the "registration" type to the server, with
                            // deviceID as the customer id. The local row above was keyed by
                            // userData.getDeviceId().
                            appApi.set_customer(null, bizId, userData.deviceID, regFields, PaptapApplication.getAppContext());

                            //get biz custom data
                            bizManager bm = new bizManager();
                            // Business data is requested only after set_customer has returned on
                            // this same thread.
                            bm.getBizData(bizId);

                        } catch (Exception e) {
                            // Errors are only logged. The local row written earlier is kept, so
                            // later calls treat this device as registered even if the server call
                            // failed.
                            if (e.getMessage() != null)
                                Log.e("error", e.getMessage());
                        }
                    }
                });
                thread.start();

            } else {
                // This path runs for a device that is already registered or for an "isAppetize"
                // session. It only refreshes business data, on the caller's thread.
                bizManager bm = new bizManager();
                bm.getBizData(bizId);
            }
        }
    }

    /**
     * Lists every local customer of bizID except rows with an empty cust_id and the row for
     * deviceID, each joined to its latest chat message and its count of new messages. When module
     * is "customers" the list is sorted by first name. Any other value sorts by last message time,
     * newest first, then by name.
     */
    public static ArrayList<PTCustomer> getCustomersList(String bizID, String deviceID, String module) {
        ArrayList<PTCustomer> customersArray = new ArrayList<>();
        Cursor dt;
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        // Inner query t2 takes each customer's latest msg_time; joining back to tbl_Chat keeps
        // that latest message when it belongs to this business. Subquery mescount counts rows with
        // msg_new=1 per customer for this business. The outer left join keeps customers who have
        // no chat, with null message columns. bizID goes in unquoted and deviceID quoted.
        if (module.equals("customers"))
            dt = db.dbGetRows(String.format("select * from tbl_Customers cust left join " +
                                "( " +
                                    "select custrow.*,ifnull(newmess, 0) newmess from " +
                                    "( " +
                                        "select t.* from tbl_Chat t " +
                                        "inner join " +
                                        "( " +
                                        "select msg_cust_id, max(msg_time) as msg_time from tbl_Chat group by msg_cust_id " +
                                        ") as t2 where t2.msg_cust_id = t.msg_cust_id and t2.msg_time = t.msg_time and t.msg_biz_id=%1$s " +
                                    ") custrow left join " +
                                        "(select msg_cust_id, count(msg_new) newmess from tbl_Chat where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) mescount " +
                                    "on mescount.msg_cust_id = custrow.msg_cust_id " +
                                ") mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id " +
                        "where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by cust.cust_first_name", bizID, deviceID));
        else
            dt = db.dbGetRows(String.format("select * from tbl_Customers cust left join ( select custrow.*,ifnull(newmess, 0) newmess from ( select t.* from tbl_Chat t inner join ( select msg_cust_id, max(msg_time) as msg_time from tbl_Chat group by msg_cust_id ) as t2 where t2.msg_cust_id = t.msg_cust_id and t2.msg_time = t.msg_time and t.msg_biz_id=%1$s ) custrow left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) mescount on mescount.msg_cust_id = custrow.msg_cust_id ) mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by mess.msg_time desc, cust.cust_first_name", bizID, deviceID));

        // An empty result returns an empty list; the cursor is closed in both cases.
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                PTCustomer customerData = new PTCustomer();
                customerData.setCust_id(dt.getString(dt.getColumnIndex("cust_id")));
                customerData.setBiz_id(bizID);
                customerData.setCust_first_name(dt.getString(dt.getColumnIndex("cust_first_name")));
                customerData.setCust_email(dt.getString(dt.getColumnIndex("cust_email")));
                customerData.setCust_phone1(dt.getString(dt.getColumnIndex("cust_phone1")));
                customerData.setCust_phone2(dt.getString(dt.getColumnIndex("cust_phone2")));
                customerData.setCust_address(dt.getString(dt.getColumnIndex("cust_address")));
                customerData.setCust_city(dt.getString(dt.getColumnIndex("cust_city")));
                customerData.setCust_zip(dt.getString(dt.getColumnIndex("cust_zip")));
                customerData.setCust_state(dt.getString(dt.getColumnIndex("cust_state")));
                customerData.setCust_country(dt.getString(dt.getColumnIndex("cust_country")));
                customerData.setCust_gender(dt.getString(dt.getColumnIndex("cust_gender")));
                customerData.setCust_birth_date(dt.getString(dt.getColumnIndex("cust_birth_date")));
                customerData.setCust_wedding_date(dt.getString(dt.getColumnIndex("cust_wedding_date")));
                customerData.setCust_pic(dt.getString(dt.getColumnIndex("cust_pic")));
                customerData.setCust_last_seen(dt.getString(dt.getColumnIndex("cust_last_seen")));

                // These three columns come from the chat join, so they are null for customers who
                // never chatted.
                customerData.setNew_messages(dt.getString(dt.getColumnIndex("newmess")));
                customerData.setLast_message_text(dt.getString(dt.getColumnIndex("msg_text")));
                customerData.setLast_message_date(dt.getString(dt.getColumnIndex("msg_time")));

                // True only when the stored text is exactly "1".
                customerData.setValid_phone(dt.getString(dt.getColumnIndex("valid_phone")).equals("1"));

                customersArray.add(customerData);
            } while (dt.moveToNext());
        }
        dt.close();
        return customersArray;
    }

    /**
     * Writes each JSON customer as one "insert or replace" row, copying only the keys listed
     * below; every other key is ignored. Text keys are quoted with their single quotes doubled.
     * cust_biz_id, cust_country, cust_state and new_messages go in unquoted, so they must hold
     * numbers. Date keys are reformatted before storing.
     */
    public static void saveCustomerToDB(JSONArray jArray) {

        dbUtils db=new dbUtils(PaptapApplication.getAppContext());
        ArrayList<String> insertFields = new ArrayList<>();
        ArrayList<String> insertVal = new ArrayList<>();
        // The field and value lists are rebuilt for each customer, so columns from one customer do
        // not carry into the next.
        for (int i = 0; i < jArray.length(); i++) {
            try {
                final JSONObject oneCustomerJSN = jArray.getJSONObject(i);
                String fValue;
                insertFields = new ArrayList<>();
                insertVal = new ArrayList<>();
                Iterator iter = oneCustomerJSN.keys();

                //check if need to forece update
                if (oneCustomerJSN.get("cust_need_photo_update").toString().equals("1")){
                    myImageLoader imageLoader = new myImageLoader(PaptapApplication.getAppContext());
                    if (!appHelpers.isNullOrEmpty(oneCustomerJSN.get("cust_pic").toString())) {
                        String fileName = String.format("user_%s.png", oneCustomerJSN.get("cust_id"));
                        String fileNameBig = String.format("user_big_%s.png", oneCustomerJSN.get("cust_id"));
                        imageLoader.DeleteImage(fileName, String.format("customers/%s", oneCustomerJSN.get("cust_biz_id")));
                        imageLoader.DeleteImage(fileNameBig, String.format("customers/%s", oneCustomerJSN.get("cust_biz_id")));
                    }
                }

                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    fValue = oneCustomerJSN.get(key).toString();

                    if (key.equals("cust_id") || key.equals("cust_first_name") || key.equals("cust_pic") ||
                            key.equals("cust_email") || key.equals("cust_address") || key.equals("cust_city") ||
                            key.equals("cust_zip") || key.equals("cust_phone1")  || key.equals("cust_phone2") ||
                            key.equals("valid_phone")  || key.equals("cust_gender")) {
                        insertFields.add(key);
                        // Doubling single quotes keeps the value one SQL literal: O'Neil is stored
                        // as 'O''Neil'.
                        insertVal.add(String.format("'%s'", fValue.replace("'", "''")));
                    }
                    if (key.equals("cust_biz_id") || key.equals("cust_country") || key.equals("cust_state") || key.equals("new_messages")) {
                        insertFields.add(key);
                        // These values are not quoted, so a non-numeric value here would be read
                        // as SQL rather than text.
                        insertVal.add(String.format("%s", fValue));
                    }

                    // Expects "yyyy-MM-dd" with an optional " HH:mm[:ss]". When userData.country
                    // is "1" the date becomes MM/dd/yyyy; otherwise it becomes dd/MM/yyyy. A time
                    // part is appended as HH:mm, and seconds are dropped. A date without two
                    // dashes throws and goes to the catch. An empty value is stored as ''.
                    if (key.equals("cust_birth_date") || key.equals("cust_wedding_date")) {
                        insertFields.add(key);
                        if (!appHelpers.isNullOrEmpty(fValue)) {
                            String[] allDateParts = fValue.split(" ");
                            String[] dateParts = allDateParts[0].split("-");
                            String[] timeParts = null;
                            if (allDateParts.length > 1)
                                timeParts = allDateParts[1].split(":");

                            if (userData.country.equals("1"))
                                fValue = String.format("%s/%s/%s", dateParts[1], dateParts[2], dateParts[0]);
                            else
                                fValue = String.format("%s/%s/%s", dateParts[2], dateParts[1], dateParts[0]);

                            if(timeParts != null)
                                fValue = String.format("%s %s:%s", fValue,timeParts[0],timeParts[1]);
                        }

                        insertVal.add(String.format("'%s'", fValue));
                    }
                    // A non-empty last-seen value is rebuilt as "<date> <time>" from the two
                    // appHelpers SQL formatters; an empty value is stored as ''.
                    if (key.equals("cust_last_seen")) {
                        insertFields.add(key);

                        if (!appHelpers.isNullOrEmpty(fValue)) {

                            String date = appHelpers.getFormatedDateSQL(fValue);
                            String time = appHelpers.getFormatedTimeSQL(fValue);

                            fValue = String.format("%s %s", date, time);
                        }

                        insertVal.add(String.format("'%s'", fValue));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs outside the try, so a customer whose parsing failed partway is still
            // written with the columns gathered up to that point.
            String SqlFields = appHelpers.listArrayToSQL(insertFields);
            String SqlVal = appHelpers.listArrayToSQL(insertVal);
            // In SQLite, a REPLACE that hits a unique or primary key conflict deletes the old row
            // and inserts a new one. Columns not sent in the JSON, such as the shipping fields,
            // then go back to their defaults.
            String SQLupdateString = String.format("insert or replace into tbl_Customers (%s) values (%s)", SqlFields, SqlVal);

            db.dbExecuteSQL(SQLupdateString);
        }
    }

    /**
     * True when this device already has a row for bizId. bizId is placed unquoted, so it must be
     * numeric.
     */
    public static boolean checkRegisteredCustomer(String bizId) {
        String cust_id = userData.getDeviceId();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, cust_id));
        int count = customerRow.getCount();
        customerRow.close();

        return count != 0;
    }

    /**
     * Like checkRegisteredCustomer, but also needs a non-empty cust_phone1. A NULL phone fails the
     * <> test, so that customer counts as unverified.
     */
    public static boolean isVerifiedCustomer(String bizId){
        String cust_id = userData.getDeviceId();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s' and cust_phone1 <> ''", bizId, cust_id));
        int count = customerRow.getCount();
        customerRow.close();

        return count != 0;
    }

    /**
     * The same phone check as isVerifiedCustomer, plus the "biz_x" session value must be "1". The
     * database query runs before the session is checked.
     */
    public static boolean isVerifiedXCustomer(String bizId){
        String cust_id = userData.getDeviceId();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s' and cust_phone1 <> ''", bizId, cust_id));
        int count = customerRow.getCount();
        customerRow.close();

        return count != 0 && appHelpers.getSession("biz_x").equals("1");
    }

    /**
     * Reads one first name by business and customer id; the customer id is quoted and the business
     * id is not.
     */
    public static String getCustFirstName(String bizId, String custId) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String customerName = db.dbGetString(String.format("SELECT cust_first_name FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));

        return customerName;
    }

    public static String getCustPic(String bizId, String custId) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        String customerPic = db.dbGetString(String.format("SELECT cust_pic FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));

        return customerPic;
    }

    /**
     * Returns an open cursor that the caller owns and must close; the rows match the business and
     * customer pair.
     */
    public static Cursor getCustRow(String bizId, String custId) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());

        return db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
    }

    /**
     * Copies the shipping fields of the current order in OrderObject.OrdertData onto the customer
     * in the current business, overwriting what was there. After that it fills name, email and
     * phone from the order only where the stored value is empty, so existing contact details are
     * kept.
     */
    public static void updateCustomerFromOrder(String customerID) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString = String.format("update tbl_Customers set cust_ship_name='%s',cust_ship_address1='%s',cust_ship_address2='%s',cust_ship_country='%s',cust_ship_state='%s',cust_ship_zip='%s',cust_ship_phone='%s',cust_ship_city='%s' where cust_id='%s' and cust_biz_id=%s",
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()), customerID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());

        db.dbExecuteSQL(SQLupdateString);

        Cursor customerRow = getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID);
        // The row is read after the shipping update. That update does not touch these three
        // columns, so the checks see the values stored before this call.
        if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_first_name")))) {
            SQLupdateString = String.format("update tbl_Customers set cust_first_name='%s' where cust_id='%s' and cust_biz_id=%s", appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()), customerID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            db.dbExecuteSQL(SQLupdateString);
        }

        if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_email")))) {
            SQLupdateString = String.format("update tbl_Customers set cust_email='%s' where cust_id='%s' and cust_biz_id=%s", appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()), customerID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            db.dbExecuteSQL(SQLupdateString);
        }

        if (appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_phone1")))) {
            SQLupdateString = String.format("update tbl_Customers set cust_phone1='%s' where cust_id='%s' and cust_biz_id=%s", appHelpers.dbEscapeString(OrderObject.OrdertData.CustPhone()), customerID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            db.dbExecuteSQL(SQLupdateString);
        }
        customerRow.close();
    }

    /**
     * A plain insert of a new customer from the current order, with cust_send_email set to 1.
     * Unlike saveCustomerToDB it does not replace an existing row, so the caller picks between
     * this method and updateCustomerFromOrder.
     */
    public static void addCustomerFromOrder(String customerID) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString = String.format("insert into tbl_Customers (cust_id,cust_biz_id,cust_send_email,cust_first_name,cust_email,cust_phone1,cust_ship_name,cust_ship_address1,cust_ship_address2,cust_ship_country,cust_ship_state,cust_ship_zip,cust_ship_phone,cust_ship_city) values ('%s',%s,1,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
                customerID, BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), appHelpers.dbEscapeString(OrderObject.OrdertData.CustName()), appHelpers.dbEscapeString(OrderObject.OrdertData.CustEmail()), appHelpers.dbEscapeString(OrderObject.OrdertData.CustPhone()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipName()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress1()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipAddress2()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCountry()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipState()),
                appHelpers.dbEscapeString(OrderObject.OrdertData.ShipZip()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipPhone()), appHelpers.dbEscapeString(OrderObject.OrdertData.ShipCity()));
        db.dbExecuteSQL(SQLupdateString);
    }

    /**
     * SqlFields and SqlVal must be comma-joined lists in the same order, with the values already
     * quoted and escaped. Both are placed verbatim after cust_id (quoted) and cust_biz_id
     * (unquoted).
     */
    public static void addCustomerFromString(String bizId, String customerID, String SqlFields, String SqlVal){
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString = String.format("insert into tbl_Customers (cust_id,cust_biz_id,%s) values ('%s',%s,%s)", SqlFields, customerID, bizId, SqlVal);

        db.dbExecuteSQL(SQLupdateString);
    }


    /**
     * updateString is a ready "column=value, ..." list placed verbatim into the SET clause, so the
     * caller must quote and escape its values.
     */
    public static void updateCustomerFromString(String bizId, String customerID, String updateString) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String SQLupdateString = String.format("update tbl_Customers set %s where cust_id='%s' and cust_biz_id=%s", updateString, customerID, bizId);
        db.dbExecuteSQL(SQLupdateString);
    }

    /**
     * Asks the server for one customer's full record. The reply reaches getJSON with
     * GET_CUSTOMER_DATA and is parsed into PTCustomerData there. If building or starting the
     * request throws, the error is swallowed and the listener hears nothing.
     */
    public void getCustomerFromServer(String bizId, String custId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(customerManager.GET_CUSTOMER_DATA, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&custid=%s&bizid=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "getCustomer", custId, bizId);

                api.execute(apiURL, null);
            } catch (Exception ignore) {

            }
        } else {
            if (listener != null)
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Same request with an empty search string.
     */
    public void getCustomersFromServer(String bizId, int oneDevice, int isadmin) {
        getCustomersFromServer(bizId, oneDevice, isadmin, "");
    }

    /**
     * Only qs is URL-encoded; bizId and the two int flags are put in as they are. The reply comes
     * back raw to the listener under globalConstants.GET_CUSTOMERS.
     */
    public void getCustomersFromServer(String bizId, int oneDevice, int isadmin, String qs) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(globalConstants.GET_CUSTOMERS, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/get_customers.php?bizid=%s&oneDevice=%s&isadmin=%s&qs=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        bizId, oneDevice, isadmin, URLEncoder.encode(qs, "utf-8"));

                api.execute(apiURL, bizId);
            } catch (Exception ignore) {

            }
        } else {
            if (listener != null)
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Fetches the customers of a group; the raw reply reaches the listener under
     * GET_GROUP_CUSTOMERS.
     */
    public void getGroupCustomersFromServer(String bizId, String groupId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_GROUP_CUSTOMERS, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&groupid=%s&bizid=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "getGroupCustomers", groupId, bizId);
                api.execute(apiURL, null);
            } catch (Exception ignore) {

            }
        } else {
            if (listener != null)
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Sends the full membership list of a group: one {cust_number, checked} entry per customer,
     * with checked taken from isGroup_connected. An empty list still posts "data=[]". The body is
     * form text built by string formatting, and the JSON inside it is not URL-encoded. This method
     * has no try, so an exception while building the request reaches the caller.
     */
    public void sevGroupCustomersFromServer(String bizId, String groupId, ArrayList<PTCustomer> customers) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            final JSONArray dataToSave = new JSONArray();

            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject oneCustomer = new JSONObject();
                    try {
                        oneCustomer.put("cust_number", customer.getCust_number());
                        oneCustomer.put("checked", customer.isGroup_connected());
                        dataToSave.put(oneCustomer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String postData = String.format("data=%s", dataToSave.toString());

            apiClass api = new apiClass(SAVE_GROUP_CUSTOMERS, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "saveGroupCustomers", bizId, groupId);
            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null)
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Saves which groups one customer belongs to, as {group_id, checked} pairs posted in a "data"
     * field. The reply reaches the listener as SET_GROUPS with null data, so the caller learns
     * only that the call finished.
     */
    public void saveCustomerGroups(String bizId, String custId, ArrayList<CustomerGroup> groups) {

        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            final JSONArray dataToSave = new JSONArray();

            if (groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    CustomerGroup group = groups.get(i);
                    JSONObject oneGroup = new JSONObject();
                    try {
                        oneGroup.put("group_id", group.getId());
                        oneGroup.put("checked", group.isConnected());
                        dataToSave.put(oneGroup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String postData = String.format("data=%s", dataToSave.toString());

            apiClass api = new apiClass(SET_GROUPS, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&custid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "setCustomerGroups", bizId, custId);
            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null)
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Has no online check, so offline failures depend on apiClass rather than on the no-internet
     * message. It shares REDEEM_BENEFIT with redeamReward, so the listener cannot tell the two
     * apart by code.
     */
    public void redeamCoupon(String BizId, String couponId, String code, String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponId=%s&code=%s&custDeviceId=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "redeemCoupon", BizId, couponId, code, custDeviceID);
        api.execute(apiURL, null);
    }

    /**
     * Same flow as redeamCoupon, but sends the benefit id as rewardId to the "redeemReward"
     * action.
     */
    public void redeamReward(String BizId, String benefitId, String code, String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&rewardId=%s&code=%s&custDeviceId=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "redeemReward", BizId, benefitId, code, custDeviceID);
        api.execute(apiURL, null);
    }

    /**
     * Sends a punch for a customer's loyalty card; the raw reply reaches the listener under
     * PUNCH_CARD, with no online check.
     */
    public void punchLoyalty(String BizId, String custCardId, String programdId, String custID) {
        apiClass api = new apiClass(PUNCH_CARD, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&cardId=%s&programId=%s&custid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "punchLoyalty", BizId, custCardId, programdId, custID);
        api.execute(apiURL, null);
    }

    /**
     * Converts each array element with getCustomer. An element that is not a JSONObject throws at
     * the cast and is skipped. An object missing a field is still added, partly filled, because
     * getCustomer catches its own errors.
     */
    public static ArrayList<PTCustomer> getCustomers(final JSONArray customers) {
        ArrayList<PTCustomer> data = new ArrayList<>();

        for (int i = 0; i < customers.length(); i++) {
            try {
                JSONObject customerJson = (JSONObject) customers.get(i);
                PTCustomer customerData = getCustomer(customerJson);
                data.add(customerData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * The required keys are read in order, and the first missing one stops the method. Every field
     * after it, including the optional ones, stays unset. The optional keys are guarded with has,
     * so their absence is not an error.
     */
    public static PTCustomer getCustomer(final JSONObject customerJson) {
        PTCustomer customerData = new PTCustomer();
        try {
            customerData.setCust_id(customerJson.getString("cust_id"));
            customerData.setBiz_id(customerJson.getString("cust_biz_id"));
            customerData.setCust_first_name(customerJson.getString("cust_first_name"));
            customerData.setCust_email(customerJson.getString("cust_email"));
            customerData.setCust_phone1(customerJson.getString("cust_phone1"));
            customerData.setCust_phone2(customerJson.getString("cust_phone2"));
            customerData.setCust_address(customerJson.getString("cust_address"));
            customerData.setCust_city(customerJson.getString("cust_city"));
            customerData.setCust_zip(customerJson.getString("cust_zip"));
            customerData.setCust_state(customerJson.getString("cust_state"));
            customerData.setCust_country(customerJson.getString("cust_country"));
            customerData.setCust_gender(customerJson.getString("cust_gender"));
            customerData.setCust_birth_date(customerJson.getString("cust_birth_date"));
            customerData.setCust_wedding_date(customerJson.getString("cust_wedding_date"));
            customerData.setCust_pic(customerJson.getString("cust_pic"));

            if (customerJson.has("cust_last_seen")) {
                customerData.setCust_last_seen(customerJson.getString("cust_last_seen"));
            }
            if (customerJson.has("cust_reg_date")) {
                customerData.setCust_reg_date(customerJson.getString("cust_reg_date"));
            }
            if (customerJson.has("new_messages")) {
                customerData.setNew_messages(customerJson.getString("new_messages"));
            }
            if (customerJson.has("msg_text")) {
                customerData.setLast_message_text(customerJson.getString("msg_text"));
            }
            if (customerJson.has("msg_time")) {
                customerData.setLast_message_date(customerJson.getString("msg_time"));
            }
            // True only for "1". This flag is what the group and date save methods send back as
            // "checked".
            if (customerJson.has("connected_to_group")) {
                customerData.setGroup_connected(customerJson.getString("connected_to_group").equals("1"));
            }
            if (customerJson.has("cust_number")) {
                customerData.setCust_number(customerJson.getString("cust_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerData;
    }

    /**
     * Only fullName is URL-encoded. If encoding failed, apiURL would stay null and still be passed
     * to execute, but Java always supports UTF-8. The raw reply reaches the listener under
     * VALIDATE_PHONE_NUMBER.
     */
    public void validate_phone(String biz_id, String fullName, String phonenumber, int countryCode, int checkExistance) {
        apiClass api = new apiClass(globalConstants.VALIDATE_PHONE_NUMBER, this, PaptapApplication.getAppContext());
        String apiURL = null;
        try {
            apiURL = String.format("%s/api/validate_full_phone_number.php?bizid=%s&fullName=%s&phone=%s&countryCode=%s&checkExistence=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), biz_id, URLEncoder.encode(fullName, "utf-8"), phonenumber, countryCode, checkExistance);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        api.execute(apiURL, biz_id);
    }

    /**
     * Sends the code the user typed and asks for a JSON result; the raw reply reaches the listener
     * under VALIDATE_PHONE_CODE.
     */
    public void validate_phone_code(String biz_id, String code) {
        apiClass api = new apiClass(globalConstants.VALIDATE_PHONE_CODE, this, PaptapApplication.getAppContext());
        String apiURL = String.format("%s/api/validate_phone_code.php?bizid=%s&code=%s&result_type=json",
                appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), biz_id, code);

        api.execute(apiURL, biz_id);
    }

    /**
     * Fetches the customers of a date entry; the raw reply reaches the listener under
     * GET_DATE_CUSTOMERS.
     */
    public void getDateCustomersFromServer(String bizId, String dateId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_DATE_CUSTOMERS, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/app_admin.php?action=%s&dateid=%s&bizid=%s",
                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "getDateCustomers", dateId, bizId);
                api.execute(apiURL, null);
            } catch (Exception ignore) {

            }
        } else {
            if (listener != null)
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Posts the same {cust_number, checked} shape as sevGroupCustomersFromServer, with checked
     * also taken from isGroup_connected, to the "saveDateCustomers" action with a date id and a
     * class id.
     */
    public void seveDateCustomers(String bizId, String dateId, ArrayList<PTCustomer> customers, String classID) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            final JSONArray dataToSave = new JSONArray();

            if (customers.size() > 0) {
                for (int i = 0; i < customers.size(); i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject oneCustomer = new JSONObject();
                    try {
                        oneCustomer.put("cust_number", customer.getCust_number());
                        oneCustomer.put("checked", customer.isGroup_connected());
                        dataToSave.put(oneCustomer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String postData = String.format("data=%s", dataToSave.toString());

            apiClass api = new apiClass(SAVE_DATE_CUSTOMERS, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s&classid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()), "saveDateCustomers", bizId, dateId, classID);
            api.execute(apiURL, bizId, postData);
        } else {
            if (listener != null)
                listener.getResponse(0, PaptapApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * A fire-and-forget status report: when offline it does nothing and tells no one. It uses
     * request code 0, so a listener sees the reply with the same code that other methods use for
     * the no-internet message.
     */
    public void setCustomerHistory(String bizId, String status) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(0, this, PaptapApplication.getAppContext());
                String apiURL = String.format("%s/api/user_api.php?action=%s&status=%s&bizid=%s", appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                        "setCustomerHistory", status, bizId);
                api.execute(apiURL, null);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Routes each reply by its request code. The customer record is parsed, the group save is
     * reduced to a completion signal, and every other reply is forwarded unchanged.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        if (requestCode==GET_CUSTOMER_DATA){
            PTCustomerData custData = new PTCustomerData();
            try{

                // An empty reply yields an empty PTCustomerData. A null reply throws inside the
                // try and gives the same result. A parse failure partway keeps the sections set
                // before it. The listener is called in every case.
                if (!json.equals("")) {
                    JSONObject jsMain = new JSONObject(json);
                    custData.setDetails(jsMain.getJSONObject("details"));
                    custData.setHistory(jsMain.getJSONArray("history"));
                    custData.setGroups(jsMain.getJSONArray("groups"));
                    custData.setRewards(jsMain.getJSONArray("rewards"));
                    custData.setCoupons(jsMain.getJSONArray("coupons"));
                    custData.setMeetings(jsMain.getJSONArray("meetings"));
                    custData.setOrders(jsMain.getJSONArray("orders"));
                    custData.setLoyaltyCards(jsMain.getJSONArray("loyalty"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if (listener != null)
                listener.getResponse(GET_CUSTOMER_DATA, custData);
        } else if (requestCode==SET_GROUPS){
            if (listener != null)
                listener.getResponse(SET_GROUPS, null);
        } else {
            if (listener != null)
                listener.getResponse(requestCode, json);
        }
    }
}
