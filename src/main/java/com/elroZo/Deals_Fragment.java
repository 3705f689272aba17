/*
 * Lists market deals with endless scrolling. The first page is requested with code 2, which also
 * shows the host's loading view; its response replaces dealsArray and builds the RecyclerView
 * adapter. When the adapter asks for more, a null placeholder row is appended and the next page is
 * requested with code 3. That request uses the counts of coupon and loyalty deals already held as
 * the server offsets. Its response removes the placeholder, appends the new deals and raises the
 * counts. Tapping a deal registers a guest customer for its business and opens that business
 * through a MarketBizObject aimed at the deal.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.MarketBizObject;
import com.biz.dataManagement.MarketDealObject;
import com.models.customerManager;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Deals_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete {

    /**
     * Null until the first response; while a load-more is in flight, its last element is a null
     * placeholder.
     */
    ArrayList<MarketDealObject> dealsArray;
    MarketDealsAdapter adapter;
    /**
     * Offsets for the next page, counted from the coupon and loyalty deals in dealsArray; deals of
     * any other type are not counted.
     */
    private int coupons, loyalty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.market_deals_frame, container, false);
        mainLayout = view;
        if (dealsArray == null) {
            // Offsets 0 and 0 fetch the first page; the third argument serves as both the request
            // code and the loading mode.
            loadData(0, 0, 2);
        } else {
            fillDeals();
        }
        return view;
    }

    private void loadData(int startCoupons, int startLoyalty, int responseMethod) {
        if (appHelpers.isOnline(getActivity())) {
            // Only the first load shows the full loading view; a load-more relies on the
            // placeholder row instead.
            if(responseMethod == 2) {
                ((MarketActivityExtend) getActivity()).showLoading();
            }
            apiClass api = new apiClass(responseMethod, this, getActivity());
            // With 5 coupons and 3 loyalty deals held, this asks for
            // action=getDeals&startFromCoupon=5&startFromLoyalty=3.
            String apiURL = String.format("%s/api/app_market.php?action=%s&startFromCoupon=%s&startFromLoyalty=%s", appHelpers.getSession("paptapUrl", getActivity()), "getDeals", startCoupons, startLoyalty);
            api.execute(new String[]{apiURL, null});
        } else {
            showNoInternet(false);
        }
    }


    private void fillDeals() {
        RecyclerView dealsList = (RecyclerView) mainLayout.findViewById(R.id.dealsList);
        // An empty first page hides the list and shows the no-result view instead.
        if (dealsArray.size() > 0) {
            // Counted afresh from the whole list, since a recreated view fills it again.
            coupons = 0;
            loyalty = 0;
            for (MarketDealObject deal : dealsArray) {
                switch (deal.getDealType()) {
                    case "coupon":
                        coupons++;
                        break;
                    case "loyalty":
                        loyalty++;
                        break;
                }
            }
            adapter = new MarketDealsAdapter(getActivity(), dealsArray, R.layout.market_deals_layout_card,
                    new MarketDealsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(MarketDealObject item, int position, String type) {
                            if (appHelpers.isOnline(getActivity())) {
                                // Registers a guest customer for the deal's business before the
                                // business object is built and opened.
                                customerManager.registerGuestCustomer(String.valueOf(item.getBiz_id()), "", true);
                                MarketBizObject mo = new MarketBizObject();
                                mo.setBiz_id(item.getBiz_id());
                                mo.setBiz_short_name(item.getBiz_short_name());
                                mo.setBiz_icon(item.getBiz_icon());
                                mo.setMs_view_type(item.getMs_view_type());
                                mo.setBiz_layout(item.getBiz_layout());
                                // A deal of type coupon becomes action open_coupon, with the deal
                                // id, title, module id and view passed alongside.
                                mo.setAction(String.format("open_%s", item.getDealType()));
                                mo.setAction_id(item.getDealId());
                                mo.setAction_title(item.getDealTitle());
                                mo.setAction_mod_id(item.getMod_id());
                                mo.setAction_deal_view(item.getDeal_view());
                                showAppLoading(mo);
                            } else {
                                showNoInternet(false);
                            }

                        }
                    },
                    new MarketDealsAdapter.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(MarketDealObject item) {
                        }
                    },dealsList, new MarketDealsAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            if (appHelpers.isOnline(getActivity())) {
                                // The placeholder goes last so fillListLoadMore can drop it by
                                // index when the page arrives.
                                dealsArray.add(null);
                                adapter.notifyItemInserted(dealsArray.size() - 1);
                                // The current counts become the offsets, so deals already shown
                                // are not requested again.
                                loadData(coupons, loyalty, 3);
                            } else {
                                showNoInternet(false);
                            }
                        }
                    });
            dealsList.setLayoutManager(new LinearLayoutManager(getContext()));
            dealsList.setAdapter(adapter);
        } else {
            mainLayout.findViewById(R.id.dealsList).setVisibility(View.GONE);
            mainLayout.findViewById(R.id.noSearchResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the last element to be the placeholder added by onLoadMore. With 10 deals plus the
     * placeholder, index 10 is removed and the size drops to 10, so notifyItemRemoved(10) names
     * the removed row.
     */
    private void fillListLoadMore(ArrayList<MarketDealObject> data) {
        //remove loading view
        dealsArray.remove(dealsArray.size() - 1);
        adapter.notifyItemRemoved(dealsArray.size());
        //add load data
        if (data != null) {
            for (MarketDealObject newDeal : data) {
                // Each new deal raises the matching offset; getDealType must be non-null, since a
                // switch on a null String throws NullPointerException.
                switch (newDeal.getDealType()) {
                    case "coupon":
                        coupons++;
                        break;
                    case "loyalty":
                        loyalty++;
                        break;
                }
                dealsArray.add(newDeal);
            }
            adapter.notifyDataSetChanged();
            // Clearing the flag lets the adapter ask for the next page again.
            adapter.isLoading = false;
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // Code 2 replaces the whole list and rebuilds the adapter.
        if (requestCode == 2) {
            JSONArray jsMain;
            try {
                jsMain = new JSONArray(json);
                dealsArray = marketManager.getDealsArray(jsMain);
                fillDeals();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.getJSON(requestCode, json);
        }
        if (requestCode == 3) {
            JSONArray jsMain;
            try {
                jsMain = new JSONArray(json);
                ArrayList<MarketDealObject> dealsArrayMore = marketManager.getDealsArray(jsMain);
                fillListLoadMore(dealsArrayMore);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure an empty page is passed, so the placeholder is still removed
                // and loading is cleared.
                fillListLoadMore(new ArrayList<MarketDealObject>());
            }
            super.getJSON(requestCode, json);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
