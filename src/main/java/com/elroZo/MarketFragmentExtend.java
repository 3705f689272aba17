package com.elroZo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.biz.dataManagement.MarketBizObject;

/**
 * Base of the market's fragments: their view (mainLayout), the no-internet view, opening a
 * business, and the end of a server call (getJSON hides the loading view).
 */
public class MarketFragmentExtend extends Fragment {
    View mainLayout;

    /** Shows the no-internet view; hideContent also hides this fragment's view. */
    public void showNoInternet(boolean hideContent) {
        ((MarketActivityExtend) getActivity()).showNoInternet(true);
        if (hideContent) {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /** Opens the business the way the app opens one business (ShortCut), with the action its layout performs. */
    public void showAppLoading(MarketBizObject mo) {
        Bundle b = new Bundle();
        b.putString("biz_id", mo.getBiz_id());
        b.putString("action", mo.getAction());
        b.putString("action_id", mo.getAction_id());
        b.putString("action_mod_id", mo.getAction_mod_id());
        b.putString("action_deal_view", mo.getAction_deal_view());
        startActivity(new Intent().setClassName(getActivity(), "com.global.ShortCut").putExtras(b));
    }

    public void getJSON(int requestCode, String json) {
        if (getActivity() != null) {
            ((MarketActivityExtend) getActivity()).hideLoading();
        }
    }
}
