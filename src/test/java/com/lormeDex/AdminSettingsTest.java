/*
 * Runs the admin app's settings screens for app 11 inside MyApp and checks each change twice: in
 * the screen's own state and in what the backend returns when asked directly. server() reads the
 * backend's reply to an app_admin action, find() picks a record out of a reply array, and
 * moduleOrder() reduces the module list to one comparable string. row(), touch() and drag() locate
 * rows and feed synthetic gestures to a RecyclerView. Several tests put the backend back as they
 * found it (module order, visibility, layout) so later tests start from the same data.
 */
package com.lormeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.global.ShortCut;
import com.meldeto.AdminCategoryAdapter;
import com.meldeto.ProductCategoryAdapter;
import com.paptap.R;

import devTools.apiClass;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testutil.Env;

/** The admin app's settings screens, opened from MyApp's home on app 11, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingsTest {
    @After
    public void closeActivities() {
        // Runs after every test, so activities opened by one test are not still around in the
        // next.
        Env.closeActivities();
    }

    /** The server's reply to an app_admin call about app 11. */
    static Object server(String action, String query) {
        try {
            // The query is appended straight after "bizid=11", so callers pass "" or a string
            // starting with "&". nextValue() yields a JSONObject or a JSONArray depending on the
            // reply, and callers cast to whichever they expect.
            return new JSONTokener(new apiClass(Env.ctx()).getServerData("app_admin", action, "bizid=11" + query)).nextValue();
        } catch (JSONException e) {
            // Turns a reply that does not parse into a test failure, so callers need no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Expects a JSONArray (any other type fails the cast). It returns the first record whose key
     * equals value, or null when none does. optString gives "" for a missing key, so a record
     * without the key never matches a non-empty value. The null result is what the category test
     * asserts after a delete.
     */
    static JSONObject find(Object list, String key, String value) {
        for (int i = 0; i < ((JSONArray) list).length(); i++)
            if (((JSONArray) list).optJSONObject(i).optString(key).equals(value)) return ((JSONArray) list).optJSONObject(i);
        return null;
    }

    /** App 11's module ids in the server's order, a hidden one marked with "-". */
    static String moduleOrder() {
        // Reads the full business data and takes its modules array in the order the server keeps
        // it.
        JSONArray mods = ((JSONObject) server("getBizData", "")).optJSONArray("modules");
        StringBuilder ids = new StringBuilder();
        // A module counts as shown only when biz_mod_active is exactly "1". Every id gets a
        // trailing space or "- ", so ids 5 (shown), 7 (hidden) and 9 (shown) build "5 7- 9 ".
        for (int i = 0; i < mods.length(); i++) ids.append(mods.optJSONObject(i).optString("biz_mod_id")).append(mods.optJSONObject(i).optString("biz_mod_active").equals("1") ? " " : "- ");
        // trim() drops the last separator, turning "5 7- 9 " into "5 7- 9", which is the form the
        // tests compare with startsWith and equals.
        return ids.toString().trim();
    }

    /** The row of the list whose txtName shows name. */
    static View row(RecyclerView list, String name) {
        // Only children currently attached to the list are searched, so a row scrolled out of view
        // is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString().equals(name)) return list.getChildAt(i);
        // The failure message is the name that was not found.
        throw new AssertionError(name);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant, which is enough for the single-pointer
        // gestures built here.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // Lets callbacks posted by the touch handling run for 50 ms of fake time before the next
        // event is sent.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Drags the item at from by its handle onto the item at to, in steps, and drops it. */
    static void drag(RecyclerView list, int from, int to) {
        drag(list, from, to, true);
    }

    /** As drag; unless settle, the drop is only dispatched, and its animation and the rows' new binding are still to come. */
    static void drag(RecyclerView list, int from, int to, boolean settle) {
        // Both positions must already be laid out, or findViewHolderForAdapterPosition returns
        // null and this line throws.
        View item = list.findViewHolderForAdapterPosition(from).itemView, target = list.findViewHolderForAdapterPosition(to).itemView;
        View handle = item.findViewById(R.id.dragImage);
        // Starts at the centre of the handle in the handle's own coordinates.
        float x = handle.getWidth() / 2f, y = handle.getHeight() / 2f;
        // Adds each ancestor's offset up to the list, converting to list coordinates. For example,
        // a 40x40 handle at left 10 inside a row at top 120 gives x = 20 + 10 = 30 and y = 20 +
        // 120 = 140.
        for (View v = handle; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // The distance the dragged row must travel to sit where the target row is.
        float dx = target.getLeft() - item.getLeft(), dy = target.getTop() - item.getTop();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Moves in thirds of that distance, reaching 4/3 of it. With dy = 100 the steps are 33,
        // 67, 100 and 133, so the row ends past the target's middle and the two are swapped.
        for (int i = 1; i <= 4; i++) touch(list, MotionEvent.ACTION_MOVE, x + dx * i / 3, y + dy * i / 3);
        // The release is dispatched without idling the looper, so the caller acts while the drop
        // is still in progress.
        if (!settle) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx * 4 / 3, y + dy * 4 / 3, 0));
            return;
        }
        // The settled path releases at the same overshoot point, then gives the drop a full second
        // to finish.
        touch(list, MotionEvent.ACTION_UP, x + dx * 4 / 3, y + dy * 4 / 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric doesn't draw: a drawing pass lets the ItemTouchHelper clear its finished drop animation
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // a module dragged to a new place is saved in that order; after it, the eye hides its own module and shows it again
    @Test
    public void appPagesAreReorderedAndHidden() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        // The starting order, compared again at the end to confirm the two drags cancelled out.
        String before = moduleOrder();
        AppPagesFragment pages = (AppPagesFragment) AdminFormsTest.entry(app, app.getString(R.string.app_pages), "AppPagesFragment");
        RecyclerView list = pages.list.getRecyclerView();
        assertEquals(app.appData.getModules().size(), list.getAdapter().getItemCount());
        // Before any drag, the first row's eye is expected to be hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visibleImage).getVisibility());

        drag(list, 0, 1);
        // The ids are taken as plain ids, which assumes the first two modules are shown at the
        // start.
        String[] ids = before.split(" ");
        // Saving is asynchronous, so the test polls the server until the first two ids appear
        // swapped.
        Env.waitFor(() -> moduleOrder().startsWith(ids[1] + " " + ids[0] + " "));
        assertEquals(ids[1], app.appData.getModules().get(0).getBiz_mod_id());

        // Row 0 now holds ids[1], so its eye must hide ids[1]. The pages' model and the server
        // both record that: a "-" after ids[1] and ids[0] still shown.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visibleImage).performClick();
        Env.waitFor(() -> !app.pd.isShowing());
        assertFalse(pages.adapter.appData.getModules().get(0).isActive());
        assertTrue(pages.adapter.appData.getModules().get(1).isActive());
        assertTrue(moduleOrder().startsWith(ids[1] + "- " + ids[0] + " "));
        // A second tap on the same eye shows the module again.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visibleImage).performClick();
        Env.waitFor(() -> !app.pd.isShowing());
        assertTrue(moduleOrder().startsWith(ids[1] + " " + ids[0] + " "));

        // Dragging row 0 back onto row 1 undoes the first swap, leaving the server in its starting
        // order.
        drag(list, 0, 1);
        Env.waitFor(() -> app.appData.getModules().get(0).getBiz_mod_id().equals(ids[0]));
        assertEquals(before, moduleOrder());
    }

    // the eye of a moved page tapped right after the drop, while the drop still settles and before the rows are bound
    // again, hides that page and no other
    @Test
    public void eyeTappedRightAfterADropHidesItsOwnPage() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        String before = moduleOrder();
        String[] ids = before.split(" ");
        AppPagesFragment pages = (AppPagesFragment) AdminFormsTest.entry(app, app.getString(R.string.app_pages), "AppPagesFragment");
        RecyclerView list = pages.list.getRecyclerView();
        // Captured before the drag: this view holds ids[1], which the drag moves to position 0
        // without rebinding it yet.
        View moved = list.findViewHolderForAdapterPosition(1).itemView;
        drag(list, 0, 1, false); // dropped, and the eye tapped at once
        moved.findViewById(R.id.visibleImage).performClick();
        Env.waitFor(() -> !app.pd.isShowing());
        // The tapped view still belongs to ids[1], so only that module is hidden, and ids[0] is
        // untouched.
        assertFalse(app.appData.getModuleById(ids[1]).isActive());
        assertTrue(app.appData.getModuleById(ids[0]).isActive());

        // Only now do the drop animation and the save of the new order run, and the saved order
        // has to keep ids[1] hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the drop settles: the new order is saved
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        Env.waitFor(() -> moduleOrder().startsWith(ids[1] + "- " + ids[0] + " "));
        // Shows ids[1] again and drags it back, so the server ends as it began.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.visibleImage).performClick();
        Env.waitFor(() -> !app.pd.isShowing());
        drag(list, 0, 1);
        Env.waitFor(() -> moduleOrder().equals(before));
    }

    // the layout switched from the admin app is saved, and the business app then opens in it
    @Test
    public void switchedLayoutOpensTheBusinessAppInIt() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        try {
            View screen = AdminFormsTest.entry(app, app.getString(R.string.switch_layout_line), "SwitchLayoutFragment").getView();
            // Layout 1 is expected to be selected on entry.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.img1Selected).getVisibility());
            screen.findViewById(R.id.layout3).performClick();
            // Polls until the app's own data records layout "3", which happens once the save reply
            // has been handled.
            Env.waitFor(() -> app.appData.getAppLayout().equals("3"));
            assertEquals(View.GONE, screen.findViewById(R.id.img1Selected).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.img3Selected).getVisibility());
            assertEquals("3", ((JSONObject) server("getBizData", "")).optString("biz_layout"));

            // Opening the business app through ShortCut with biz_id 11 must launch the Layout3
            // activity, the one matching the saved layout.
            ShortCut sc = Env.start(ShortCut.class, new Intent(Env.ctx(), ShortCut.class).putExtra("biz_id", "11"));
            assertEquals("com.jaltaTix.Layout3", Env.started(sc, "com.jaltaTix.Layout").getComponent().getClassName());
        } finally {
            // In finally, so the server goes back to layout 1 even when an assertion above fails.
            server("setLayout", "&layout_id=1");
        }
    }

    // the group's members are loaded ticked; a customer ticked and saved joins the group
    @Test
    public void groupMembersAreSaved() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        CustomersGroupFragment group = (CustomersGroupFragment) AdminFormsTest.entry(app, "VIP", "CustomersGroupFragment");
        // The members arrive by a later reply, so the test waits for the adapter before idling to
        // bind its rows.
        Env.waitFor(() -> group.adapter != null);
        ShadowLooper.idleMainLooper();
        // Anna Cohen is already a member and must load ticked.
        assertTrue(((CheckBox) row(group.list, "Anna Cohen").findViewById(R.id.isConnected)).isChecked());
        row(group.list, "Bella Stone").findViewById(R.id.isConnected).performClick();
        group.getView().findViewById(R.id.btn_save_form).performClick();
        Env.waitFor(() -> app.formeSaved);
        Object members = server("getGroupCustomers", "&groupid=1");
        // cust_first_name holds the full display name here. Bella is now connected, Anna stays
        // connected and Ben stays out.
        assertEquals("1", find(members, "cust_first_name", "Bella Stone").optString("connected_to_group"));
        assertEquals("1", find(members, "cust_first_name", "Anna Cohen").optString("connected_to_group"));
        assertEquals("0", find(members, "cust_first_name", "Ben Levi").optString("connected_to_group"));
    }

    // the employees are listed; an employee's services ticked and saved are read back, and reopened from the home so
    @Test
    public void employeesAreListedAndTheirServicesSaved() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        EmployeesFragment employees = (EmployeesFragment) AdminFormsTest.entry(app, app.getString(R.string.employees), "EmployeesFragment");
        Env.waitFor(() -> employees.adapter != null);
        ShadowLooper.idleMainLooper();
        // The screen lists exactly as many employees as the server returns.
        assertEquals(((JSONArray) server("getEmployees", "")).length(), employees.adapter.getItemCount());
        // Fails if Dana has no row, even though the row itself is not used.
        row(employees.list, "Dana");
        app.getSupportFragmentManager().popBackStackImmediate();

        EmployeeServiceFragment services = (EmployeeServiceFragment) AdminFormsTest.entry(app, "Dana", "EmployeeServiceFragment");
        ShadowLooper.idleMainLooper();
        // Coloring is already one of Dana's services and loads ticked.
        assertTrue(((CheckBox) row(services.list, "Coloring").findViewById(R.id.isConnected)).isChecked());
        row(services.list, "Shave").findViewById(R.id.isConnected).performClick();
        services.getView().findViewById(R.id.btn_save_form).performClick();
        Env.waitFor(() -> app.formeSaved);
        JSONArray saved = find(server("getEmployees", ""), "be_name", "Dana").optJSONArray("services");
        assertEquals("1", find(saved, "bmt_name", "Shave").optString("connected"));
        assertEquals("1", find(saved, "bmt_name", "Coloring").optString("connected"));
        // Ticking Shave adds to Dana's services without dropping Coloring or Haircut.
        assertEquals("1", find(saved, "bmt_name", "Haircut").optString("connected"));

        app.getSupportFragmentManager().popBackStackImmediate();
        // Waits for the home list to show Dana again before reopening her services.
        Env.waitFor(() -> AdminAppTest.shows(app.findViewById(R.id.manageList), "Dana"));
        EmployeeServiceFragment again = (EmployeeServiceFragment) AdminFormsTest.entry(app, "Dana", "EmployeeServiceFragment");
        ShadowLooper.idleMainLooper();
        // Reopened, the screen loads Shave ticked, so the saved state is read back from the
        // server.
        assertTrue(((CheckBox) row(again.list, "Shave").findViewById(R.id.isConnected)).isChecked());
    }

    // a category row deleted (after its confirmation) and toggled off and on again on the server; a product's category switch
    @Test
    public void categoriesAreDeletedToggledAndSwitched() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        JSONArray rows = (JSONArray) server("getShopCategories", "");
        ArrayList<CategoryObject> categories = new ArrayList<>();
        // Rebuilds the adapter's model from the server rows, with cat_active "1" meaning
        // connected.
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.optJSONObject(i);
            categories.add(new CategoryObject(c.optInt("cat_id"), c.optString("cat_name"), c.optInt("cat_products")));
            categories.get(i).setConnected_to_product(c.optString("cat_active").equals("1"));
        }
        ArrayList<String> told = new ArrayList<>();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // Hosts the adapter in a bare list over MyApp's content. The listener records position
        // plus name, so a delete reported with position -1 becomes "-1Hats".
        list.setAdapter(new AdminCategoryAdapter(app, categories, R.layout.admin_category_element, (item, position, message) -> told.add(position + item.getName())));
        app.addContentView(list, new LinearLayout.LayoutParams(-1, -1));
        ShadowLooper.idleMainLooper();

        // Shirts is expected at index 0 of the model, which is the object the assertions check.
        row(list, "Shirts").findViewById(R.id.ic_active).performClick();
        Env.waitFor(() -> !app.pd.isShowing());
        assertFalse(categories.get(0).isConnected_to_product());
        // The toggle reaches the server as cat_active "0", then back to "1" after the second tap.
        assertEquals("0", find(server("getShopCategories", ""), "cat_name", "Shirts").optString("cat_active"));
        row(list, "Shirts").findViewById(R.id.ic_active).performClick();
        Env.waitFor(() -> !app.pd.isShowing());
        assertEquals("1", find(server("getShopCategories", ""), "cat_name", "Shirts").optString("cat_active"));

        row(list, "Hats").findViewById(R.id.textViewOptions).performClick();
        // Options item 1 asks for a confirmation, and the positive button carries out the delete.
        ContentEditingTest.menu(app, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Env.waitFor(() -> told.contains("-1Hats"));
        // The deleted row leaves the adapter, and the server no longer lists Hats.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(find(server("getShopCategories", ""), "cat_name", "Hats"));

        // Binds a product's category list to the same model objects, so the switch writes straight
        // into categories.
        list.setAdapter(new ProductCategoryAdapter(app, categories, R.layout.product_category_element, item -> { }, item -> { }));
        ShadowLooper.idleMainLooper();
        row(list, "Shirts").findViewById(R.id.isActive).performClick();
        // The tap turns Shirts' switch off and clears its connected flag in the shared model.
        assertFalse(((SwitchCompat) row(list, "Shirts").findViewById(R.id.isActive)).isChecked());
        assertFalse(categories.get(0).isConnected_to_product());
    }

    /** Opens the home entry's screen and leaves it at once, as back does. */
    static android.support.v4.app.Fragment left(MyApp app, String label, String screen) {
        // The home list must show the label before it can be tapped.
        Env.waitFor(() -> AdminAppTest.shows(app.findViewById(R.id.manageList), label));
        android.support.v4.app.Fragment shown = AdminFormsTest.entry(app, label, screen);
        // Pops the screen straight away; the returned fragment is left detached so the test can
        // deliver a late reply to it.
        app.getSupportFragmentManager().popBackStackImmediate();
        return shown;
    }

    // a reply that comes after its screen was left (a layout set, the group's members, the employees, a video's page) is dropped
    @Test
    public void repliesAfterTheScreenWasLeftAreDropped() {
        // Each left screen receives the reply it would have got, after it is gone. The test then
        // requires nothing to throw and the home screen (ManageFragment) to still be shown.
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        ((SwitchLayoutFragment) left(app, app.getString(R.string.switch_layout_line), "SwitchLayoutFragment"))
                .getJSON(extendAdminFragment.SET_LAYOUT, "{\"result\":\"1\",\"layout_id\":\"1\"}");
        ((CustomersGroupFragment) left(app, "VIP", "CustomersGroupFragment")).getResponse(1, "[]");
        ((EmployeesFragment) left(app, app.getString(R.string.employees), "EmployeesFragment")).sendResponse(300, "[]");
        android.os.Bundle video = new android.os.Bundle();
        video.putInt("mod_id", 24);
        // The video page has no home entry here, so it is opened directly for module 24.
        app.openFragment("YouTubeFragment", true, video);
        YouTubeFragment youTube = (YouTubeFragment) AdminFormsTest.shown(app, "YouTubeFragment");
        app.getSupportFragmentManager().popBackStackImmediate();
        youTube.getResponse(301, "{\"code\":\"0\"}");
        assertTrue(AdminFormsTest.shown(app, "ManageFragment") instanceof ManageFragment);
    }
}
