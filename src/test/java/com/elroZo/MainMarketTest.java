/*
 * Robolectric tests of the market screen, launched with the market_data extra the splash would
 * pass and run against the backend set up by Env.backend. Three of the tests build that data from
 * the live getMarketData response. The tests drive the tab layout, the category pager, the paged
 * deals list, the account header buttons and the host activity MarketSimple, checking views,
 * dialogs and started intents. A test device id is written to the secure settings and to userData
 * before each launch, and the started activities are closed after each test.
 */
package com.elroZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.biz.dataManagement.MarketDealObject;
import com.biz.dataManagement.MarketObject;
import com.models.customerManager;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testutil.Env;
import user.userData;

/** MainMarket started as SplashScreen starts it, its tabs, and MarketSimple. */
@RunWith(RobolectricTestRunner.class)
public class MainMarketTest {
    /**
     * Closes the activities Env started so that none carry over into the next test.
     */
    @After
    public void closeActivities() {
        Env.closeActivities();
    }

    /**
     * The activity under test: set by start and read by view and tab.
     */
    private MainMarket market;

    @Before
    public void setUp() throws Exception {
        Env.backend();
        // the device SplashScreen's userData.fillUserData reads
        Settings.Secure.putString(Env.ctx().getContentResolver(), Settings.Secure.ANDROID_ID, "market-device");
        // Set directly as well as in the settings, so code reading userData.deviceID sees the same
        // id as code reading ANDROID_ID.
        userData.deviceID = "market-device";
    }

    /** SplashScreen.fillMarket's market data, then its route to MainMarket. */
    private MainMarket start(Serializable marketData) {
        // Mirrors the splash hand-off, with the data travelling as a Serializable under
        // market_data and the intent carrying ACTION_MAIN.
        Bundle b = new Bundle();
        b.putSerializable("market_data", marketData);
        return market = Env.start(MainMarket.class, new Intent(Env.ctx(), MainMarket.class).putExtras(b).setAction(Intent.ACTION_MAIN));
    }

    private MainMarket startOnline() throws Exception {
        // Fetches the market data from the backend as the app does and parses it with
        // marketManager; a JSON parse error throws out of the test.
        return start(marketManager.getMarketFromJson(new JSONObject(new apiClass(Env.ctx()).getServerData("app_market", "getMarketData"))));
    }

    private <T extends View> T view(int id) {
        // Waits until the view exists, since a tab's fragment may add it after the launch or tab
        // change returns.
        Env.waitFor(() -> market.findViewById(id) != null);
        return market.findViewById(id);
    }

    /**
     * Selects by index: 0 is Account and 2 is Deals, per the titles checked in
     * tabsAndCategoryPager.
     */
    private void tab(int index) {
        ((TabLayout) market.findViewById(R.id.marketTabs)).getTabAt(index).select();
    }

    @Test
    public void tabsAndCategoryPager() throws Exception {
        startOnline();
        TabLayout tabs = view(R.id.marketTabs);
        // Three tabs and three pager pages, with the loading view gone once the data has arrived.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Account", tabs.getTabAt(0).getText());
        assertEquals("Deals", tabs.getTabAt(2).getText());
        ViewPager pager = view(R.id.pager);
        Env.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, market.findViewById(R.id.loadingView).getVisibility());
        View page = pager.getChildAt(0);
        assertEquals("Food", ((TextView) page.findViewById(R.id.catName)).getText().toString());
        // SubCategory is named only by string: replaceTabFragment's fallback
        page.performClick();
        // The category click is expected to show a dialog rather than start a screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dealsPagesAndOpeningADeal() throws Exception {
        startOnline();
        tab(2);
        RecyclerView first = view(R.id.dealsList);
        Env.waitFor(() -> first.getAdapter() != null);
        Deals_Fragment deals = (Deals_Fragment) market.getSupportFragmentManager().findFragmentByTag("Deals");
        // The first page holds five deals; the fragment is found by its tag, Deals.
        assertEquals(5, deals.dealsArray.size());
        String firstCoupon = deals.dealsArray.get(0).getDealId();
        // the tab's view made again (as on a return to it) pages on from the deals it holds
        market.getSupportFragmentManager().beginTransaction().detach(deals).commitNow();
        market.getSupportFragmentManager().beginTransaction().attach(deals).commitNow();
        // Looked up again because the reattach built a new RecyclerView.
        RecyclerView list = view(R.id.dealsList);
        // Robolectric does no real layout here, so the list is sized by hand to 320 by 400 before
        // the scroll can reach its end and load the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        list.scrollBy(0, 5000);
        // The second page is in once ten deals are held and the adapter has stopped loading; deal
        // 5 differing from deal 0 shows the first page was not fetched again.
        Env.waitFor(() -> deals.dealsArray.size() == 10 && !deals.adapter.isLoading);
        assertNotEquals(firstCoupon, deals.dealsArray.get(5).getDealId());
        // The offsets, 3 coupons and 2 loyalty deals, add up to the five deals already held, so
        // this is the page the list should have appended.
        String page2 = new apiClass(Env.ctx()).getServerData("app_market", "getDeals", "startFromCoupon=3&startFromLoyalty=2");
        assertEquals(marketManager.getDealsArray(new JSONArray(page2)).get(0).getDealId(), deals.dealsArray.get(5).getDealId());
        // The tenth deal is a loyalty one, so both kinds arrive in one page.
        assertEquals("loyalty", deals.dealsArray.get(9).getDealType());

        MarketDealObject deal = deals.dealsArray.get(0);
        // The deal's business has no customer before the tap and has one after it, so opening a
        // deal registers the customer.
        assertFalse(customerManager.checkRegisteredCustomer(deal.getBiz_id()));
        list.scrollToPosition(0);
        // Laid out again after scrolling back so that a holder exists for position 0.
        list.layout(0, 0, 320, 400);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(customerManager.checkRegisteredCustomer(deal.getBiz_id()));
        Intent open = shadowOf(market).getNextStartedActivity();
        assertEquals("com.global.ShortCut", open.getComponent().getClassName());
        assertEquals(deal.getBiz_id(), open.getStringExtra("biz_id"));
        assertEquals("open_coupon", open.getStringExtra("action"));
        assertEquals(deal.getDealId(), open.getStringExtra("action_id"));
        // Module 26 and the Coupons_Info view go with a coupon deal opened from the list.
        assertEquals("26", open.getStringExtra("action_mod_id"));
        assertEquals("Coupons_Info", open.getStringExtra("action_deal_view"));
    }

    @Test
    public void accountHeaderButtonsAndRefresh() throws Exception {
        // An empty stored name makes the header show Guest.
        appHelpers.setSession("usr_name", "", Env.ctx());
        startOnline();
        tab(0);
        TextView name = view(R.id.textLabel);
        assertEquals("Guest", name.getText().toString());
        // The pencil button's fill is read from its GradientDrawable's colour state list.
        GradientDrawable pencil = (GradientDrawable) market.findViewById(R.id.pencilColor).getBackground();
        assertEquals(Color.parseColor("#FF4081"), pencil.getColor().getDefaultColor());
        int[] buttons = {R.id.pencilColor, R.id.btnSettings, R.id.btnNotifications, R.id.btnFavorites};
        String[] fragments = {"Profile_Fragment", "Settings_Fragment", "Notifications_Fragment", "Favorites_Fragment"};
        ShadowActivity.IntentForResult started = null;
        // Each header button starts MarketSimple for a result, naming its fragment by string and
        // passing the MarketObject along; started keeps the last one for the result below.
        for (int i = 0; i < buttons.length; i++) {
            market.findViewById(buttons[i]).performClick();
            started = shadowOf(market).getNextStartedActivityForResult();
            assertEquals(MarketSimple.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(fragments[i], started.intent.getStringExtra("fragment"));
            assertTrue(started.intent.getSerializableExtra("market_data") instanceof MarketObject);
        }
        // The name changes in the session before result code 11 arrives, so the header label must
        // be refreshed from the session on that result.
        appHelpers.setSession("usr_name", "Dana", Env.ctx());
        shadowOf(market).receiveResult(started.intent, 11, null);
        assertEquals("Dana", name.getText().toString());
    }

    @Test
    public void marketSimpleHostsTheNamedFragmentAndAnswers11() {
        // Shared extras for both launches; each copy adds its own fragment name.
        Intent i = new Intent(Env.ctx(), MarketSimple.class).putExtra("market_data", new MarketObject()).putExtra("label", "Mine");
        MarketSimple simple = Env.start(MarketSimple.class, new Intent(i).putExtra("fragment", "Account_Fragment"));
        assertTrue(simple.getSupportFragmentManager().findFragmentById(R.id.marketFrame) instanceof Account_Fragment);
        assertEquals("Mine", ((TextView) simple.findViewById(R.id.marketLabel)).getText().toString());
        // The host sets result 11 without any user action.
        assertEquals(11, shadowOf(simple).getResultCode());
        // a screen named only by string and absent: the install dialog, closing the host
        simple = Env.start(MarketSimple.class, new Intent(i).putExtra("fragment", "Profile_Fragment"));
        // Dismissing the dialog is what finishes the host, which still reports result 11.
        ShadowDialog.getLatestDialog().dismiss();
        Env.waitFor(simple::isFinishing);
        assertEquals(11, shadowOf(simple).getResultCode());
    }

    @Test
    public void offlineViews() {
        ConnectivityManager cm = (ConnectivityManager) Env.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app takes the device to be offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // SplashScreen hands an empty MarketObject when offline
        start(new MarketObject());
        // The no-internet view shows on the first screen, and the loader is hidden.
        assertEquals(View.VISIBLE, view(R.id.noInternet).getVisibility());
        assertEquals(View.GONE, market.findViewById(R.id.loadingView).getVisibility());
        tab(0);
        view(R.id.btnNotifications);
        // The account tab hides the no-internet view; tapping a header button shows it again
        // instead of starting an activity.
        assertEquals(View.GONE, market.findViewById(R.id.noInternet).getVisibility());
        market.findViewById(R.id.btnNotifications).performClick();
        assertNull(shadowOf(market).getNextStartedActivity());
        assertEquals(View.VISIBLE, market.findViewById(R.id.noInternet).getVisibility());
        tab(2);
        view(R.id.dealsList);
        // The deals tab shows the no-internet view as well.
        assertEquals(View.VISIBLE, market.findViewById(R.id.noInternet).getVisibility());
    }
}
