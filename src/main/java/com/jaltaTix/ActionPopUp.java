/*
 * Builds one of two popups from the intent's Layout extra. The purchase branch lists the current
 * business's open cart rows (cart_order_id 0) and, on pay, posts them as an order. The reply's
 * order_id is then written onto those rows, so they leave the open cart. Any other Layout value
 * shows a name field that registers the user as a guest customer and closes with RESULT_OK.
 */
package com.jaltaTix;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.models.customerManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

/**
 * A popup over the layout activity, titled by the extra Label. Layout "customers" registers the
 * customer with the business (needed for the chat); "purchase" shows the cart and sends it as an
 * order, then returns result 4 so the cart badge is refreshed.
 */
public class ActionPopUp extends Activity implements apiClass.OnJsonComplete {
    /**
     * Request code handed to apiClass and given back to getJSON; this screen issues only this one
     * request.
     */
    private static final int SEND_ORDER = 1;
    private String bizId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_popup);
        bizId = BizProperty.bizGeneralInfoData.getBiz_id();
        ((TextView) findViewById(R.id.popupTitle)).setText(getIntent().getStringExtra("Label"));
        LinearLayout content = (LinearLayout) findViewById(R.id.popupContent);
        TextView action = (TextView) findViewById(R.id.popupAction);
        // Comparing from the literal sends a missing Layout extra to the registration branch
        // instead of failing.
        if ("purchase".equals(getIntent().getStringExtra("Layout"))) {
            Cursor cart = new dbUtils(this).dbGetRows("select cart_qty,cart_title,cart_price from tbl_cart where cart_biz_id=? and cart_order_id=0", bizId);
            // The loop runs only when the query returned rows and stops once moveToNext reports no
            // further row; each line reads like "2 x Tea  4.50".
            for (boolean row = cart.getCount() > 0; row; row = cart.moveToNext()) {
                TextView line = new TextView(this);
                line.setText(String.format("%s x %s  %s", cart.getString(0), cart.getString(1), cart.getString(2)));
                content.addView(line);
            }
            cart.close();
            action.setText(R.string.pay_now);
            action.setOnClickListener(v -> sendOrder());
        } else {
            final EditText name = new EditText(this);
            name.setHint(R.string.customer_name);
            content.addView(name);
            action.setText(R.string.menu_label_109);
            action.setOnClickListener(v -> {
                customerManager.registerGuestCustomer(bizId, name.getText().toString().trim(), false);
                // The popup closes with RESULT_OK as soon as the registration call returns.
                setResult(RESULT_OK);
                finish();
            });
        }
    }

    private void sendOrder() {
        try {
            JSONArray items = new JSONArray();
            Cursor cart = new dbUtils(this).dbGetRows("select cart_md_row_id,cart_qty,cart_variation_id from tbl_cart where cart_biz_id=? and cart_order_id=0", bizId);
            for (boolean row = cart.getCount() > 0; row; row = cart.moveToNext())
                items.put(new JSONObject().put("md_row_id", cart.getString(0)).put("qty", cart.getInt(1)).put("variation_id", cart.getString(2)));
            cart.close();
            // The item list is turned into JSON text and URL-encoded as one string, and so is the
            // customer's first name; the phone number from the session goes in as stored.
            JSONObject order = new JSONObject().put("items", URLEncoder.encode(items.toString(), "utf-8"))
                    .put("cust_name", URLEncoder.encode(customerManager.getCustFirstName(bizId, userData.getDeviceId()), "utf-8"))
                    .put("cust_phone", appHelpers.getSession("validPhoneNumber", this));
            // The endpoint is built from the paptapUrl session value, e.g.
            // base/api/user_api.php?action=sendOrder&bizid=12, and the order goes as the post
            // body.
            new apiClass(SEND_ORDER, this, this).execute(String.format("%s/api/user_api.php?action=sendOrder&bizid=%s",
                    appHelpers.getSession("paptapUrl", this), bizId), bizId, userData.getPostStringJson(order));
        } catch (Exception e) {
            // A failure while building the order is only logged: no request is sent and the popup
            // stays open.
            e.printStackTrace();
        }
    }

    /** An accepted order takes the cart's rows; the badge learns it through result 4. */
    @Override
    public void getJSON(int requestCode, String json) {
        try {
            JSONObject reply = new JSONObject(json);
            // Only code "1" counts as accepted; any other code, a missing field or bad JSON falls
            // to the error message and leaves the cart untouched.
            if (!reply.getString("code").equals("1")) throw new Exception(reply.optString("message"));
            new dbUtils(this).dbExecuteSQL("update tbl_cart set cart_order_id=? where cart_biz_id=? and cart_order_id=0", reply.getString("order_id"), bizId);
            setResult(4);
            finish();
        } catch (Exception e) {
            appHelpers.mess(this, null, getString(R.string.something_went_wrong), "error");
        }
    }
}
