/*
 * Binds each PTCouponObject of the given list to a row inflated from the caller's layout, putting
 * its header in couponHeader and its short description in couponDescription. Each bind gives the
 * row a click listener that hands the listener the coupon, the row's adapter position at click
 * time and an empty message. The adapter keeps the list reference it was handed, so getItemCount
 * follows the caller's changes to that list, which must still be followed by a notify call.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.paptap.R;

import java.util.ArrayList;

/** The business's coupons to choose from (StructureFragment's coupon selector): a tap hands the coupon on. */
public class AdminCouponsAdapter extends RecyclerView.Adapter<AdminCouponsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * This adapter always passes an empty message.
         */
        void onItemClick(PTCouponObject item, int position, String message);
    }

    private Activity activity;
    private ArrayList<PTCouponObject> coupons;
    private int layout;
    private OnItemClickListener listener;

    public AdminCouponsAdapter(Activity activity, ArrayList<PTCouponObject> coupons, int layout, OnItemClickListener listener) {
        this.activity = activity;
        this.coupons = coupons;
        this.layout = layout;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView header, description;

        ViewHolder(View v) {
            super(v);
            header = v.findViewById(R.id.couponHeader);
            description = v.findViewById(R.id.couponDescription);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached here; RecyclerView adds it to the parent itself.
        return new ViewHolder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PTCouponObject coupon = coupons.get(position);
        holder.header.setText(coupon.getHeader());
        holder.description.setText(coupon.getShortDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // reflects moves made since; RecyclerView gives NO_POSITION while the row's
                // removal is pending.
                listener.onItemClick(coupon, holder.getAdapterPosition(), "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
