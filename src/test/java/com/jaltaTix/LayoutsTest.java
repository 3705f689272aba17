/*
 * Parameterized Robolectric tests run the business shell once for each layout number 1 to 4, each
 * against business id "10 + layout". Before each case, guest prepares a first-run guest device on
 * the backend that Env sets up, registers it and loads the business data. open then launches
 * ShortCut with extras, starts the Layout activity that ShortCut asked for, and returns once its
 * "Menu" fragment exists. One test drives the tab bar and back navigation, the other the creator
 * bar and a layout change on the server. guest, open and extras are static so ShellJobsTest reuses
 * them.
 */
package com.jaltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.global.ShortCut;
import com.models.bizManager;
import com.models.customerManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Env;
import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty;

/** The business app on each of its four layouts (businesses 11..14), started from ShortCut as SplashScreen starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsTest {
    @After
    public void closeActivities() {
        // Runs after every parameterized case, so the activities of one layout are closed before
        // the next layout starts.
        Env.closeActivities();
    }

    private final int layout;
    private final String biz;

    public LayoutsTest(int layout) {
        this.layout = layout;
        // The business id comes from the layout number: layout 1 gives "11" and layout 4 gives
        // "14", the four businesses named in the class comment.
        this.biz = String.valueOf(10 + layout);
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "layout {0}")
    public static List<Object[]> layouts() {
        // Each array holds the constructor arguments for one run, so the runner makes four runs,
        // named "layout 1" to "layout 4".
        return Arrays.asList(new Object[]{1}, new Object[]{2}, new Object[]{3}, new Object[]{4});
    }

    @Before
    public void setUp() {
        // The device id includes the layout, for example "shell-layout3", so each run registers
        // its own guest.
        guest(biz, "shell-layout" + layout);
    }

    /** A device's first run of the business's app, as SplashScreen makes it, with the welcome overlay dismissed before. */
    static void guest(String biz, String device) {
        Env.backend();
        // The device id is written both to the secure ANDROID_ID setting and to userData.deviceID,
        // so code reading either one sees the same device.
        Settings.Secure.putString(Env.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        userData.deviceID = device;
        // firstRun "1" marks a first launch; themedShellTabBarAndBack later waits for the app to
        // turn it to "0".
        appHelpers.setSession("firstRun", "1");
        // openWelcome "0" keeps the welcome overlay away; the welcome tests set it to "" to bring
        // the overlay back.
        appHelpers.setSession("openWelcome", "0");
        // The guest is registered before the business data is loaded, the same order SplashScreen
        // uses according to the class comment.
        customerManager.registerGuestCustomer(biz);
        bizManager.setBizData(Integer.parseInt(biz));
    }

    /** The Layout activity that ShortCut, started with the extras, opens, once its start screen is there. */
    static extendLayouts open(Bundle extras) {
        ShortCut sc = Env.start(ShortCut.class, new Intent(Env.ctx(), ShortCut.class).putExtras(extras));
        Intent next = Env.started(sc, "com.jaltaTix.Layout");
        try {
            // The concrete Layout class is looked up by the name in ShortCut's intent and started
            // with that intent; a missing class becomes an AssertionError, so callers need no
            // throws clause.
            extendLayouts a = Env.start(Class.forName(next.getComponent().getClassName()).asSubclass(extendLayouts.class), next);
            // open returns only after the start screen's "Menu" fragment has been added.
            Env.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Menu") != null);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Bundle extras(String biz) {
        Bundle b = new Bundle();
        b.putString("biz_id", biz);
        // fromsplash "1" marks the launch as coming from the splash screen, as in the class
        // comment.
        b.putString("fromsplash", "1");
        return b;
    }

    private boolean menuOpen(extendLayouts a) {
        // Layout 4 has no SlideHolder, so whether its menu is open is judged by the visibility of
        // magicSlideHolder.
        if (layout == 4) return a.findViewById(R.id.magicSlideHolder).getVisibility() == View.VISIBLE;
        return ((SlideHolder) a.findViewById(R.id.slideHolder)).isOpened();
    }

    // the themed shell with its tab bar; a tab opens its module and marks itself, back
    // returns to the start screen, and back there asks before leaving the (favourite) business
    @Test
    public void themedShellTabBarAndBack() {
        extendLayouts a = open(extras(biz));
        assertEquals("Layout" + layout, a.getClass().getSimpleName());
        FragmentManager fm = a.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("Menu") instanceof Modules_Fragment);
        assertEquals(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()),
                ((ColorDrawable) a.findViewById(R.id.container_main).getBackground()).getColor());
        assertEquals(BizProperty.bizGeneralInfoData.getBiz_short_name(), ((TextView) a.findViewById(R.id.textAboutUsHeader)).getText().toString());
        Env.waitFor(() -> ((ImageView) a.findViewById(R.id.imgButtonList)).getDrawable() != null);

        // Index 0 is a placeholder, so the layout number picks the menu directly; for example,
        // layout 3 picks R.id.menuLayout3.
        int menu = new int[]{0, R.id.menuLayout, R.id.menuLayout2, R.id.menuLayout3, R.id.magicSlideHolder}[layout];
        ViewGroup tabs = (ViewGroup) fm.findFragmentById(menu).getView();
        // Only layouts 2 to 4 have a slide menu to open first; layout 1's tabs are already on
        // screen.
        if (layout > 1) {
            a.findViewById(R.id.imgButtonList).performClick();
            assertTrue(menuOpen(a));
        }
        // Child 7 is the tab that opens the Chat module, which the next line waits for.
        tabs.getChildAt(7).performClick();
        Env.waitFor(() -> fm.findFragmentByTag("Chat") != null && fm.findFragmentByTag("Chat").isResumed());
        if (layout > 1) assertFalse(menuOpen(a));
        int marked = Color.parseColor(BizProperty.themeObject.getBiz_theme_color3());
        // The tab colour check is skipped for layout 4, whose tab is only checked for the unmarked
        // colour after back.
        if (layout < 4) assertEquals(marked, ((TextView) tabs.getChildAt(7).findViewById(R.id.tabText)).getCurrentTextColor());

        a.onBackPressed();
        Env.waitFor(() -> fm.findFragmentByTag("Menu").isResumed());
        assertNotEquals(marked, ((TextView) tabs.getChildAt(7).findViewById(R.id.tabText)).getCurrentTextColor());
        // Waits until the app has turned firstRun to "0" before trying to leave.
        Env.waitFor(() -> appHelpers.getSession("firstRun").equals("0"));
        a.findViewById(R.id.imgButtonBack).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the exit dialog must keep the activity running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // the back-to-admin bar of a creator launch, and a change of layout on the server restarts the app on the new one
    @Test
    public void backToAdminBarAndChangeOfLayout() throws Exception {
        Bundle b = extras(biz);
        b.putString("fromCreator", "1");
        extendLayouts a = open(b);
        View bar = a.findViewById(R.id.backToAdminLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(a.getString(R.string.continue_registration), ((TextView) a.findViewById(R.id.backToAppText)).getText().toString());

        // The next layout wraps around: 1 gives 2, 3 gives 4, and 4 gives 1.
        String next = String.valueOf(layout % 4 + 1);
        apiClass api = new apiClass(Env.ctx());
        try {
            api.getServerData("app_admin", "setLayout", "bizid=" + biz + "&layout_id=" + next);
            // fillBizData runs on its own thread, and join waits for it, so the new layout is
            // loaded before changeLayout reads it.
            Thread load = new Thread(a::fillBizData);
            load.start();
            load.join();
            a.changeLayout(a.getIntent().getExtras());
            assertEquals("com.jaltaTix.Layout" + next, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
            assertEquals(26, shadowOf(a).getResultCode());
        } finally {
            // The finally block restores the server's original layout, so later runs on this
            // business start on the layout they expect.
            api.getServerData("app_admin", "setLayout", "bizid=" + biz + "&layout_id=" + layout);
        }
    }
}
