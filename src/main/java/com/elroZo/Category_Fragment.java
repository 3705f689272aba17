/*
 * Shows market categories as swipeable pages. On first creation it requests the category list from
 * the market API with request code 10. getJSON then parses the data array into categoryArray and
 * builds the pager. Because the list is kept in a field, a recreated view reuses it without a new
 * request. Tapping a page asks the MainMarket host to replace the current tab with SubCategory,
 * passing the chosen category.
 */
package com.elroZo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.CategoryObject;
import com.models.marketManager;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category_Fragment extends MarketFragmentExtend implements apiClass.OnJsonComplete, CategoryPagerAdapter.OnItemClickListener{
    /**
     * Null until a response parses; it outlives the view for as long as this fragment instance is
     * kept.
     */
    ArrayList<CategoryObject> categoryArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.market_category_frame, container, false);
        mainLayout = view;
        if (categoryArray == null) {
            loadData();
        } else {
            fillCategoryPager();
        }
        return view;
    }

    private void fillCategoryPager(){
        ViewPager viewPager = (ViewPager) mainLayout.findViewById(R.id.pager);
        viewPager.setPageMargin(0);
        CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(categoryArray, R.layout.market_category_layout, this);
        viewPager.setAdapter(categoryPagerAdapter);
        // With clipping off, the pager does not clip its pages to its own bounds.
        viewPager.setClipChildren(false);
    }

    private void loadData() {
        if (appHelpers.isOnline(getActivity())) {
            ((MarketActivityExtend) getActivity()).showLoading();
            apiClass api = new apiClass(10, this, getActivity());
            // Builds <paptapUrl>/api/app_market.php?action=getCategoryList from the base stored in
            // the session.
            String apiURL = String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("paptapUrl", getActivity()), "getCategoryList");
            api.execute(new String[]{apiURL, null});
        } else {
            showNoInternet(false);
        }
    }

    private void openSubCategory(CategoryObject categoryObj) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("subCategory_data", categoryObj);
        ((MainMarket) getActivity()).replaceTabFragment("SubCategory", bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void getJSON(int requestCode, String json) {
        if (requestCode == 10) {
            try {
                JSONObject jsMain = new JSONObject(json);
                // The response must be an object with a data array; on JSONException the trace is
                // printed, the pager is left unfilled and categoryArray keeps its old value.
                categoryArray = marketManager.getCategories(jsMain.getJSONArray("data"));
                fillCategoryPager();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called whether or not parsing succeeded.
            super.getJSON(requestCode, json);
        }
    }

    @Override
    public void onItemClick(CategoryObject item, int position) {
        openSubCategory(item);
    }
}
