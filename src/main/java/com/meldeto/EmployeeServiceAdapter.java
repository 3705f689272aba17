package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.biz.dataManagement.PTService;
import com.paptap.R;

import java.util.ArrayList;

/**
 * The business's services, each with a tick that sets whether the employee gives it. The row
 * layout holds txtName and isConnected.
 */
public class EmployeeServiceAdapter extends RecyclerView.Adapter<EmployeeServiceAdapter.MyHolder> {
    private final ArrayList<PTService> servicesList;
    private final Activity activity;
    private final int layoutID;
    private final OnItemClickListener listener;
    private final OnItemLongClickListener longListener;

    public EmployeeServiceAdapter(Activity pActivity, ArrayList<PTService> pServicesList, int pLayoutID, OnItemClickListener listener, OnItemLongClickListener longListener) {
        activity = pActivity;
        servicesList = pServicesList;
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
        final PTService item = servicesList.get(position);
        holder.txtName.setText(item.getBmt_name());
        holder.isConnected.setChecked(item.isConnected());
        holder.isConnected.setOnClickListener(v -> item.setConnected(((CheckBox) v).isChecked()));
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
        holder.itemView.setOnLongClickListener(v -> {
            longListener.onItemLongClick(item);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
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
        void onItemClick(PTService item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PTService item);
    }
}
