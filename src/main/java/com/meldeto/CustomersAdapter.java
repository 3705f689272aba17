package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.biz.dataManagement.PTCustomer;
import com.paptap.R;

import java.util.ArrayList;

/**
 * Customers of a list ("customers": a customer group's list), each with a tick that sets whether
 * the customer belongs to the group. The row layout holds txtName and isConnected.
 */
public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.MyHolder> {
    private final ArrayList<PTCustomer> customersList;
    private final Activity activity;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public CustomersAdapter(Activity pActivity, ArrayList<PTCustomer> pCustomersList, int pLayoutID, String listName, OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        customersList = pCustomersList;
        layoutID = pLayoutID;
        this.listener = listener;
        this.longListener = longListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(activity).inflate(layoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final PTCustomer item = customersList.get(position);
        holder.txtName.setText(item.getCust_first_name());
        holder.isConnected.setChecked(item.isGroup_connected());
        holder.isConnected.setOnClickListener(v -> item.setGroup_connected(((CheckBox) v).isChecked()));
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        holder.itemView.setOnLongClickListener(v -> {
            longListener.onItemLongClick(item);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return customersList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        CheckBox isConnected;

        MyHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            isConnected = itemView.findViewById(R.id.isConnected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PTCustomer item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTCustomer item);
    }
}
