/*
 * Each page is inflated from itemLayout and its picture loaded by Picasso into sliderImage. The
 * page view itself is the object ViewPager keys the page by, which isViewFromObject checks by
 * identity and destroyItem removes from the container. Because every page reports POSITION_NONE,
 * notifyChange makes ViewPager drop and rebuild every page.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import org.json.JSONArray;

/**
 * The pages of an image slider: one page of itemLayout per picture in itemsList, a full URL or the
 * name of a business image.
 */
public class ViewPagerAdapter extends PagerAdapter {
    public JSONArray itemsList;
    private final Activity activity;
    private final int itemLayout;

    public ViewPagerAdapter(Activity activity, JSONArray items, int itemLayout, String mode) {
        this.activity = activity;
        this.itemsList = items;
        this.itemLayout = itemLayout;
    }

    /** Rebuilds the pages after itemsList was replaced. */
    public void notifyChange() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemsList.length();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells ViewPager no page keeps its place, so all of them are rebuilt from a
        // replaced itemsList.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.getLayoutInflater().inflate(itemLayout, container, false);
        String name = itemsList.optString(position);
        // Both the bizImages URL built on the session's paptapUrl and the bare entry are passed;
        // returnImageURL decides which is loaded.
        String url = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("paptapUrl", activity), name), name);
        Picasso.with(activity).load(url).into((ImageView) page.findViewById(R.id.sliderImage));
        // A PagerAdapter must add the page itself; the inflate above left it unattached.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
