/*
 * Robolectric tests cover the shell jobs that are the same on every layout, mostly on business
 * "11". Each test first calls LayoutsTest.guest with a device id of its own, then opens the app
 * through open or ShortCut. Each test checks the screens and then asks the server through
 * apiClass, so local state and backend state are both confirmed. verificationForm, sendPhone and
 * sendCode are chained in that order to walk through phone verification, and pushes reads back
 * what the server holds for the device.
 */
package com.jaltaTix;

import static com.jaltaTix.LayoutsTest.extras;
import static com.jaltaTix.LayoutsTest.guest;
import static com.jaltaTix.LayoutsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.global.LocationService;
import com.global.ShortCut;
import com.lamudi.phonefield.PhoneEditText;
import com.models.bizManager;
import com.models.customerManager;
import com.models.pushManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.Env;

/** The business app's jobs that don't depend on the layout, on business 11 (layout 1); each test has a device of its own. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    @After
    public void closeActivities() {
        Env.closeActivities();
    }

    /**
     * A single apiClass is shared by the tests in this instance; it is used both to act as the
     * admin and to read back the device's server data.
     */
    private final apiClass server = new apiClass(Env.ctx());

    private static boolean shows(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** The pushes the server keeps for this device in business 11. */
    private JSONArray pushes() {
        try {
            // Every last-id is 0, so the personal zone returns all pushes, not only the new ones.
            String zone = server.getServerData("app_api", "get_get_personal_zone", "bizid=11&type=push&lastPushId=0&lastChatId=0&lastReminderId=0&validPhone=");
            String push = new JSONObject(zone).getString("push");
            // An empty "push" string means the server has no pushes, so an empty array is returned
            // instead of failing to parse it.
            return push.isEmpty() ? new JSONArray() : new JSONObject(push).getJSONArray("featured");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    // the welcome overlay of a biz_x business shows until it is dismissed once
    @Test
    public void welcomeOverlayUntilDismissed() {
        guest("11", "shell-welcome");
        // An empty value, unlike guest's "0", counts as never dismissed, so the overlay shows.
        appHelpers.setSession("openWelcome", ""); // never dismissed
        extendLayouts a = open(extras("11"));
        assertTrue(shows(a.findViewById(R.id.welcomeBobileX)));
        // "Bakery" is business 11's name, the same biz_name that pushBundles sends.
        assertEquals("Bakery", ((TextView) a.findViewById(R.id.welcomeAppName)).getText().toString());
        a.findViewById(R.id.welcomeNoText2).performClick();
        assertFalse(shows(a.findViewById(R.id.welcomeBobileX)));
        // A second open with the same device must not show the overlay again once it has been
        // dismissed.
        assertFalse(shows(open(extras("11")).findViewById(R.id.welcomeBobileX)));
    }

    /** The welcome overlay of a new device in business 11, with the verification form opened by the button tapped. */
    private static extendLayouts verificationForm(String device, int button) {
        guest("11", device);
        appHelpers.setSession("openWelcome", "");
        // Setting the network country to "us" lets the phone field accept a ten-digit US number
        // such as 2125550177.
        shadowOf((TelephonyManager) Env.ctx().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        extendLayouts a = open(extras("11"));
        // The button decides the path: btn_ok_register starts a new sign-up, and
        // welcomeAlreadyMember starts an existing member's sign-in.
        a.findViewById(button).performClick();
        return a;
    }

    /** Sends the phone typed in the form and waits for the code field. */
    private static void sendPhone(extendLayouts a, String phone) {
        ((EditText) ((PhoneEditText) a.findViewById(R.id.phone_edit_text)).getChildAt(1)).setText(phone);
        // verifyButton sends the phone here and sends the code in sendCode, so the wait below is
        // what tells the two steps apart.
        a.findViewById(R.id.verifyButton).performClick();
        Env.waitFor(() -> shows(a.findViewById(R.id.validationCode)));
    }

    private static void sendCode(extendLayouts a, String code) {
        ((EditText) a.findViewById(R.id.validationCode)).setText(code);
        a.findViewById(R.id.verifyButton).performClick();
    }

    // from the welcome overlay, name and phone; a wrong code is refused, the code the server sent leads to the done screen;
    // the member verifying on a second device becomes that member there, with their name and points
    @Test
    public void phoneVerification() throws Exception {
        extendLayouts a = verificationForm("shell-phone", R.id.btn_ok_register);
        ((TextView) a.findViewById(R.id.fullName)).setText("Dana Test");
        sendPhone(a, "2125550177");
        // "1234" is a wrong code: the app shows the menu_label_420 toast and the customer stays
        // unverified.
        sendCode(a, "1234");
        Env.waitFor(() -> a.getString(R.string.menu_label_420).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(customerManager.isVerifiedCustomer("11"));
        // The backend's code for 2125550177 is "0177", its last four digits.
        sendCode(a, "0177");
        Env.waitFor(() -> shows(a.findViewById(R.id.doneWrapper)));
        assertTrue(customerManager.isVerifiedCustomer("11"));
        assertEquals("2125550177", appHelpers.getSession("validPhoneNumber"));
        // After texResend on the done screen, the form and the welcome overlay are both gone.
        a.findViewById(R.id.texResend).performClick();
        assertNull(a.findViewById(R.id.verifyButton));
        assertFalse(shows(a.findViewById(R.id.welcomeBobileX)));

        // One punch on loyalty program 1101 gives the member the 10 points that the second device
        // must then show.
        server.getServerData("app_admin", "punchLoyalty", "bizid=11&programId=1101&custid=shell-phone");
        extendLayouts b = verificationForm("shell-phone-2", R.id.welcomeAlreadyMember);
        sendPhone(b, "2125550177");
        sendCode(b, "0177");
        Env.waitFor(() -> shows(b.findViewById(R.id.doneWrapper)));
        assertEquals(b.getString(R.string.menu_label_416) + " Dana Test!", ((TextView) b.findViewById(R.id.textDoneName)).getText().toString());
        // The business data is reloaded so that the session's points_balance comes from the
        // verified member.
        bizManager.setBizData(11);
        assertEquals("10", appHelpers.getSession("points_balance"));
        String found = server.getServerData("get_customers", "", "bizid=11&qs=2125550177");
        // The search finds a single customer_data record for the number, so the second device took
        // over the member instead of adding a second record.
        assertEquals(1, new JSONObject(found).getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data").length());
    }

    // the cart badge, the purchase popup sending the cart as an order, and the sign-up popup before the chat
    @Test
    public void cartBadgeAndPopups() {
        guest("11", "shell-cart");
        extendLayouts a = open(extras("11"));
        assertTrue(shows(a.findViewById(R.id.layoutImgChart)));
        // The cart row is written straight to the local database: one line with quantity 2.
        new dbUtils(a).dbExecuteSQL("insert into tbl_cart (cart_biz_id,cart_order_id,cart_md_row_id,cart_variation_id,cart_qty,cart_title,cart_price)"
                + " values (11,0,1120,1,2,'T-shirt','20.00')");
        a.updateCartIcon();
        TextView badge = (TextView) a.findViewById(R.id.num_txt);
        // The badge reads "1" for that one row of quantity 2, so it counts cart lines, not items.
        assertEquals("1", badge.getText().toString());
        a.findViewById(R.id.layoutImgChart).performClick();
        Intent purchase = Env.started(a, ActionPopUp.class.getName());
        assertEquals("purchase", purchase.getStringExtra("Layout"));
        ActionPopUp popup = Env.start(ActionPopUp.class, purchase);
        assertEquals(1, ((ViewGroup) popup.findViewById(R.id.popupContent)).getChildCount());
        popup.findViewById(R.id.popupAction).performClick();
        Env.waitFor(popup::isFinishing);
        // The popup's result code is handed back to the layout as the system would do, and the
        // layout's result handling then hides the badge.
        shadowOf(a).receiveResult(purchase, shadowOf(popup).getResultCode(), null);
        assertEquals(View.GONE, badge.getVisibility());

        // With tbl_Customers emptied, showChat opens the "customers" sign-up popup instead of the
        // chat.
        new dbUtils(a).dbExecuteSQL("delete from tbl_Customers");
        a.showChat();
        Intent signUp = Env.started(a, ActionPopUp.class.getName());
        assertEquals("customers", signUp.getStringExtra("Layout"));
        ActionPopUp customers = Env.start(ActionPopUp.class, signUp);
        ((EditText) ((ViewGroup) customers.findViewById(R.id.popupContent)).getChildAt(0)).setText("Cart Buyer");
        customers.findViewById(R.id.popupAction).performClick();
        assertEquals("Cart Buyer", customerManager.getCustFirstName("11", "shell-cart"));
    }

    // a push bundle through ShortCut: a greeting opens PopUp, the push is marked delivered and
    // opened on the server, the personal zone fills tbl_push and its icon is the business's; a points push shows the points card
    @Test
    public void pushBundles() throws Exception {
        guest("11", "shell-push");
        Bundle push = new Bundle();
        // The keys are used as they stand, including "mesage"; push_type "6" is the greeting push
        // that opens PopUp.
        for (String[] kv : new String[][]{{"biz_id", "11"}, {"push_id", "1101"}, {"push_type", "6"}, {"LayoutID", "1"}, {"MenuType", "Modules"},
                {"biz_name", "Bakery"}, {"mesage", "Thanks for joining us"}, {"external_id", "0"}, {"mod_id", "0"}, {"level", "0"}})
            push.putString(kv[0], kv[1]);
        ShortCut sc = Env.start(ShortCut.class, new Intent(Env.ctx(), ShortCut.class).putExtras(push));
        // ShortCut only forwards the push and finishes itself.
        assertTrue(sc.isFinishing());
        Intent opened = Env.started(sc, "com.jaltaTix.Layout1");
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks that all three flags are set, whatever other flags the intent carries.
        assertEquals(newTask, opened.getFlags() & newTask); // the business replaces the old screens
        Layout1 a = Env.start(Layout1.class, opened);
        PopUp popup = Env.start(PopUp.class, Env.started(a, PopUp.class.getName()));
        assertEquals("Thanks for joining us", ((TextView) ((ViewGroup) popup.findViewById(R.id.popupContent)).getChildAt(0)).getText().toString());
        // The personal zone sync leaves two pushes of business 11 in tbl_push, the newest being
        // 1102.
        Env.waitFor(() -> new dbUtils(a).dbGetInt("select count(*) from tbl_push where push_biz_id=11") == 2);
        assertEquals("1102", pushManager.getLastPushId("11")); // the next sync asks for pushes after it
        // The icon is fetched from the backend so its first pixel can be compared with the push
        // notification's icon.
        Bitmap icon = BitmapFactory.decodeStream(new URL("https://localhost:8443/icon/icon.png").openStream());
        assertEquals(icon.getPixel(0, 0), pushManager.getPushIcon(push).getPixel(0, 0)); // the favourite business's icon
        // Both the delivered count and the open time must reach the server before push 1101 counts
        // as delivered and opened.
        Env.waitFor(() -> pushes().optJSONObject(0).optInt("delivered") > 0 && !pushes().optJSONObject(0).optString("push_open_time").isEmpty());
        assertEquals(1101, pushes().getJSONObject(0).getInt("push_id"));

        // The same bundle is sent again as push_type "11" with external_id "30", and the "30
        // points" prize card must show.
        push.putString("push_type", "11");
        push.putString("external_id", "30");
        sc = Env.start(ShortCut.class, new Intent(Env.ctx(), ShortCut.class).putExtras(push));
        Layout1 b = Env.start(Layout1.class, Env.started(sc, "com.jaltaTix.Layout1"));
        Env.waitFor(() -> shows(b.findViewById(R.id.prizeBobileX)));
        assertEquals("30 points", ((TextView) b.findViewById(R.id.prizeText)).getText().toString());
    }

    // the admin punches the customer's loyalty card and the open app shows the points it won
    @Test
    public void websocketPrize() throws Exception {
        guest("11", "shell-socket");
        extendLayouts a = open(extras("11"));
        // Up to 20 punches are made, 500 ms apart, and the main looper is idled each time so the
        // websocket message can reach the layout; the loop stops at the first prize card shown.
        for (int i = 0; i < 20 && !shows(a.findViewById(R.id.prizeBobileX)); i++) {
            server.getServerData("app_admin", "punchLoyalty", "bizid=11&programId=1101&custid=shell-socket");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shows(a.findViewById(R.id.prizeBobileX)));
        assertEquals("10 points", ((TextView) a.findViewById(R.id.prizeText)).getText().toString());
    }

    // a scratch card closed before it was scratched gives its place to the next one
    @Test
    public void nextScratchCardReplacesAnUnscratchedOne() throws Exception {
        guest("11", "shell-scratch");
        extendLayouts a = open(extras("11"));
        ViewGroup wrapper = (ViewGroup) a.findViewById(R.id.scratchImageWrapper);
        // org.json accepts unquoted keys and single-quoted values, so this shorter form parses.
        JSONObject card = new JSONObject("{cscard_id:1,prize_type:'points',title:'Lucky you',text:'You won',back_type:'color',back_data:'#FFC107',prize_value:'50'}");
        a.onMessageWebSocket(new JSONObject().put("type", "scratch").put("data", new JSONObject().put("card", card)));
        Env.waitFor(() -> wrapper.getChildCount() > 0);
        View first = wrapper.getChildAt(0);
        // The first card is dismissed without being scratched.
        a.findViewById(R.id.prizeGotIt).performClick();
        a.onMessageWebSocket(new JSONObject().put("type", "scratch").put("data", new JSONObject().put("card", card)));
        // Waits until the last child is a new view; the next line then shows the new card replaced
        // the old one instead of being added after it.
        Env.waitFor(() -> wrapper.getChildAt(wrapper.getChildCount() - 1) != first);
        assertEquals(1, wrapper.getChildCount());
    }

    // the Modules start screen opens the chat, whose message bar sends to the business
    @Test
    public void modulesOpenChatAndSend() throws Exception {
        guest("11", "shell-chat");
        extendLayouts a = open(extras("11"));
        ListView modules = (ListView) a.findViewById(R.id.pack_menu_list);
        // The Modules list has eight entries, and position 7 opens the chat.
        assertEquals(8, modules.getAdapter().getCount());
        modules.performItemClick(null, 7, 7);
        Env.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Chat") instanceof Chat_Fragment);
        Env.waitFor(() -> shows(a.findViewById(R.id.messagetype)));
        ((EditText) a.findViewById(R.id.textBox)).setText("Is the bakery open?");
        a.findViewById(R.id.bt_send).performClick();
        ViewGroup chat = (ViewGroup) a.findViewById(R.id.chatList);
        Env.waitFor(() -> chat.getChildCount() == 1);
        assertEquals("Is the bakery open?", ((TextView) chat.getChildAt(0)).getText().toString());
        // lastid=0 asks for the whole chat, so the first message on the server is the one just
        // sent.
        JSONArray onServer = new JSONArray(server.getServerData("user_api", "getChat", "bizid=11&lastid=0"));
        assertEquals("Is the bakery open?", onServer.getJSONObject(0).getString("msg_text"));
    }

    // a coupon deal opens the coupon, whose bar claims it and shows the redeem code
    @Test
    public void couponClaim() {
        guest("11", "shell-coupon");
        Bundle deal = extras("11");
        // These deal keys make ShortCut's launch open coupon 1101 of module 26 in the Coupons_Info
        // view.
        for (String[] kv : new String[][]{{"action", "open_coupon"}, {"action_id", "1101"}, {"action_mod_id", "26"}, {"action_deal_view", "Coupons_Info"}})
            deal.putString(kv[0], kv[1]);
        extendLayouts a = open(deal);
        Env.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Coupons_Info") != null && shows(a.findViewById(R.id.cuponCodeLayout)));
        assertEquals("10% off", ((TextView) a.findViewById(R.id.couponHeader)).getText().toString());
        a.findViewById(R.id.unclaimBtn).performClick();
        TextView code = (TextView) a.findViewById(R.id.cuponCodeNumber);
        Env.waitFor(() -> code.getText().length() > 0);
        // Claiming stores the same redeem code in the local tbl_coupons row.
        assertEquals(code.getText().toString(), new dbUtils(a).dbGetString("select redeem_code from tbl_coupons where cou_id=1101"));
        extendLayouts b = open(deal); // a relaunch refills tbl_coupons from the server, with this device's claim
        Env.waitFor(() -> b.getSupportFragmentManager().findFragmentByTag("Coupons_Info") != null && shows(b.findViewById(R.id.cuponCodeLayout)));
        assertEquals(code.getText().toString(), ((TextView) b.findViewById(R.id.cuponCodeNumber)).getText().toString());
    }

    // geo push asks for location, starts LocationService, whose report brings the business's
    // geo message; a business without geo push stops the service
    @Test
    public void geoPush() throws Exception {
        guest("11", "shell-geo");
        extendLayouts a = open(extras("11"));
        // The layout asks for location permission with request code 1, and the same code is passed
        // back to onRequestPermissionsResult below.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // The permissions are granted before the callback runs, so its permission checks pass.
        shadowOf((Application) Env.ctx()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Location near = new Location(LocationManager.GPS_PROVIDER);
        near.setLatitude(40.7412);
        near.setLongitude(-73.9896);
        shadowOf((LocationManager) Env.ctx().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, near);
        // The service is built with the intent the layout started and given a start command with
        // flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // More than two pushes means a third has come in, the geo message sent for the reported
        // location.
        Env.waitFor(() -> pushes().length() > 2);
        assertEquals("You are near us - come in!", pushes().getJSONObject(2).getString("push_message"));

        // The same device then opens business 12, which has no geo push, and the layout must stop
        // LocationService.
        guest("12", "shell-geo");
        extendLayouts b = open(extras("12"));
        assertEquals(LocationService.class.getName(), shadowOf(b).getNextStoppedService().getComponent().getClassName());
    }
}
