/*
 * Binds a list of PTAppData records to grid cards that show an app's name, icon and install, push
 * and coupon counts, hiding count views by ownership or reseller status. The adapter keeps one
 * list that addAppData, update, clear and updateList change, each followed by the RecyclerView
 * notification that matches the change. onBindViewHolder hands the record at a position to
 * MyHolder.bindAppData, and a click on a card passes that card's record to the OnItemClickListener
 * given to the constructor.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.models.adminManager;
import com.paptap.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

class BizGridAdapter extends RecyclerView.Adapter<BizGridAdapter.MyHolder> {
    public myImageLoader imageLoader;
    public Typeface fontOpenSansBold;
    public Typeface fontOpenSans;
    private Context context;
    private ArrayList<PTAppData> appDataArray;
    private final OnItemClickListener listener;

    /**
     * context must be an Activity, because bindAppData casts it to one for the image loader.
     */
    BizGridAdapter(Context context, ArrayList<PTAppData> appsDataArray, OnItemClickListener listener) {
        this.appDataArray = appsDataArray;
        this.context = context;
        this.listener = listener;
        imageLoader = new myImageLoader(context);
    }

    public void addAppData(PTAppData appData) {
        appDataArray.add(appData);
        // The new record is always last. For example, after adding to a list of three, the size is
        // 4 and item 3 is reported as inserted.
        this.notifyItemInserted(appDataArray.size() - 1);
    }

    public void update(ArrayList<PTAppData> newApps) {
        // The adapter's list is cleared before copying, so newApps must not be that same list, or
        // addAll would copy from an emptied list.
        appDataArray.clear();
        appDataArray.addAll(newApps);
        this.notifyDataSetChanged();
    }

    public void clear() {
        appDataArray.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.biz_grid_adapter_cell, parent, false);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        PTAppData currentAppData = appDataArray.get(position);
        holder.bindAppData(currentAppData, listener);
    }

    @Override
    public int getItemCount() {
        return appDataArray.size();
    }

    public void updateList(ArrayList<PTAppData> data) {
        // The caller's list object becomes the adapter's list, so later calls to addAppData,
        // update or clear change the caller's list too.
        appDataArray = data;
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(PTAppData appData);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView name, txtInstalls, txtPushLeft, txtCouponsLeft, manageApp;
        private ImageView appImageView, ic_pencil;
        private View appCard;

        MyHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.appNameText);
            txtInstalls = (TextView) itemView.findViewById(R.id.txtInstalls);
            txtPushLeft = (TextView) itemView.findViewById(R.id.txtPushLeft);
            txtCouponsLeft = (TextView) itemView.findViewById(R.id.txtCouponsLeft);
            manageApp = (TextView) itemView.findViewById(R.id.manageApp);
            appImageView = (ImageView) itemView.findViewById(R.id.appImageView);
            ic_pencil = (ImageView) itemView.findViewById(R.id.ic_pencil);
            appCard = itemView;
        }

        void bindAppData(final PTAppData appData, final OnItemClickListener listener) {
            name.setText(appData.getName());
            txtInstalls.setText(appData.getInstalls());
            txtCouponsLeft.setText(appData.getCouponsLeft());
            txtPushLeft.setText(appData.getPushLeft());
            // The path "<paptapUrl>/icon/<iconImageName>" and the bare image name both go to
            // returnImageURL, which yields the URL actually loaded.
            final String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", BizGridAdapter.this.context), appData.getIconImageName()), appData.getIconImageName());
            // The URL is stored as the image view's tag before the load is started at 110 by 110.
            appImageView.setTag(iconURL);
            imageLoader.DisplayLiveImage(iconURL, (Activity) context, appImageView, 110, 110);

            // Install count and its icon depend only on ownership, whatever the reseller id.
            adminManager.hideByOwner(txtInstalls, appData.isOwner());
            adminManager.hideByOwner(itemView.findViewById(R.id.imgInstalls), appData.isOwner());


            // Any nonzero reseller id hides the push and coupon counts and their icons outright;
            // only with id 0 does ownership decide.
            if (appData.getReseller_id() != 0) {
                txtPushLeft.setVisibility(View.GONE);
                itemView.findViewById(R.id.imgPushLeft).setVisibility(View.GONE);
                txtCouponsLeft.setVisibility(View.GONE);
                itemView.findViewById(R.id.imgCouponLeft).setVisibility(View.GONE);
            } else {
                adminManager.hideByOwner(txtPushLeft, appData.isOwner());
                adminManager.hideByOwner(itemView.findViewById(R.id.imgPushLeft), appData.isOwner());
                adminManager.hideByOwner(txtCouponsLeft, appData.isOwner());
                adminManager.hideByOwner(itemView.findViewById(R.id.imgCouponLeft), appData.isOwner());
            }


            // The listener is set again on every bind, so a recycled card reports the record it
            // currently shows.
            appCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(appData);
                }
            });
            appHelpers.changePngColor(ic_pencil, ContextCompat.getColor(context, R.color.adminBlueDark));
        }
    }
}
