/*
 * Drives the admin login activity and the per-app management activity under Robolectric, through
 * static helpers that the tests here and in AdminFormsTest chain together. start boots
 * AdminPreview as user_id 2, logIn fills the login fragment, loggedIn waits for the apps list and
 * lays it out, open taps a row and launches the MyApp intent that tap produced, and myApp combines
 * them and waits for MyApp's first replies. Tests then check views, session values, toasts, the
 * local database and raw server replies. Process-wide state a test changes is put back: the
 * default CookieHandler in a finally block, and the activities by the @After hook.
 */
package com.lormeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTCouponObject;
import com.jaltaTix.Layout1;
import com.models.adminManager;
import com.models.couponManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.net.CookieHandler;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testutil.Env;

/** The admin app (user_id 2) from AdminPreview, as SplashScreen starts it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AdminAppTest {
    @After
    public void closeActivities() {
        // Runs after every test, so activities started by one test are closed before the next one
        // starts.
        Env.closeActivities();
    }

    /** The admin app (user_id 2) as SplashScreen starts it. */
    static AdminPreview start() {
        // The backend and the user_id meta-data are both set before the activity is started, so
        // they are in place when it is created.
        Env.backend();
        Env.metaData("user_id", 2);
        Intent i = new Intent(Env.ctx(), AdminPreview.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Env.start(AdminPreview.class, i);
    }

    static View login(AdminPreview admin) {
        // Returns the root view of the fragment tagged LoginFragment; after a successful login
        // that fragment is removed, so calling this then throws a NullPointerException.
        return admin.getSupportFragmentManager().findFragmentByTag("LoginFragment").getView();
    }

    /** Opens the login box, types the e-mail and password and presses log in. */
    static void logIn(AdminPreview admin, String email, String password) {
        View v = login(admin);
        // The fields are filled only after loginButton is clicked, and loginAppButton then submits
        // whatever they hold, including an empty password.
        v.findViewById(R.id.loginButton).performClick();
        ((EditText) v.findViewById(R.id.emailText)).setText(email);
        ((EditText) v.findViewById(R.id.passwordText)).setText(password);
        v.findViewById(R.id.loginAppButton).performClick();
    }

    static RecyclerView loggedIn(AdminPreview admin) {
        // These are the credentials the test backend accepts; the list turning visible is the sign
        // that the login reply was handled.
        logIn(admin, "admin@example.com", "secret1");
        RecyclerView apps = admin.findViewById(R.id.appsList);
        Env.waitFor(() -> apps.getVisibility() == View.VISIBLE);
        // A RecyclerView creates its child views only on layout, so without measure and layout
        // getChildCount would be 0 and open or the installs check would find no rows.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 2000);
        return apps;
    }

    /** Taps the app named name in the list and returns the MyApp it opens, started. */
    static MyApp open(AdminPreview admin, RecyclerView apps, String name) {
        // Clicks every row whose name matches; if none matches, nothing is started,
        // getNextStartedActivity returns null and started.getComponent() throws.
        for (int i = 0; i < apps.getChildCount(); i++) {
            View cell = apps.getChildAt(i);
            if (((TextView) cell.findViewById(R.id.appNameText)).getText().toString().equals(name)) cell.performClick();
        }
        // The shadow hands back the intent the click asked for without running it, and Env.start
        // then launches MyApp with that intent, so MyApp gets exactly the extras the list put in.
        Intent started = shadowOf(admin).getNextStartedActivity();
        assertEquals(MyApp.class.getName(), started.getComponent().getClassName());
        return Env.start(MyApp.class, started);
    }

    static String toast() {
        // Toasts are shown through main-looper work, so the looper is idled first; the text
        // returned is the latest toast's, which may be an older one if no new toast was shown.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first search that matches only a TextView with exactly this text that isShown, meaning
     * it and all its ancestors are visible; it returns on the first match.
     */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    // the right password gives the admin's apps; a tap opens MyApp with that app
    @Test
    public void loginShowsTheAdminsAppsAndATapOpensOne() {
        AdminPreview admin = start();
        RecyclerView apps = loggedIn(admin);
        // Admin 7 has two apps: Corner Bakery (id 11) and Closed Cafe (id 15).
        assertEquals(2, apps.getAdapter().getItemCount());
        assertFalse(admin.pd.isShowing());
        assertNull(admin.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
        assertEquals("7", appHelpers.getSession("AdminID", admin));
        assertEquals("admin@example.com", appHelpers.getSession("AdminEmail", admin));
        // The login also writes one tbl_Biz_Admin row per listed app into the local database, so
        // the count over ids 11 and 15 is 2.
        assertEquals(2, new dbUtils(admin).dbGetInt("select count(*) from tbl_Biz_Admin where ba_biz_id in (11, 15)"));
        for (int i = 0; i < apps.getChildCount(); i++) { // the installs show on the app the admin owns only (Closed Cafe is another account's)
            View cell = apps.getChildAt(i);
            boolean owned = ((TextView) cell.findViewById(R.id.appNameText)).getText().toString().equals("Corner Bakery");
            assertEquals(owned ? View.VISIBLE : View.GONE, cell.findViewById(R.id.txtInstalls).getVisibility());
        }
        MyApp app = open(admin, apps, "Corner Bakery");
        // The tapped row's app id, 11, arrives in MyApp through the intent's extras.
        assertEquals("11", app.appData.getAppId());
    }

    // each app's permissions come from its biz_permissions, and an app without them is still listed
    @Test
    public void appListReadsBizPermissions() throws Exception {
        AdminPreview admin = start();
        loggedIn(admin);
        // responseData keeps the parsed login reply, so the test can edit the array and parse it
        // again.
        JSONArray apps = admin.responseData.getJSONArray("apps");
        // App 0 keeps biz_permissions and loses permissions, and its permissions still read "[]";
        // app 1 loses biz_permissions and reads null but stays in the list, so biz_permissions is
        // the key that is read.
        apps.getJSONObject(0).remove("permissions");
        apps.getJSONObject(1).remove("biz_permissions");
        ArrayList<PTAppData> list = adminManager.getBizListFromJson(apps);
        assertEquals(2, list.size());
        assertEquals("[]", list.get(0).getPermissions());
        assertNull(list.get(1).getPermissions());
    }

    // a wrong password and an empty field keep the admin on the login box
    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() {
        AdminPreview admin = start();
        assertEquals(Env.ctx().getString(R.string.menu_label_438), ((EditText) login(admin).findViewById(R.id.passwordText)).getHint().toString());
        // An empty password is refused on the device: responseData stays null, so no reply was
        // stored.
        logIn(admin, "admin@example.com", "");
        assertEquals(Env.ctx().getString(R.string.all_fields_reqwired), toast());
        assertNull(admin.responseData);
        // A malformed address is also refused locally, with a format message.
        logIn(admin, "not-an-email", "secret1");
        assertEquals(Env.ctx().getString(R.string.wrong_mail_format), toast());
        // A wrong password does reach the server: the test waits for the reply and then sees the
        // generic failure toast, the list still hidden and the login box still visible.
        logIn(admin, "admin@example.com", "wrong");
        Env.waitFor(() -> admin.responseData != null);
        assertEquals(Env.ctx().getString(R.string.something_went_wrong), toast());
        assertEquals(View.GONE, admin.findViewById(R.id.appsList).getVisibility());
        assertEquals(View.VISIBLE, login(admin).findViewById(R.id.loginWrapper).getVisibility());
    }

    // forgot password tells what the server did
    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        AdminPreview admin = start();
        View v = login(admin);
        ((EditText) v.findViewById(R.id.emailText)).setText("admin@example.com");
        // Only the e-mail field is filled, because the reminder request needs just the address,
        // which the server's answer repeats.
        v.findViewById(R.id.adminForgotButton).performClick();
        Env.waitFor(() -> admin.responseData != null);
        assertEquals("A password reminder was sent to admin@example.com", toast());
        assertFalse(admin.pd.isShowing());
    }

    // Facebook sign-in fails plainly: no login, no progress left open
    @Test
    public void facebookLoginFailsPlainly() {
        AdminPreview admin = start();
        login(admin).findViewById(R.id.loginWithFB).performClick();
        // Idling runs the work the click posted before the progress, the reply and the list are
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(admin.pd.isShowing());
        assertNull(admin.responseData);
        assertEquals(View.GONE, admin.findViewById(R.id.appsList).getVisibility());
    }

    // the password is posted in the call's body, never in an address (every address a call uses is asked for its cookies)
    @Test
    public void passwordIsPostedNotPutInTheAddress() {
        List<String> addresses = Collections.synchronizedList(new ArrayList<>());
        // HttpURLConnection asks the default CookieHandler for cookies with each request's URI, so
        // get records every address called; the empty map adds no cookies and put stores none.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                addresses.add(uri.toString());
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {
            }
        });
        try {
            AdminPreview admin = start();
            assertEquals(2, loggedIn(admin).getAdapter().getItemCount());
            // The login address is seen, which shows the recorder caught the calls; secret1 is
            // then absent from every address.
            assertTrue(addresses.stream().anyMatch(a -> a.contains("action=login")));
            assertFalse(addresses.stream().anyMatch(a -> a.contains("secret1")));
        } finally {
            // Reset in finally so later tests in the same JVM do not use this recorder, even when
            // an assertion fails.
            CookieHandler.setDefault(null);
        }
    }

    // an unreadable reminder reply is told as a failure; offline, log in and reminder say so and leave no progress open
    @Test
    public void unreadableReminderReplyAndOfflineAreTold() {
        AdminPreview admin = start();
        LoginFragment fragment = (LoginFragment) admin.getSupportFragmentManager().findFragmentByTag("LoginFragment");
        // The progress is opened by hand so the test can see the reply handler close it, and the
        // plain text body is passed as if the reminder reply had arrived.
        admin.showPB("");
        fragment.getJSON(LoginFragment.SERVER_FORGOT_GOOD_RESPONSE, "Service Unavailable");
        assertEquals(Env.ctx().getString(R.string.comunication_error), toast());
        assertFalse(admin.pd.isShowing());

        // With no active network info the app sees no connection, so log in and the reminder are
        // both refused before any progress is shown.
        shadowOf((ConnectivityManager) admin.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(admin, "admin@example.com", "secret1");
        assertEquals(Env.ctx().getString(R.string.no_internet), toast());
        assertFalse(admin.pd.isShowing());
        login(admin).findViewById(R.id.adminForgotButton).performClick();
        assertFalse(admin.pd.isShowing());
    }

    static MyApp myApp(String name) {
        AdminPreview admin = start();
        MyApp app = open(admin, loggedIn(admin), name);
        // the IP check's reply too, as MyApp closes the progress on every reply and a later screen's would close early
        Env.waitFor(() -> app.appData.getModules().size() > 0 && app.deviceIP != null);
        // Runs the UI work the replies posted, so callers get a settled MyApp.
        ShadowLooper.idleMainLooper();
        return app;
    }

    // MyApp loads the business data and shows its home, whose entries open the admin screens; its IP check answers
    @Test
    public void myAppLoadsTheBusinessAndShowsItsHome() throws Exception {
        MyApp app = myApp("Corner Bakery");
        Env.waitFor(() -> app.deviceIP != null);
        // The backend runs on this machine, so the address the IP check reports is localhost's.
        assertEquals(InetAddress.getByName("localhost").getHostAddress(), app.deviceIP);
        // The IP check's reply was read without a communication error.
        assertNotEquals(app.getString(R.string.comunication_error), toast());
        assertTrue(app.getSupportFragmentManager().findFragmentByTag("ManageFragment") instanceof ManageFragment);
        assertEquals(View.VISIBLE, app.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.fab).getVisibility());
        assertEquals("Corner Bakery", ((TextView) app.findViewById(R.id.toolbarLabel)).getText().toString());
        LinearLayout entries = app.findViewById(R.id.manageList);
        assertTrue(shows(entries, "News"));
        assertTrue(shows(entries, "VIP"));
        assertTrue(shows(entries, "Dana"));
    }

    // the trial check: an app whose status is "0" gets no home and no toolbar
    @Test
    public void endedTrialShowsNoHome() {
        // Closed Cafe (app 15) is the seeded app whose status is "0".
        MyApp app = myApp("Closed Cafe");
        assertNull(app.getSupportFragmentManager().findFragmentByTag("ManageFragment"));
        assertEquals(View.GONE, app.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.fab).getVisibility());
    }

    // the options menu: preview opens the business's Layout activity, logout logs the admin out
    @Test
    public void optionsMenuPreviewsTheAppAndLogsOut() {
        AdminPreview admin = start();
        MyApp app = open(admin, loggedIn(admin), "Corner Bakery");
        // The menu is used only once the home fragment is there, that is, once MyApp has loaded
        // the business.
        Env.waitFor(() -> app.getSupportFragmentManager().findFragmentByTag("ManageFragment") != null);
        shadowOf(app).clickMenuItem(R.id.previewApp);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jaltaTix.Layout1", preview.getComponent().getClassName());
        assertEquals("11", preview.getStringExtra("biz_id"));
        Layout1 business = Env.start(Layout1.class, preview);
        Env.waitFor(() -> business.findViewById(R.id.backToAdminLayout).getVisibility() == View.VISIBLE); // the bar back to the app manager
        business.findViewById(R.id.backToAdminLayout).performClick();
        // The bar back to the app manager finishes the Layout1 activity.
        assertTrue(business.isFinishing());
        shadowOf(app).clickMenuItem(R.id.generalLogout);
        assertTrue(app.isFinishing());
        // Logout finishes MyApp with result code 80; receiveResult hands that code to
        // AdminPreview's onActivityResult, which Robolectric does not do by itself.
        assertEquals(80, shadowOf(app).getResultCode());
        shadowOf(admin).receiveResult(new Intent(admin, MyApp.class), 80, null);
        // After code 80 the admin e-mail in the session is empty and AdminPreview restarts itself.
        assertEquals("", appHelpers.getSession("AdminEmail", admin));
        assertTrue(admin.isFinishing());
        assertEquals(AdminPreview.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    /** Searches the app's customers from the FAB's popup. */
    static LinearLayout search(MyApp app, String query) {
        // The FAB opens the search popup that holds customerQS and btn_search_customer.
        app.findViewById(R.id.fab).performClick();
        ((EditText) app.findViewById(R.id.customerQS)).setText(query);
        app.findViewById(R.id.btn_search_customer).performClick();
        Env.waitFor(() -> !app.pd.isShowing());
        // After the progress closes, one second of main-looper time runs the UI work that the
        // result posts; the returned list is null when the popup has gone, as with a single match.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return app.findViewById(R.id.searchContent);
    }

    // the customer search: none tells so, several are listed, one (by two words) opens that customer
    @Test
    public void customerSearchFindsNoneOneOrSeveral() {
        MyApp app = myApp("Corner Bakery");
        // Adds a second customer named Anna, so "Anna" alone would match two customers and only
        // the two-word query narrows it to one.
        new apiClass(app).getServerData("app_api", "set_customer", "bizid=11&deviceID=search-anna", "cust_first_name=Anna+Berg");
        View root = app.getWindow().getDecorView();
        assertEquals(0, search(app, "nobody-here").getChildCount());
        // No match leaves the list empty and shows the "none found" label.
        assertTrue(shows(root, app.getString(R.string.menu_label_49)));
        app.closePopUp();
        LinearLayout several = search(app, "be");
        assertTrue(several.getChildCount() >= 2);
        assertTrue(shows(several, "Ben Levi") && shows(several, "bella@example.com"));
        app.closePopUp();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        LinearLayout one = search(app, "Anna Cohen");
        // A single match opens that customer instead of listing it, so the list is missing or
        // empty and the search panel is hidden.
        assertEquals(0, one == null ? 0 : one.getChildCount());
        assertEquals(View.GONE, app.hiddenPanel.getVisibility());
    }

    static JSONObject coupon(JSONArray list, String id) throws Exception {
        // Linear search by recordID; returns null when the id is absent, which the delete check
        // relies on.
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("recordID").equals(id)) return list.getJSONObject(i);
        return null;
    }

    // couponManager's list, hide and delete against the replacement (in app 15, which no other test edits)
    @Test
    public void couponsAreListedHiddenAndDeleted() throws Exception {
        MyApp app = myApp("Closed Cafe");
        HashMap<Integer, String> replies = new HashMap<>();
        // Each reply is kept under its request code: 71 the coupon list, 2 hide, 3 delete.
        couponManager cm = new couponManager(app, (code, json) -> replies.put(code, (String) json));
        cm.getCouponsFromServer(false);
        Env.waitFor(() -> replies.containsKey(71));
        // remove(71) empties the slot, so each later wait is for a fresh list and not for the old
        // one.
        ArrayList<PTCouponObject> coupons = couponManager.getCouponsFromJson(new JSONArray(replies.remove(71)));
        String id = coupons.get(0).getRecordId();
        // Hiding with "0" shows up in the next list as visible "0".
        cm.hideCoupon(id, "0");
        Env.waitFor(() -> replies.containsKey(2));
        assertEquals("1", new JSONObject(replies.get(2)).getString("code"));
        cm.getCouponsFromServer(false);
        Env.waitFor(() -> replies.containsKey(71));
        assertEquals("0", coupon(new JSONArray(replies.remove(71)), id).getString("visible"));
        cm.deleteCoupon(id);
        Env.waitFor(() -> replies.containsKey(3));
        cm.getCouponsFromServer(false);
        Env.waitFor(() -> replies.containsKey(71));
        JSONArray left = new JSONArray(replies.remove(71));
        assertNull(coupon(left, id));
        // Deleting removes exactly one coupon: with 3 coupons at first, 2 are left.
        assertEquals(coupons.size() - 1, left.length());
    }
}
