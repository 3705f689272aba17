/*
 * Shows the chat between the current device and one business and keeps it current. On creation it
 * draws what the database already holds, then asks the server for messages after the newest stored
 * id. Each reply is saved through chatManager and the list is redrawn. Sending posts the typed
 * text, and a successful reply is stored locally together with that text as a customer message.
 */
package com.jaltaTix;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.models.chatManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

/**
 * The chat with the business: the messages kept in tbl_Chat, brought up to date from the server;
 * the activity's message bar (textBox, bt_send) sends through btn_send_chat.
 */
public class Chat_Fragment extends extendBaseFragment implements apiClass.OnJsonComplete {
    /**
     * Request codes that getJSON uses to tell a fetch reply from a send reply.
     */
    private static final int GET_CHAT = 1, SEND_CHAT = 2;
    private LinearLayout list;
    /**
     * Text of the latest send, kept so the SEND_CHAT reply can store it; each new send overwrites
     * it.
     */
    private String sent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainLayout = inflater.inflate(R.layout.frame_chat, container, false);
        activity = getActivity();
        fillBundele();
        setMainLabel(biz_mod_mod_name);
        list = (LinearLayout) mainLayout.findViewById(R.id.chatList);
        // The activity's message bar is shown for this screen and hidden again in onDestroyView.
        activity.findViewById(R.id.messagetype).setVisibility(View.VISIBLE);
        // The device id serves as the customer id of the chat, here and in every chat query below.
        appHelpers.setSession("chat_cust_id", userData.getDeviceId());
        showMessages();
        new apiClass(GET_CHAT, this, activity).execute(String.format("%s/api/user_api.php?action=getChat&bizid=%s&lastid=%s",
                appHelpers.getSession("paptapUrl", activity), biz_id, chatManager.getLastChatId(biz_id, userData.getDeviceId())), biz_id);
        ((extendLayouts) activity).closePB();
        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.findViewById(R.id.messagetype).setVisibility(View.GONE);
    }

    public void btn_send_chat() {
        EditText box = (EditText) activity.findViewById(R.id.textBox);
        sent = box.getText().toString().trim();
        // Empty or whitespace-only input sends nothing and leaves the box as it was.
        if (sent.isEmpty()) return;
        box.setText("");
        try {
            String body = userData.getPostStringJson(new JSONObject().put("message", URLEncoder.encode(sent, "utf-8")));
            new apiClass(SEND_CHAT, this, activity).execute(String.format("%s/api/user_api.php?action=sendChat&bizid=%s",
                    appHelpers.getSession("paptapUrl", activity), biz_id), biz_id, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        super.getJSON(requestCode, json);
        try {
            if (requestCode == GET_CHAT) chatManager.fillDataChat(biz_id, new JSONArray(json));
            if (requestCode == SEND_CHAT) {
                JSONObject reply = new JSONObject(json);
                // A reply whose code is not "1" counts as a failure, and nothing is stored.
                if (!reply.getString("code").equals("1")) throw new Exception(json);
                chatManager.fillDataChat(biz_id, new JSONArray().put(reply.put("msg_cust_id", userData.getDeviceId())
                        .put("msg_text", sent).put("msg_from", "customer")));
            }
        } catch (Exception e) {
            // A request code of 0 picks the no-internet message; every other failure gets the
            // generic one.
            appHelpers.mess(activity, null, getString(requestCode == 0 ? R.string.no_internet : R.string.something_went_wrong), "error");
        }
        // The list is redrawn after every reply, failed or not, from what the database now holds.
        showMessages();
    }

    private void showMessages() {
        list.removeAllViews();
        for (String[] m : chatManager.getChat(biz_id, userData.getDeviceId())) {
            TextView text = new TextView(activity);
            text.setText(m[0]);
            // m[0] is the text and m[1] the sender: business messages sit at the start edge, all
            // others at the end.
            text.setGravity(m[1].equals("business") ? Gravity.START : Gravity.END);
            list.addView(text);
        }
    }
}
