/*
 * Robolectric tests of a business's content screens inside the layout activity, reached through a
 * guest customer and the extras from LayoutsTest. A screen is opened by tapping a start-screen
 * menu entry or by a push bundle. module opens a menu entry and waits for its fragment by tag;
 * shown counts a fragment only once it is resumed; row scrolls a RecyclerView until a position has
 * a holder. The tests page the news list and use the wish-list heart, claim points-shop items, act
 * on each content element type, and choose product variants into the cart. They also switch
 * between audio elements and leave a page before its elements arrive.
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
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.PTBizLevelData;
import com.meldeto.NewsAdapter;
import com.models.wishListManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import testutil.Env;

/** The business's content screens on business 11, opened as the app opens them: a module tap, a news item, a push. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    @After
    public void closeActivities() {
        // Closes the started activities so that screens and dialogs from one test do not leak into
        // the next.
        Env.closeActivities();
    }

    /** The business app of a device, with the module at index module of the start screen's list open. */
    private static extendLayouts module(String device, int module, String tag) {
        // The guest customer is created before opening, so the screens start with a customer on
        // this device.
        guest("11", device);
        extendLayouts a = open(extras("11"));
        ((ListView) a.findViewById(R.id.pack_menu_list)).performItemClick(null, module, module);
        // The row click only starts the fragment change, so the wait is for the tagged fragment to
        // be resumed.
        Env.waitFor(() -> shown(a, tag) != null);
        return a;
    }

    private static Fragment shown(extendLayouts a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is added but not yet resumed, or no longer resumed, counts as not shown.
        return f != null && f.isResumed() ? f : null;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling comes first because a RecyclerView holds holders only for positions it has
        // laid out.
        list.scrollToPosition(position);
        Env.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // the first page of news, the next pages as the list scrolls to its end; the heart keeps an article in the
    // wish list, and the article, opened from its row, shows it marked in the header and takes it out again
    @Test
    public void newsPagesAndHeart() {
        extendLayouts a = module("content-news", 1, "News");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.listNews);
        Env.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first page has five articles; each scroll to the end loads the next page, bringing
        // the count to ten, then twelve.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Thank you", ((TextView) row(list, 0).findViewById(R.id.newsTitle)).getText().toString());
        for (int n : new int[]{10, 12}) {
            list.scrollBy(0, 100000);
            Env.waitFor(() -> list.getAdapter().getItemCount() == n);
        }
        list.scrollBy(0, 100000); // an empty page ends the paging
        Env.waitFor(() -> ((NewsAdapter) list.getAdapter()).noMoreLoading);
        // The empty page adds nothing, so the count stays at twelve.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("We are open", ((TextView) row(list, 11).findViewById(R.id.newsTitle)).getText().toString());

        row(list, 0).findViewById(R.id.heartButton).performClick();
        // The heart stores the article in the wish list under business 11, 3 and 1112.
        assertTrue(wishListManager.isInWishList("11", 3, 1112));

        row(list, 0).performClick();
        // The article opens as Info; two children in main_scroll means its elements have arrived.
        Env.waitFor(() -> shown(a, "Info") != null && ((ViewGroup) a.findViewById(R.id.main_scroll)).getChildCount() == 2);
        assertEquals("Thanks for a great year.", text(a.findViewById(R.id.main_scroll), R.id.descriptionText));
        assertEquals("Thank you", ((TextView) a.findViewById(R.id.textAboutUsHeader)).getText().toString());
        // The header's right-hand buttons are shown for the article, and the wish-list button
        // among them takes it out again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rightButtons).getVisibility());
        a.findViewById(R.id.wishListButton).performClick();
        assertFalse(wishListManager.isInWishList("11", 3, 1112));
    }

    // a long press on a news row opens nothing when released; a tap opens the article
    @Test
    public void newsLongPressOpensNothing() {
        extendLayouts a = module("content-news-press", 1, "News");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.listNews);
        Env.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        View item = row(list, 0);
        // Both events share one down time so that they form a single gesture.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held past the long-press time
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // No Info fragment appears after the long press and release.
        assertNull(shown(a, "Info"));
        t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // An up 50 ms after the down is a tap, which opens the article.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Env.waitFor(() -> shown(a, "Info") != null);
    }

    // the points shop's items; an unverified customer is asked to register, a verified one claims an
    // item (the balance drops here and on the server) and is refused one that costs more than the balance
    @Test
    public void pointsShopClaims() throws Exception {
        // The points shop is menu index 3; a guest device is used first to see the sign-up demand.
        extendLayouts guestApp = module("content-shop", 3, "PointsShop");
        RecyclerView items = (RecyclerView) guestApp.findViewById(R.id.gridview);
        Env.waitFor(() -> items.getChildCount() > 0);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("Free coffee", ((TextView) row(items, 0).findViewById(R.id.dealTitle)).getText().toString());
        row(items, 0).findViewById(R.id.buyNow).performClick();
        // An unverified customer gets the sign-up dialog instead of a claim.
        assertEquals(guestApp.getString(R.string.required_signup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Closed before the second app so its views and dialogs do not mix with this one's.
        Env.closeActivities();

        extendLayouts a = module("dev-anna", 3, "PointsShop");
        new dbUtils(a).dbExecuteSQL("update tbl_Customers set cust_phone1='2125550101' where cust_id='dev-anna'"); // verified before
        // The balance read from the session, which the label shows after the points_balance text.
        int before = Integer.parseInt(appHelpers.getSession("points_balance"));
        TextView balance = (TextView) a.findViewById(R.id.textLabel);
        assertEquals(a.getString(R.string.points_balance) + " " + before, balance.getText().toString());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.gridview);
        Env.waitFor(() -> list.getChildCount() > 0);
        row(list, 0).performClick();
        AlertDialog claim = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the claim dialog spends the points, and the benefit_yours toast marks the
        // server's answer.
        claim.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Env.waitFor(() -> a.getString(R.string.benefit_yours).equals(ShadowToast.getTextOfLatestToast()));
        // Free coffee costs 50, so the label drops by 50, and the server's initialBizCall reports
        // the same balance.
        assertEquals(a.getString(R.string.points_balance) + " " + (before - 50), balance.getText().toString());
        JSONObject server = new JSONObject(new apiClass(Env.ctx()).getServerData("user_api", "initialBizCall", "bizid=11"));
        assertEquals(before - 50, server.getInt("points_balance"));

        // Item 2 costs more than the balance left, so it is refused with the not_enough_points
        // toast.
        row(list, 2).performClick();
        assertEquals(a.getString(R.string.not_enough_points), ShadowToast.getTextOfLatestToast());
    }

    // a content page renders each element type; the phone calls (after asking leave), the link, map and video
    // open, the audio plays and pauses, the PDF downloads and opens
    @Test
    public void contentElementsAndActions() throws Exception {
        String audio = "https://localhost:8443/bobile/audio/welcome.mp3";
        // Registered with the shadow player so that preparing this URL succeeds, with a 60 s
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        extendLayouts a = module("content-info", 0, "Info");
        ViewGroup page = (ViewGroup) a.findViewById(R.id.main_scroll);
        // Twelve elements in all, each tagged with its PTBizLevelData.
        Env.waitFor(() -> page.getChildCount() == 12);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < 12; i++) types.add(((PTBizLevelData) page.getChildAt(i).getTag()).getLd_type());
        assertEquals(Arrays.asList("Image", "Image_Free", "Paragraph", "large_text", "quote", "Slider", "Video", "Phone", "Web_Link",
                "PDF", "Map", "Audio"), types);
        assertEquals("We bake fresh bread every morning.", text(page.getChildAt(2), R.id.descriptionText));
        // The slider element pages two items.
        assertEquals(2, ((ViewPager) page.getChildAt(5).findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Menu", text(page.getChildAt(9), R.id.headerText));

        // The first tap on the phone only asks for the permission, with request code 3; after the
        // grant, the same tap places the call.
        page.getChildAt(7).findViewById(R.id.descriptionText).performClick();
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf((Application) Env.ctx()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.getChildAt(7).findViewById(R.id.descriptionText).performClick();
        assertEquals("tel:+12125550100", Env.started(a, Intent.ACTION_CALL).getDataString());
        page.getChildAt(8).findViewById(R.id.descriptionText).performClick();
        assertEquals("https://example.com", Env.started(a, Intent.ACTION_VIEW).getDataString());
        page.getChildAt(10).findViewById(R.id.descriptionText).performClick();
        // The map's address is URL-encoded into a geo query, so the comma and spaces of the street
        // and city become %2C and %20.
        assertEquals("geo:0,0?q=5th%20Avenue%2C%20New%20York", Env.started(a, Intent.ACTION_VIEW).getDataString());
        page.getChildAt(6).findViewById(R.id.thumbImg).performClick();
        assertTrue(Env.started(a, Intent.ACTION_VIEW).getDataString().contains("kitchen01"));

        View play = page.getChildAt(11).findViewById(R.id.buttonPlay), pause = page.getChildAt(11).findViewById(R.id.buttonStopPlay);
        // Play starts the activity's shared player and swaps in the pause button; pause reverses
        // both.
        play.performClick();
        Env.waitFor(() -> a.player.isPlaying());
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertFalse(a.player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        // Tapping the PDF downloads it to a file and opens that file as application/pdf; the
        // file's text shows the real content was saved.
        page.getChildAt(9).findViewById(R.id.descriptionText).performClick();
        Intent pdf = Env.started(a, Intent.ACTION_VIEW);
        assertEquals("application/pdf", pdf.getType());
        assertTrue(FileUtils.readFileToString(new File(pdf.getData().getPath()), "utf-8").contains("(Menu of the day)"));
    }

    // a push opens a product; choosing its variants updates the price (the one variant left chooses the
    // rest), the cart button adds the chosen variant only once it is whole, and the badge counts it
    @Test
    public void productVariantsAndCart() {
        // The push for product 20 of business 11 opens layout 1.
        extendLayouts a = product("11", "1", "20");
        assertEquals("T-shirt", ((TextView) a.findViewById(R.id.textAboutUsHeader)).getText().toString());
        TextView price = (TextView) a.findViewById(R.id.priceText);
        assertEquals("20.00 USD", price.getText().toString());
        View cart = a.findViewById(R.id.floatingButtonIcon);
        assertEquals(View.VISIBLE, a.findViewById(R.id.floatingButton).getVisibility());
        cart.performClick();
        // With no variant chosen, the cart refuses with menu_label_393.
        assertEquals(a.getString(R.string.menu_label_393), ShadowToast.getTextOfLatestToast());

        ViewGroup page = (ViewGroup) a.findViewById(R.id.main_scroll);
        ViewGroup colours = (ViewGroup) page.findViewById(R.id.colorContainer), sizes = (ViewGroup) page.findViewById(R.id.typeContainer);
        colours.getChildAt(1).findViewById(R.id.colorLayout).performClick(); // Blue: only Blue / L is left
        assertEquals("22.50 USD", price.getText().toString());
        // Choosing Blue sets the price to 22.50 and shows menu_label_392.
        assertEquals(a.getString(R.string.menu_label_392), ShadowToast.getTextOfLatestToast());
        ArrayList<View> medium = new ArrayList<>();
        sizes.findViewsWithText(medium, "M", View.FIND_VIEWS_WITH_TEXT);
        // Size M, which Blue does not come in, is dimmed to alpha 0.3.
        assertEquals(0.3f, medium.get(0).getAlpha(), 0);
        cart.performClick();
        Cursor row = new dbUtils(a).dbGetRows("select cart_md_row_id,cart_variation_id,cart_title,cart_price from tbl_cart where cart_biz_id=11 and cart_order_id=0");
        // The cart row holds row id 1120, variant 2, a title naming the choices, and the variant's
        // price.
        assertEquals("1120 2 T-shirt (Color: Blue, Size: L) 22.50", row.getString(0) + " " + row.getString(1) + " " + row.getString(2) + " " + row.getString(3));
        row.close();
        // Two seconds of looper time let the badge update and ActionPopUp start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", ((TextView) a.findViewById(R.id.num_txt)).getText().toString());
        assertEquals(ActionPopUp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Env.closeActivities();

        product("12", "2", "20").findViewById(R.id.floatingButtonIcon).performClick(); // a business that takes no payments
        // Business 12's refusal comes as a dialog whose message is menu_label_330.
        TextView refusal = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(Env.ctx().getString(R.string.menu_label_330), refusal.getText().toString());
        Env.closeActivities();

        // a cap with one variant: its size, not chosen yet, is asked for before the cart takes it
        extendLayouts cap = product("14", "4", "50");
        cap.findViewById(R.id.floatingButtonIcon).performClick();
        // Even a product with one variant asks for its size first.
        assertEquals(cap.getString(R.string.menu_label_393), ShadowToast.getTextOfLatestToast());
        ArrayList<View> small = new ArrayList<>();
        cap.findViewById(R.id.typeContainer).findViewsWithText(small, "S", View.FIND_VIEWS_WITH_TEXT);
        small.get(0).performClick();
        cap.findViewById(R.id.floatingButtonIcon).performClick();
        // The title carries only the size that was chosen.
        assertEquals("Cap (Size: S)", new dbUtils(cap).dbGetString("select cart_title from tbl_cart where cart_biz_id=14 and cart_order_id=0"));
    }

    // a page with two audio elements: each plays its own audio, and the player moves to the one tapped
    @Test
    public void eachAudioPlaysItsOwn() {
        String[] songs = {"https://localhost:8443/bobile/audio/morning.mp3", "https://localhost:8443/bobile/audio/evening.mp3"};
        // Both songs are registered so that each element's player can prepare.
        for (String song : songs) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        guest("14", "content-audio");
        extendLayouts a = open(extras("14"));
        ((ListView) a.findViewById(R.id.pack_menu_list)).performItemClick(null, 6, 6);
        // Menu index 6 of business 14 is a page with two audio elements.
        Env.waitFor(() -> shown(a, "Info") != null && ((ViewGroup) a.findViewById(R.id.main_scroll)).getChildCount() == 2);
        ViewGroup page = (ViewGroup) a.findViewById(R.id.main_scroll);
        // Tapping 0, 1, then 0 again checks that the player moves from one element to the other
        // and back, while the element not playing keeps its play button.
        for (int i : new int[]{0, 1, 0}) {
            page.getChildAt(i).findViewById(R.id.buttonPlay).performClick();
            Env.waitFor(() -> a.player.isPlaying());
            assertEquals(DataSource.toDataSource(songs[i]), shadowOf(a.player).getDataSource());
            assertEquals(View.VISIBLE, page.getChildAt(i).findViewById(R.id.buttonStopPlay).getVisibility());
            assertEquals(View.VISIBLE, page.getChildAt(1 - i).findViewById(R.id.buttonPlay).getVisibility());
        }
    }

    // a page (the shop's) left before its elements arrive takes them no more, and the start screen stays
    @Test
    public void pageLeftWhileLoading() {
        guest("11", "content-leave");
        extendLayouts a = open(extras("11"));
        ((ListView) a.findViewById(R.id.pack_menu_list)).performItemClick(null, 2, 2);
        // Pending transactions run so that the Info fragment can be found before back removes it.
        a.getSupportFragmentManager().executePendingTransactions();
        Fragment info = a.getSupportFragmentManager().findFragmentByTag("Info");
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        assertFalse(info.isAdded());
        // Waits until no thread runs code of a class nested in Info_Fragment, so any result that
        // work posts is already queued.
        Env.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(Info_Fragment.class.getName() + "$"))));
        // Idling delivers whatever the finished work posted; the Menu fragment must still be the
        // one shown.
        ShadowLooper.idleMainLooper();
        assertTrue(shown(a, "Menu") != null);
    }

    /** The layout activity that a push about the business's product <biz><product> (the T-shirt: 20) opens, through ShortCut. */
    private static extendLayouts product(String biz, String layout, String product) {
        // A push also needs a guest first; every product call uses the same device id.
        guest(biz, "content-product");
        Bundle push = new Bundle();
        // external_id joins business and product, so 11 and 20 give 1120, the row id the cart
        // stores.
        for (String[] kv : new String[][]{{"biz_id", biz}, {"push_id", biz + "01"}, {"push_type", "5"}, {"LayoutID", layout}, {"MenuType", "Modules"},
                {"mesage", "New T-shirt"}, {"external_id", biz + product}, {"mod_id", "9"}, {"level", "2"}, {"fragment_to_open", "Info"}})
            push.putString(kv[0], kv[1]);
        extendLayouts a = open(push);
        // The layout activity's class is named Layout plus the layout id, so layout 1 gives
        // Layout1.
        assertEquals("Layout" + layout, a.getClass().getSimpleName());
        // Also waits for the price view, since the product's elements arrive after Info resumes.
        Env.waitFor(() -> shown(a, "Info") != null && a.findViewById(R.id.priceText) != null);
        return a;
    }

    /**
     * The text of the view with this id inside one content element.
     */
    private static String text(View element, int id) {
        return ((TextView) element.findViewById(id)).getText().toString();
    }
}
