package com.meldeto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PointsShopObject;
import com.paptap.R;

import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Random;

/**
 * Adapter for points-shop products. The row layout is supplied by the caller and must contain
 * every id that MyHolder looks up.
 */
public class  PointsShopAdapter  extends RecyclerView.Adapter<PointsShopAdapter.MyHolder>{

    private ArrayList<PointsShopObject> productList = new ArrayList<>();
    private Activity activity;
    public boolean isScrolling, activitySwitchFlag = false;
    private int innerViewID = 0;
    public myImageLoader imageLoader;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;
    Random r;
    public Typeface paptapFont;

    public  PointsShopAdapter(Activity pActivity, ArrayList<PointsShopObject> pProductList, int pInnerView,  OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        productList = pProductList;
        innerViewID = pInnerView;
        imageLoader = new myImageLoader(activity);
        this.listener = listener;
        this.longListener = longListener;
        r = new Random();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Every row uses the caller's layout; there is only one view type.
        View convertView = inflater.inflate(innerViewID, parent, false);

        return  new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PointsShopObject currentItem = productList.get(position);
        holder.bindList(currentItem, listener, longListener);
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView dealTitle;
        TextView buyNow;
        TextView points, pointsLabel;
        ImageView dealImage;
        public CardView card_view;

        MyHolder(View itemView) {
            super(itemView);

            this.dealImage = (ImageView)itemView.findViewById(R.id.dealImage);
            this.dealTitle = (TextView)itemView.findViewById(R.id.dealTitle);
            this.buyNow = (TextView)itemView.findViewById(R.id.buyNow);
            this.points = (TextView)itemView.findViewById(R.id.points);
            this.pointsLabel = (TextView)itemView.findViewById(R.id.pointsLabel);
            this.card_view = (CardView)itemView.findViewById(R.id.card_view);
        }
        void bindList(final PointsShopObject item, final OnItemClickListener listener, final OnItemLongClickListener longListener) {


            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

            // An image failure is logged and swallowed so the title, points and listeners below
            // still bind.
            try {
                // Images are grouped under bizImages/<biz id>. A placeholder is shown until the
                // image loads.
                imageLoader.DisplayImage(item.getImg(), activity, dealImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 200, R.drawable.gallery_placeholder);
            } catch (Exception e) {
                // Log.e needs a non-null message, so exceptions that have none are skipped.
                if (e.getMessage() != null)
                    Log.e("error", e.getMessage());
            }
            buyNow.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            // The buy button and the whole card report the same onItemClick for this product.
            buyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            dealTitle.setText(item.getText());
            dealTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            points.setText( String.valueOf(item.getPoints()));
            points.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            pointsLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            card_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longListener.onItemLongClick(item);

                    // Returning false leaves the long press unconsumed, so releasing may also fire
                    // the card's click listener.
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PointsShopObject item);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(PointsShopObject item);
    }

}
