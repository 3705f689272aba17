package com.models;

import android.database.Cursor;

import com.global.PaptapApplication;

import devTools.dbUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat between this device's customer and the business, kept in tbl_Chat.
 */
public class chatManager {

    /** The newest message id stored for the customer, "0" when there is none. */
    public static String getLastChatId(String bizId, String custId) {
        return String.valueOf(new dbUtils(PaptapApplication.getAppContext())
                .dbGetInt("select max(msg_id) from tbl_Chat where msg_biz_id=? and msg_cust_id=?", bizId, custId));
    }

    /** Stores messages of the server (msg_id, msg_cust_id, msg_text, msg_time, msg_from). */
    public static void fillDataChat(String bizId, JSONArray messages) throws JSONException {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            db.dbExecuteSQL("insert into tbl_Chat (msg_id,msg_from,msg_cust_id,msg_biz_id,msg_time,msg_new,msg_text) values (?,?,?,?,?,?,?)",
                    m.getString("msg_id"), m.optString("msg_from"), m.getString("msg_cust_id"), bizId, m.optString("msg_time"),
                    m.optString("msg_from").equals("business") ? 1 : 0, m.getString("msg_text"));
        }
    }

    /** The customer's messages, oldest first, each as {msg_text, msg_from}. */
    public static ArrayList<String[]> getChat(String bizId, String custId) {
        ArrayList<String[]> list = new ArrayList<>();
        Cursor dt = new dbUtils(PaptapApplication.getAppContext())
                .dbGetRows("select msg_text,msg_from from tbl_Chat where msg_biz_id=? and msg_cust_id=? order by msg_id", bizId, custId);
        for (boolean row = dt.getCount() > 0; row; row = dt.moveToNext()) list.add(new String[]{dt.getString(0), dt.getString(1)});
        dt.close();
        return list;
    }
}
