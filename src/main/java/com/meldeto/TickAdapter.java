/*
 * Subclasses say how an item is named, whether it is ticked and how its tick is stored; the base
 * inflates layoutID rows holding txtName and the isConnected checkbox and binds each item to one.
 * A tick writes into the item at once and tells no listener. A row tap or long tap passes the item
 * to the listener or the long listener the subclass adapted.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.paptap.R;

import java.util.ArrayList;

/**
 * Items of a list, each its name (txtName) with a tick (isConnected) that sets whether the item is
 * connected: a customer group's customers (CustomersAdapter), an employee's services
 * (EmployeeServiceAdapter).
 */
public abstract class TickAdapter<T> extends RecyclerView.Adapter<TickAdapter.MyHolder> {
    private final ArrayList<T> items;
    private final Activity activity;
    private final int layoutID;
    private final Listener<T> listener, longListener;

    /** A subclass's own listener of a click or a long click. */
    interface Listener<T> {
        void heard(T item);
    }

    TickAdapter(Activity activity, ArrayList<T> items, int layoutID, Listener<T> listener, Listener<T> longListener) {
        this.activity = activity;
        this.items = items;
        this.layoutID = layoutID;
        this.listener = listener;
        this.longListener = longListener;
    }

    abstract String name(T item);

    abstract boolean isConnected(T item);

    abstract void setConnected(T item, boolean connected);

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(activity).inflate(layoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final T item = items.get(position);
        holder.txtName.setText(name(item));
        // The tick is set before the click listener is replaced; setChecked never fires an
        // OnClickListener, so a recycled row does not write its old state into the new item.
        holder.isConnected.setChecked(isConnected(item));
        // The checkbox has already toggled when this runs, so isChecked is the new value.
        holder.isConnected.setOnClickListener(v -> setConnected(item, ((CheckBox) v).isChecked()));
        holder.itemView.setOnClickListener(v -> listener.heard(item));
        holder.itemView.setOnLongClickListener(v -> {
            longListener.heard(item);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MyHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        CheckBox isConnected;

        MyHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            isConnected = itemView.findViewById(R.id.isConnected);
        }
    }
}
