package com.meldeto;

import android.app.Activity;

import com.biz.dataManagement.PTCustomer;

import java.util.ArrayList;

/**
 * Customers of a list ("customers": a customer group's list), each with a tick that sets whether
 * the customer belongs to the group.
 */
public class CustomersAdapter extends TickAdapter<PTCustomer> {

    public CustomersAdapter(Activity pActivity, ArrayList<PTCustomer> pCustomersList, int pLayoutID, String listName, OnItemClickListener listener, OnItemLongClickListener longListener) {
        super(pActivity, pCustomersList, pLayoutID, listener::onItemClick, longListener::onItemLongClick);
    }

    @Override
    String name(PTCustomer item) {
        return item.getCust_first_name();
    }

    @Override
    boolean isConnected(PTCustomer item) {
        return item.isGroup_connected();
    }

    @Override
    void setConnected(PTCustomer item, boolean connected) {
        item.setGroup_connected(connected);
    }

    public interface OnItemClickListener {
        void onItemClick(PTCustomer item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTCustomer item);
    }
}
