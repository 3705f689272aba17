/*
 * Builds a three-tab bar coloured from marketData and swaps the content frame to a fragment whose
 * class name is made from the selected tab's tag. Selecting the middle tab at startup loads the
 * Category fragment first.
 */
package com.elroZo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.paptap.R;

import devTools.appHelpers;

/**
 * The market app's main screen: the tabs Account, Category and Deals, in the market's colours.
 * Each tab is the fragment com.elroZo.<tab>_Fragment.
 */
public class MainMarket extends MarketActivityExtend {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it sets the layout holding marketTabs and reads the
        // marketData used for the colours below.
        super.onCreate(savedInstanceState);
        TabLayout tabs = (TabLayout) findViewById(R.id.marketTabs);
        // Color.parseColor throws IllegalArgumentException if the market's colour string is not a
        // colour it can parse.
        tabs.setBackgroundColor(Color.parseColor(marketData.getMainColor()));
        tabs.setSelectedTabIndicatorColor(Color.parseColor(marketData.getAccentColor()));
        tabs.addTab(tabs.newTab().setText(R.string.tab_account).setTag("Account"));
        tabs.addTab(tabs.newTab().setText(R.string.tab_category).setTag("Category"));
        tabs.addTab(tabs.newTab().setText(R.string.tab_deals).setTag("Deals"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag, not the translated text, picks the fragment, so labels do not affect
                // which class loads; "Deals" becomes com.elroZo.Deals_Fragment.
                replaceTabFragment((String) tab.getTag(), null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Runs after the listener is attached, so the selection reaches onTabSelected and loads
        // the Category fragment.
        tabs.getTabAt(1).select();
    }

    /** Shows the tab fragment com.elroZo.<tabName>_Fragment with the bundle as its arguments. */
    public void replaceTabFragment(String tabName, Bundle bundle) {
        try {
            // Reflection builds the class from tabName, so a tag with no matching class throws and
            // falls to the catch below.
            Fragment fragment = (Fragment) Class.forName(String.format("com.elroZo.%s_Fragment", tabName)).newInstance();
            fragment.setArguments(bundle);
            hideLoading();
            showNoInternet(false);
            // commitAllowingStateLoss lets the swap go through even after the activity's state has
            // been saved, at the cost of that change possibly being lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.marketFrame, fragment, tabName).commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure to create or show the fragment shows the install dialog instead of
            // crashing the screen.
            appHelpers.installDialog(this, false);
        }
    }
}
