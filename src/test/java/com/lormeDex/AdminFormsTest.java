/*
 * Exercises the form screens MyApp opens from its home. Helpers tap a home entry or open a
 * fragment by tag with arguments, wait until it is resumed, fill fields found by tag or id, save
 * through btn_save_form while waiting for MyApp.formeSaved, and reopen MyApp with its own intent
 * to read back what the server now holds. The tests cover the brand form's required-field check, a
 * module page with icon upload and restore, a save the server refuses, replies that arrive after
 * their structure screen was left, and a structure saved with a coupon, an employee and a service.
 * The brand name and the app's view type are set back to their seeded values at the end.
 */
package com.lormeDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.PTAppMenuObject;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTComboElement;
import com.google.gson.Gson;
import com.paptap.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testutil.Env;

/** The form-based admin screens and the form engine, from MyApp's home against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AdminFormsTest {
    @After
    public void closeActivities() {
        Env.closeActivities();
    }

    /** Taps the home entry labelled label and returns the screen it opens once shown. */
    static Fragment entry(MyApp app, String label, String screen) {
        // Every home entry is cast to TextView and each one whose text equals label is clicked.
        LinearLayout list = app.findViewById(R.id.manageList);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().equals(label)) list.getChildAt(i).performClick();
        return shown(app, screen);
    }

    static Fragment shown(MyApp app, String screen) {
        // The wait needs the fragment to be both present and resumed, so its view and fields are
        // ready when the test uses them.
        Env.waitFor(() -> app.getSupportFragmentManager().findFragmentByTag(screen) != null
                && app.getSupportFragmentManager().findFragmentByTag(screen).isResumed());
        return app.getSupportFragmentManager().findFragmentByTag(screen);
    }

    /** The same app opened again: its data as the server now has it. */
    static MyApp reopen(MyApp app) {
        // Reuses the old intent, so the new activity gets the same app id and loads its data from
        // the server again; the home showing means that load has finished.
        MyApp again = Env.start(MyApp.class, app.getIntent());
        shown(again, "ManageFragment");
        return again;
    }

    static void save(MyApp app, View form) {
        // Cleared first, so the wait below cannot pass on a true left over from an earlier save.
        app.formeSaved = false;
        form.findViewById(R.id.btn_save_form).performClick();
        Env.waitFor(() -> app.formeSaved);
    }

    static void select(Spinner spinner, String value) {
        // Matches on PTComboElement values, not on positions; if no value matches, nothing is
        // selected and no error is raised.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((PTComboElement) spinner.getItemAtPosition(i)).getValue().equals(value)) {
                spinner.setSelection(i, false); // laid out at once, so its listener has run before the next step
                ShadowLooper.idleMainLooper();
            }
    }

    // the brand form and the engine's check: an empty required field is refused and nothing is posted; a saved name reads back
    @Test
    public void brandIsCheckedSavedAndReadBack() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        View form = entry(app, app.getString(R.string.edit_brand), "BrandFragment").getView();
        EditText name = form.findViewWithTag("biz_name");
        assertEquals("Corner Bakery", name.getText().toString());
        // A single space counts as empty for the required name field.
        name.setText(" ");
        form.findViewById(R.id.btn_save_form).performClick();
        assertEquals(app.getString(R.string.fill_required_fields), AdminAppTest.toast());
        // One second of looper time gives a save, had one been sent, time to be answered, so
        // formeSaved still being false shows nothing was posted.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(app.formeSaved);

        name.setText("Corner Bakery & Co");
        save(app, form);
        MyApp again = reopen(app);
        assertEquals("Corner Bakery & Co", again.appData.getName());
        View formAgain = entry(again, again.getString(R.string.edit_brand), "BrandFragment").getView();
        assertEquals("Corner Bakery & Co", ((EditText) formAgain.findViewWithTag("biz_name")).getText().toString());
        ((EditText) formAgain.findViewWithTag("biz_name")).setText("Corner Bakery");
        save(again, formAgain);
        assertEquals("Corner Bakery", again.appData.getName());
    }

    static View appPage(MyApp app, String modId) {
        Bundle args = new Bundle();
        // The module is passed to the page as Gson JSON under element_data.
        args.putString("element_data", new Gson().toJson(app.appData.getModuleById(modId)));
        app.openFragment("AppPageFragment", true, args);
        return shown(app, "AppPageFragment").getView();
    }

    // one module's name, name in the app and icon (picked, cropped and uploaded) are saved and reopen; the default icon restores
    @Test
    public void moduleDetailsAreSavedAndTheIconRestored() throws Exception {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        View form = appPage(app, "9");
        ((EditText) form.findViewWithTag("mod_name")).setText("Bread shop");
        ((EditText) form.findViewWithTag("mod_mobile_name")).setText("Breads");
        // A 300 by 300 bitmap is picked as the new icon.
        ContentEditingTest.pick(app, form.findViewWithTag("mod_icon"), ContentEditingTest.file("bread.png", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        save(app, form);
        // A successful save closes the page.
        Env.waitFor(() -> app.getSupportFragmentManager().findFragmentByTag("AppPageFragment") == null);
        MyApp again = reopen(app);
        PTBizModData module = again.appData.getModuleById("9");
        assertEquals("Bread shop|Breads", module.getBiz_mod_name() + "|" + module.getBiz_mod_mobile_name());
        // The icon is uploaded under app 11 with a numeric file name.
        assertTrue(module.getBiz_mod_pic().matches("https://localhost:8443/paptap/11/\\d+\\.png"));
        assertTrue(ContentEditingTest.uploaded(module.getBiz_mod_pic(), "image/png"));

        View formAgain = appPage(again, "9");
        assertEquals("Breads", ((EditText) formAgain.findViewWithTag("mod_mobile_name")).getText().toString());
        // The placeholder's width is the baseline; a shown drawable with another width is taken to
        // be the uploaded icon.
        int placeholder = again.getResources().getDrawable(R.drawable.gallery_placeholder).getIntrinsicWidth();
        Env.waitFor(() -> { // the uploaded icon, not the field's placeholder (Picasso delivers as the clock runs)
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            Drawable shown = ((ImageView) formAgain.findViewWithTag("mod_icon")).getDrawable();
            return shown != null && shown.getIntrinsicWidth() != placeholder;
        });
        ((EditText) formAgain.findViewWithTag("mod_name")).setText("Shop");
        ((EditText) formAgain.findViewWithTag("mod_mobile_name")).setText("Shop");
        // Restoring brings back the default file name mod9.png, which the save then stores.
        formAgain.findViewById(R.id.restoreImage).performClick();
        save(again, formAgain);
        assertEquals("mod9.png", again.appData.getModuleById("9").getBiz_mod_pic());
        assertEquals("Shop", again.appData.getModuleById("9").getBiz_mod_name());
    }

    // a save the server refuses keeps the page's form open and says so
    @Test
    public void refusedModuleSaveKeepsTheFormOpen() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        appPage(app, "9");
        AppPageFragment page = (AppPageFragment) app.getSupportFragmentManager().findFragmentByTag("AppPageFragment");
        // A reply with code "0" is fed straight to the page's save handler; its message key is
        // shown as the matching string, and the same page instance stays on screen.
        page.getJSON(AppPageFragment.SERVER_SAVE_RESPONSE, "{\"code\":\"0\",\"message\":\"comunication_error\"}");
        assertEquals(app.getString(R.string.comunication_error), AdminAppTest.toast());
        assertTrue(shown(app, "AppPageFragment") == page);
    }

    /** Runs the main looper for a second, so that the replies of calls already sent arrive. */
    static void replies() {
        // The deadline is wall-clock time; Env.waitFor keeps running the looper until it passes.
        long end = System.currentTimeMillis() + 1000;
        Env.waitFor(() -> System.currentTimeMillis() > end);
    }

    // replies that come after their screen was left (the structures, a structure's data, an employee's services)
    // are dropped
    @Test
    public void structureRepliesAfterLeavingAreDropped() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        // The chooser is popped straight after it is added, so its structures reply arrives with
        // no screen; the test passes if the late replies cause no crash.
        app.openFragment("MainPageFragment", true);
        app.getSupportFragmentManager().executePendingTransactions();
        app.getSupportFragmentManager().popBackStackImmediate(); // left at once
        replies();
        Bundle args = new Bundle();
        // Opens structure 98, the one-button structure, directly, so its data reply also arrives
        // after the screen is gone.
        args.putSerializable("struct_data", new PTAppMenuObject(98, "Buttons", "OneButton", false, true));
        app.openFragment("StructureFragment", true, args);
        app.getSupportFragmentManager().executePendingTransactions();
        app.getSupportFragmentManager().popBackStackImmediate(); // left at once
        replies();

        View chooser = entry(app, app.getString(R.string.main_page), "MainPageFragment").getView();
        Env.waitFor(() -> ((TextView) chooser.findViewById(R.id.title98)).getText().length() > 0);
        chooser.findViewById(R.id.structure98).performClick();
        chooser.findViewById(R.id.btn_fill_struct).performClick();
        View form = shown(app, "StructureFragment").getView();
        Env.waitFor(() -> ((LinearLayout) form.findViewById(R.id.formWrapper)).getChildCount() > 0);
        // Choosing an employee asks for that employee's services, and that reply then arrives
        // after the pop.
        select(form.findViewById(R.id.spinnerEmployee), "Eli");
        app.getSupportFragmentManager().popBackStackImmediate(); // as a rotation also takes the screen away
        replies();
    }

    static View structure(MyApp app, int id) {
        View chooser = entry(app, app.getString(R.string.main_page), "MainPageFragment").getView();
        // A filled title98 shows the chooser has loaded, whichever structure id is asked for.
        Env.waitFor(() -> ((TextView) chooser.findViewById(R.id.title98)).getText().length() > 0);
        // The structure's view id is looked up by its name, structure plus the id, so any
        // structure the layout defines can be chosen.
        chooser.findViewById(app.getResources().getIdentifier("structure" + id, "id", app.getPackageName())).performClick();
        chooser.findViewById(R.id.btn_fill_struct).performClick();
        View form = shown(app, "StructureFragment").getView();
        Env.waitFor(() -> ((LinearLayout) form.findViewById(R.id.formWrapper)).getChildCount() > 0);
        return form;
    }

    // the one-button structure is chosen and saved with a coupon, an employee and a service, and reads back
    @Test
    public void structureIsSavedWithCouponEmployeeAndService() {
        MyApp app = AdminAppTest.myApp("Corner Bakery");
        View form = structure(app, 98);
        ((EditText) form.findViewById(R.id.buttonSuccessTitle)).setText("Booked!");
        ((EditText) form.findViewById(R.id.textSuccessDescription)).setText("See you soon");
        select(form.findViewById(R.id.spinnerEmployee), "Eli");
        Spinner services = form.findViewById(R.id.spinnerService);
        Env.waitFor(() -> services.getCount() == 2); // Eli gives only Coloring
        select(services, "Coloring");
        // The box type is chosen by its label, which shows the coupon picker.
        select(form.findViewById(R.id.spinnerBox), app.getString(R.string.button_promote_coupon));
        form.findViewById(R.id.select_coupon).performClick();
        Env.waitFor(() -> app.findViewById(R.id.listBtnList) != null);
        RecyclerView coupons = app.findViewById(R.id.listBtnList);
        coupons.measure(0, 0);
        // The popup's RecyclerView is laid out by hand so it has rows to click; row 1 is the
        // second coupon.
        coupons.layout(0, 0, 1000, 1000);
        coupons.getChildAt(1).performClick();
        assertEquals("Buy one get one", ((TextView) form.findViewById(R.id.couponText)).getText().toString());
        form.findViewById(R.id.btn_save_form).performClick();
        Env.waitFor(() -> app.getSupportFragmentManager().findFragmentByTag("StructureFragment") == null);
        // Saving structure 98 sets the app's view type to OneButton.
        assertEquals("OneButton", app.appData.getViewType());

        View again = structure(reopen(app), 98);
        assertEquals("Booked!", ((TextView) again.findViewById(R.id.buttonSuccessTitle)).getText().toString());
        assertEquals("See you soon", ((TextView) again.findViewById(R.id.textSuccessDescription)).getText().toString());
        assertEquals("Buy one get one", ((TextView) again.findViewById(R.id.couponText)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.couponWrapper).getVisibility());
        assertEquals("Eli", ((PTComboElement) ((Spinner) again.findViewById(R.id.spinnerEmployee)).getSelectedItem()).getValue());
        assertEquals("Coloring", ((PTComboElement) ((Spinner) again.findViewById(R.id.spinnerService)).getSelectedItem()).getValue());

        MyApp last = reopen(app); // back to the seeded Modules home
        // Saving structure 101 unchanged sets the view type back to Modules.
        View simple = structure(last, 101);
        simple.findViewById(R.id.btn_save_form).performClick();
        Env.waitFor(() -> last.getSupportFragmentManager().findFragmentByTag("StructureFragment") == null);
        assertEquals("Modules", last.appData.getViewType());
    }
}
