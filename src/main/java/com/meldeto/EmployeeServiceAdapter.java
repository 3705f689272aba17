/*
 * Gives TickAdapter each PTService's bmt_name as the row text and its connected flag as the tick.
 * A tick writes straight into the service object, so whoever holds the list reads the choices from
 * it.
 */
package com.meldeto;

import android.app.Activity;

import com.biz.dataManagement.PTService;

import java.util.ArrayList;

/**
 * The business's services, each with a tick that sets whether the employee gives it.
 */
public class EmployeeServiceAdapter extends TickAdapter<PTService> {

    public EmployeeServiceAdapter(Activity pActivity, ArrayList<PTService> pServicesList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        // The method references are bound now, so a null listener throws here rather than at the
        // first tap.
        super(pActivity, pServicesList, pLayoutID, listener::onItemClick, longListener::onItemLongClick);
    }

    @Override
    String name(PTService item) {
        return item.getBmt_name();
    }

    @Override
    boolean isConnected(PTService item) {
        return item.isConnected();
    }

    @Override
    void setConnected(PTService item, boolean connected) {
        item.setConnected(connected);
    }

    public interface OnItemClickListener {
        void onItemClick(PTService item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTService item);
    }
}
