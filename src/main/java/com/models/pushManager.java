/*
 * Handles incoming push notifications and the local store of past pushes. Static helpers work from
 * the push's Bundle: they mark it delivered on the server, build a notification icon sized for
 * screen density, and route a tap through startPushChat to either the AdminPreview screen or a
 * business layout activity chosen by class name. Server pushes are written into the local tbl_push
 * table by fillDataPush and read back by get_push_messages, getLastPushId and getLastReminderId,
 * with sqlNumber formatting values for those SQL strings. An instance serves as the apiClass
 * listener for the opened call, and its getJSON ignores the reply.
 */
package com.models;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lormeDex.AdminPreview;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.global.PaptapApplication;
import com.global.ShortCut;
import com.paptap.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class pushManager implements apiClass.OnJsonComplete {

    /**
     * False when no chat_cust_id is in session; otherwise true only when it equals the bundle's
     * CustDeviceId.
     */
    public static boolean isInChat (Bundle b) {
        return (appHelpers.getSession("chat_cust_id", PaptapApplication.getAppContext()) != null &&
                appHelpers.getSession("chat_cust_id", PaptapApplication.getAppContext()).equals(b.getString("CustDeviceId")));
    }

    public static void markPushAsDeliveredOnServer (final Bundle b) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            // The network call runs off the calling thread, and any exception is swallowed, so a
            // failed delivery mark is not reported.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        appApi.set_push_delivered(b.getString("biz_id"), b.getString("push_id"), PaptapApplication.getAppContext());
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    public void markPushAsOpenedOnServer(String pushId) {
        if (appHelpers.isOnline(PaptapApplication.getAppContext())) {
            // Request code -1 with this instance as listener; the business id comes from the
            // shared BizInfo data, which must already be set.
            apiClass api = new apiClass(-1, this, PaptapApplication.getAppContext());
            String apiURL = String.format("%s/api/get_push.php?action=%s&push_id=%s&bizid=%s",
                    appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                    "setOpen",
                    pushId,
                    BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            api.execute(apiURL, null);
        }
    }

    public static boolean isAppPreview() {
        // The user_id metadata is read with a default of 0 and compared as text: "2" here for
        // preview, "0" in isFromPapTapMarket below.
        return (appHelpers.metaData("user_id", 0, PaptapApplication.getAppContext()).toString().equals("2"));
    }
    public static boolean isFromPapTapMarket() {
        return (appHelpers.metaData("user_id", 0, PaptapApplication.getAppContext()).toString().equals("0"));
    }


    public static Bitmap getPushIcon (Bundle b) {
        Bitmap retICN;
        Resources res = PaptapApplication.getAppContext().getResources();
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        // Prefers the icon stored for this business in tbl_favorites. An empty result, or one
        // containing the text "Index 0 requested", falls back to the bundle's biz_icon.
        String biz_icon = db.dbGetString(String.format("SELECT biz_icon FROM tbl_favorites WHERE biz_id = %s", sqlNumber(b.getString("biz_id"))));
        if (biz_icon.contains("Index 0 requested") || biz_icon.equals(""))
            biz_icon = b.getString("biz_icon");

        myImageLoader iml = new myImageLoader(PaptapApplication.getAppContext());
        try {
            // A bundle icon containing "user_" loads from cust_pic/<biz_id>/ on the server and
            // caches under customers/<biz_id>. Other icons use the chosen biz_icon path and cache
            // under icon/<biz_id>, and both requests ask for 50x50.
            if (b.getString("biz_icon") != null && b.getString("biz_icon").contains("user_")) { //personal icon, staff push
                retICN = iml.getBitmapUrlOrFile(
                        appHelpers.returnImageURL(
                                String.format("%s/cust_pic/%s/%s",
                                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                                        b.getString("biz_id"),
                                        b.getString("biz_icon")
                                ),
                                b.getString("biz_icon")),
                        String.format("customers/%s", b.getString("biz_id")), 50, 50);
            } else {
                retICN = iml.getBitmapUrlOrFile(
                        appHelpers.returnImageURL(
                                String.format("%s/%s",
                                        appHelpers.getSession("paptapUrl", PaptapApplication.getAppContext()),
                                        biz_icon
                                ),
                                biz_icon),
                        String.format("icon/%s", b.getString("biz_id")), 50, 50);
            }
        } catch (Exception e) {
            // Any load exception falls back to the app icon, which is then resized like any other
            // icon.
            retICN = BitmapFactory.decodeResource(res, R.drawable.icon);
        }
        if (retICN != null) {
            DisplayMetrics metrics = PaptapApplication.getAppContext().getResources().getDisplayMetrics();
            // Side length in pixels by screen density, with unlisted densities keeping 36.
            // Example: DENSITY_XHIGH gives 96x96, and DENSITY_MEDIUM on an 800 px wide screen
            // gives 72x72.
            int iconSize = 36;
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_XXHIGH:
                    iconSize = 144;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    iconSize = 96;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    iconSize = 72;
                    break;
                case DisplayMetrics.DENSITY_400:
                    iconSize = 144;
                    break;
                case DisplayMetrics.DENSITY_420:
                    iconSize = 144;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    iconSize = 72;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    iconSize = 48;
                    if (metrics.widthPixels >= 800)
                        iconSize = 72;
                    break;
                // DENSITY_560 has no break and runs into the DENSITY_XXXHIGH case, so both end at
                // 144.
                case DisplayMetrics.DENSITY_560:
                    iconSize = 144;
                    case DisplayMetrics.DENSITY_XXXHIGH:
                    iconSize = 144;
                    break;
            }
            // Filtered scaling to a square iconSize x iconSize, whatever the loaded bitmap's
            // shape.
            retICN = Bitmap.createScaledBitmap(retICN, iconSize, iconSize, true);
        } else {
            retICN = BitmapFactory.decodeResource(res, R.drawable.icon);
        }
        return retICN;
    }

    /**
     * Returns true after starting a screen and finishing sc when the bundle has a push_id or
     * chat_id other than "0", or a push_type of "-1". For anything else it returns false without
     * opening a screen, leaving the caller to handle the bundle.
     */
    public static boolean startPushChat(Bundle extras, ShortCut sc) {
        boolean retFlag = true;
        String push_id = extras.getString("push_id");
        String chat_id = extras.getString("chat_id");
        String pushType = "";
        if (extras.getString("push_type") != null)
            pushType = extras.getString("push_type");

        //Check if this is a push or a notification.

        final pushManager nonStattic = new pushManager(); //instance of pushManager because we're in a static area of the code (no access to 'this'
        if ((push_id != null && !push_id.equals("0")) || (chat_id != null && !chat_id.equals("0")) || pushType.equals("-1"))
        {
            if (isAppPreview())
            {
                // In preview mode the whole bundle goes to AdminPreview in a fresh task, with no
                // transition animation.
                Intent i = new Intent(PaptapApplication.getAppContext(), AdminPreview.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtras(extras);
                sc.startActivity(i);
                sc.overridePendingTransition(0, 0);
                sc.finish();
            } else {
                /**
                 * This is probably a chat push from the Biz.
                 */
                if (chat_id != null && !chat_id.equals("0"))
                    showPushChatUser(extras, true, sc);
                else if ((push_id != null && !push_id.equals("0")) || pushType.equals("-1")) //Open user / reminder
                {
                    // Reached only when chat_id is absent or "0", so a bundle with both ids opens
                    // as a chat. A push_type of "-1" opens this screen but is not reported as
                    // opened.
                    showPushChatUser(extras, false, sc);
                    if (!pushType.equals("-1")) //REFERVE don't update the DB
                        nonStattic.markPushAsOpenedOnServer(push_id);
                }
            }

        } else {
            retFlag = false;
        }
        return retFlag;
    }

    /**
     * Starts the activity class com.jaltaTix.Layout<LayoutID>. If that class is missing, the
     * exception is only printed, and no screen opens while sc stays open.
     */
    private static void showPushChatUser(Bundle extras, boolean isChat, ShortCut sc) {
        final String biz_id = extras.getString("biz_id");
        final String biz_name = extras.getString("biz_name");
        final String push_id = extras.getString("push_id");
        appHelpers.setSession("fromShortcut", "1", PaptapApplication.getAppContext());

        try {
            //Don't show the menu -->  Clear old data
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(biz_id);
            BizInfo.BizProperty.set_dataFull(false);
            appHelpers.setSession("fromShortcut", "1", PaptapApplication.getAppContext());
            appHelpers.setSession("CAT_ID", "0", PaptapApplication.getAppContext());
            appHelpers.setSession("SUB_CAT_ID", "0", PaptapApplication.getAppContext());
            // Both branches send the same base keys: module 2, level 1, parent 0, fromMenu "0" and
            // the bundle's MenuType as view type. A chat adds fromchat and this device's id as
            // cust_id, while a push adds frompush and its routing fields, including "mesage" as
            // spelled.
            Bundle bBiz = new Bundle();
            String cust_id = userData.deviceID;
            if (isChat) {
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", "2");
                bBiz.putString("modID", "0");
                bBiz.putString("biz_mod_mod_name", biz_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", extras.getString("MenuType"));
                bBiz.putString("fromMenu", "0");

                bBiz.putString("fromchat", "1");
                bBiz.putString("cust_id", cust_id);
            } else { //Open Push window
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", "2");
                bBiz.putString("modID", "0");
                bBiz.putString("biz_mod_mod_name", biz_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", extras.getString("MenuType"));
                bBiz.putString("fromMenu", "0");

                bBiz.putString("frompush", "1");
                bBiz.putString("pushID", push_id);
                bBiz.putString("push_type", extras.getString("push_type"));
                bBiz.putString("external_id", extras.getString("external_id"));
                bBiz.putString("mod_id", extras.getString("mod_id"));
                bBiz.putString("level", extras.getString("level"));
                bBiz.putString("fragment_to_open", extras.getString("fragment_to_open"));
                bBiz.putString("mesage", extras.getString("mesage"));
            }
            // LayoutID picks the activity by name, so "5" gives com.jaltaTix.Layout5.
            Intent i = new Intent(PaptapApplication.getAppContext(), Class.forName(String.format("com.jaltaTix.Layout%s", extras.getString("LayoutID"))));
            i.putExtras(bBiz);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            sc.startActivity(i);
            sc.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getLastPushId(String bizId) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String lastID;
        String RetLastID = "0";
        // Highest stored push_id for this business among rows whose source is 'push'; with no rows
        // max returns NULL, and the method returns "0".
        lastID = db.dbGetString(String.format("select max(push_id) from tbl_push where push_biz_id = %s and push_source='push'", sqlNumber(bizId)));
        if (!appHelpers.isNullOrEmpty(lastID))
            RetLastID = lastID;
        return RetLastID;
    }

    public static String getLastReminderId(String bizId) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        String lastID;
        String RetLastID = "0";
        // Same lookup restricted to rows whose source is 'reminder', also giving "0" when none
        // exist.
        lastID = db.dbGetString(String.format("select max(push_id) from tbl_push where push_biz_id = %s and push_source='reminder'", sqlNumber(bizId)));
        if (!appHelpers.isNullOrEmpty(lastID))
            RetLastID = lastID;
        return RetLastID;
    }

    public static ArrayList<PTNotificationObject> get_push_messages(String bizId, int limitMessages) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        ArrayList<PTNotificationObject> pushNotificationObjectsArray = new ArrayList<PTNotificationObject>();
        // Newest first by push_sent_time, at most limitMessages rows, with the business id passed
        // through sqlNumber.
        Cursor dt = db.dbGetRows(String.format("select * from tbl_push where push_biz_id=%s order by push_sent_time desc limit %s", sqlNumber(bizId), limitMessages));
        // No rows gives an empty list, and the cursor is closed in both cases.
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                PTNotificationObject newPush = new PTNotificationObject();
                // push_id and push_biz_id must be integer text, or parseInt throws
                // NumberFormatException before the cursor is closed.
                newPush.setPushId(Integer.parseInt(dt.getString(dt.getColumnIndex("push_id"))));
                newPush.setPushBizId(Integer.parseInt(dt.getString(dt.getColumnIndex("push_biz_id"))));
                newPush.setContentHTML(dt.getString(dt.getColumnIndex("push_html")));
                newPush.setMessage(dt.getString(dt.getColumnIndex("push_message")));
                newPush.setOpenTime(dt.getString(dt.getColumnIndex("push_open_time")));
                newPush.setSendTime(dt.getString(dt.getColumnIndex("push_sent_time")));
                // Boolean.valueOf is true only for "true", in any letter case; values such as "1"
                // or "yes" give false.
                newPush.setPushInServer(Boolean.valueOf(dt.getString(dt.getColumnIndex("push_in_server"))));
                newPush.setHeader(dt.getString(dt.getColumnIndex("push_header")));
                newPush.setType(dt.getString(dt.getColumnIndex("push_type")));
                newPush.setExternal_id(dt.getString(dt.getColumnIndex("push_external_id")));
                newPush.setLevel(dt.getString(dt.getColumnIndex("push_level")));
                newPush.setMod_id((dt.getString(dt.getColumnIndex("push_mod_id"))));
                newPush.setOpen_view(dt.getString(dt.getColumnIndex("push_view_android")));
                pushNotificationObjectsArray.add(newPush);
            } while (dt.moveToNext());
        }
        dt.close();

        return pushNotificationObjectsArray;
    }

    /**
     * Each JSON object becomes one insert-or-replace row, so a row that conflicts on a unique key
     * is overwritten rather than duplicated.
     */
    public static void fillDataPush(String bizID, JSONArray bizData) {
        dbUtils db = new dbUtils(PaptapApplication.getAppContext());
        JSONObject jsOnePush;
        try {
            for (int i = 0; i < bizData.length(); i++) {
                jsOnePush = bizData.getJSONObject(i);
                // A push_mod_id of "1" is stored as "29", and every other value passes through
                // unchanged.
                String modId = (jsOnePush.getString("push_mod_id").equals("1") ? "29" : jsOnePush.getString("push_mod_id"));
                // Numeric columns go through sqlNumber and text columns through sqlEscapeString,
                // which wraps them in single quotes for the SQL string.
                String SQLupdateString = String.format("insert or replace into tbl_push "
                                + "(push_id,push_biz_id,push_html,push_message,push_open_time,push_sent_time,push_in_server,push_header,push_type,push_external_id,push_level,push_mod_id,push_view_android,push_source) values "
                                + "(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
                        sqlNumber(jsOnePush.getString("push_id")),
                        sqlNumber(bizID),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_html")),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_message")),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_open_time")),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_sent_time")),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_in_server")),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_header")),
                        sqlNumber(jsOnePush.getString("push_type")),
                        sqlNumber(jsOnePush.getString("push_external_id")),
                        sqlNumber(jsOnePush.getString("push_level")),
                        DatabaseUtils.sqlEscapeString(modId),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_view_android")),
                        DatabaseUtils.sqlEscapeString(jsOnePush.getString("push_source"))
                );
                db.dbExecuteSQL(SQLupdateString);
            }
        } catch (JSONException e) {
            // A missing key or a non-object entry stops the loop, and rows written before it stay
            // in the table.
            e.printStackTrace();
        }
    }

    private static String sqlNumber(String value) {
        // Null or the text "null" becomes SQL NULL. An optional minus sign, digits and an optional
        // decimal part pass unquoted, and anything else is quoted and escaped. Examples: "42"
        // gives 42, "-3.5" gives -3.5, "12a" gives '12a' and ".5" gives '.5'.
        if (value == null || value.equals("null"))
            return "NULL";
        if (value.matches("-?\\d+(\\.\\d+)?"))
            return value;
        return DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Listener for the request sent by markPushAsOpenedOnServer, left empty so the reply is
     * discarded.
     */
    @Override
    public void getJSON(int requestCode, String json) {

    }
}
