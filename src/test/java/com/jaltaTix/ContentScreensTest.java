package com.jaltaTix;

import static com.jaltaTix.LayoutsTest.extras;
import static com.jaltaTix.LayoutsTest.guest;
import static com.jaltaTix.LayoutsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.models.wishListManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Env;

/** The business's content screens on business 11, opened as the app opens them: a module tap, a news item, a push. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    @After
    public void closeActivities() {
        Env.closeActivities();
    }

    /** The business app of a device, with the module at index module of the start screen's list open. */
    private static extendLayouts module(String device, int module, String tag) {
        guest("11", device);
        appHelpers.setSession("openWelcome", "0");
        extendLayouts a = open(extras("11"));
        ((ListView) a.findViewById(R.id.pack_menu_list)).performItemClick(null, module, module);
        Env.waitFor(() -> shown(a, tag) != null);
        return a;
    }

    private static Fragment shown(extendLayouts a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isResumed() ? f : null;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Env.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // C3: the first page of news, the next pages as the list scrolls to its end, the heart keeps an article in the wish list
    @Test
    public void newsPagesAndHeart() {
        extendLayouts a = module("content-news", 1, "News");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.listNews);
        Env.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Thank you", ((TextView) row(list, 0).findViewById(R.id.newsTitle)).getText().toString());
        for (int n : new int[]{10, 12}) {
            list.scrollBy(0, 100000);
            Env.waitFor(() -> list.getAdapter().getItemCount() == n);
        }
        list.scrollBy(0, 100000);
        Env.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("News") != null);
        assertEquals("We are open", ((TextView) row(list, 11).findViewById(R.id.newsTitle)).getText().toString());

        row(list, 0).findViewById(R.id.heartButton).performClick();
        assertTrue(wishListManager.isInWishList("11", 3, 1112));
        row(list, 0).findViewById(R.id.heartButton).performClick();
        assertFalse(wishListManager.isInWishList("11", 3, 1112));
    }

    // C5: the points shop's items; an unverified customer is asked to register, a verified one claims an
    // item (the balance drops here and on the server) and is refused one that costs more than the balance
    @Test
    public void pointsShopClaims() throws Exception {
        extendLayouts guestApp = module("content-shop", 3, "PointsShop");
        RecyclerView items = (RecyclerView) guestApp.findViewById(R.id.gridview);
        Env.waitFor(() -> items.getChildCount() > 0);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("Free coffee", ((TextView) row(items, 0).findViewById(R.id.dealTitle)).getText().toString());
        row(items, 0).findViewById(R.id.buyNow).performClick();
        assertEquals(guestApp.getString(R.string.required_signup), shadowMessage());
        Env.closeActivities();

        extendLayouts a = module("dev-anna", 3, "PointsShop");
        new dbUtils(a).dbExecuteSQL("update tbl_Customers set cust_phone1='2125550101' where cust_id='dev-anna'"); // verified before
        int before = Integer.parseInt(appHelpers.getSession("points_balance"));
        TextView balance = (TextView) a.findViewById(R.id.textLabel);
        assertEquals(a.getString(R.string.points_balance) + " " + before, balance.getText().toString());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.gridview);
        Env.waitFor(() -> list.getChildCount() > 0);
        row(list, 0).performClick();
        AlertDialog claim = ShadowAlertDialog.getLatestAlertDialog();
        claim.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Env.waitFor(() -> a.getString(R.string.benefit_yours).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(a.getString(R.string.points_balance) + " " + (before - 50), balance.getText().toString());
        JSONObject server = new JSONObject(new apiClass(Env.ctx()).getServerData("user_api", "initialBizCall", "bizid=11"));
        assertEquals(before - 50, server.getInt("points_balance"));

        row(list, 2).performClick();
        assertEquals(a.getString(R.string.not_enough_points), ShadowToast.getTextOfLatestToast());
    }

    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
