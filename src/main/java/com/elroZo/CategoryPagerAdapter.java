/*
 * Supplies ViewPager pages, one for each category in the given list. Each page is inflated from
 * the layout id passed in and shows a bundled image named after the category id and the category
 * name. When the layout has a gradient view, the page also gets a dark bottom fade. Taps are
 * reported to the listener with the item and its position. The page view itself is the key object
 * returned to the pager, which is why isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package com.elroZo;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.CategoryObject;
import com.global.PaptapApplication;
import com.paptap.R;
import com.squareup.picasso.Picasso;

import devTools.appHelpers;

import java.util.ArrayList;

public class CategoryPagerAdapter extends PagerAdapter {
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    LayoutInflater inflater;
    private ArrayList<CategoryObject> itemsList;
    int layout;

    public interface OnItemClickListener {
        void onItemClick(CategoryObject item, int position);
    }

    private final OnItemClickListener listener;

    /**
     * The list is held by reference, so the owner must call notifyDataSetChanged after changing
     * it; listener must be non-null, since taps call it unchecked.
     */
    public CategoryPagerAdapter(ArrayList<CategoryObject> pCategories, int pLayout, OnItemClickListener listener) {
        itemsList = pCategories;
        layout = pLayout;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) PaptapApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(layout, container, false);
        ImageView itemImage = (ImageView) itemView.findViewById(R.id.categoryImage);
        TextView catName = (TextView) itemView.findViewById(R.id.catName);
        View gradientView = itemView.findViewById(R.id.gradiantMarketWrapper);
        String loadFile = String.format("file:///android_asset/graphics/category/%s.jpg", itemsList.get(position).getId());

        Picasso.with(PaptapApplication.getAppContext()).load(loadFile).into(itemImage);
        catName.setText(itemsList.get(position).getName());
        if (gradientView != null) {
            // Fades from fully transparent at the top to black with alpha 0xE6, about 90 percent,
            // at the bottom.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0xE6000000});
            gd.setCornerRadius(0f);
            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the page is built, and the item is read from the list
                // at tap time.
                listener.onItemClick(itemsList.get(position), position);
            }
        });
        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(itemView);

        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the inflated layout's root to be a RelativeLayout, or this throws
        // ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Delegates to PagerAdapter, so each page fills the full pager width.
        return super.getPageWidth(position);
    }
}
