/*
 * Shows each PTEmployee's name in a layoutID row; a row tap reports the employee with its current
 * adapter position. The delete button stores the employee in lastItem, shows the host's progress
 * and asks calendarManager to delete it; the reply comes back through sendResponse, which closes
 * the progress and either drops the employee from the list or reports the failure. The activity
 * must be a MyApp, since both the progress calls cast to it.
 */
package com.meldeto;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTEmployee;
import com.lormeDex.MyApp;
import com.models.calendarManager;
import com.paptap.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's employees. Tapping a row reports it with its position; its delete button deletes the
 * employee on the server, then reports position -1, or -2 with the name of the error's string.
 */
public class AdminEmployeeAdapter extends RecyclerView.Adapter<AdminEmployeeAdapter.MyHolder> implements calendarManager.OnResponse {
    private final ArrayList<PTEmployee> employeesList;
    private final Activity activity;
    private final int layoutID;
    private final OnItemClickListener listener;
    // The employee whose deletion awaits its reply.
    private PTEmployee lastItem;

    public AdminEmployeeAdapter(Activity pActivity, ArrayList<PTEmployee> pEmployeesList, int pLayoutID, OnItemClickListener listener) {
        activity = pActivity;
        employeesList = pEmployeesList;
        layoutID = pLayoutID;
        this.listener = listener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(activity).inflate(layoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        final PTEmployee item = employeesList.get(position);
        holder.txtName.setText(item.getName());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item, holder.getAdapterPosition(), ""));
        holder.btnDelete.setOnClickListener(v -> {
            // Stored before the request so sendResponse knows which employee the reply is about.
            lastItem = item;
            ((MyApp) activity).showPB("");
            new calendarManager(activity, this).deleteEmployee(item.getEmployeeId());
        });
    }

    @Override
    public int getItemCount() {
        return employeesList.size();
    }

    @Override
    public void sendResponse(int tag, Object response) {
        ((MyApp) activity).closePB();
        try {
            // Tag 0 is taken as a failed call: parsing "{}" gives no code, so the else branch
            // reports -2 with the "comunication_error" fallback.
            JSONObject reply = new JSONObject(tag == 0 ? "{}" : response.toString());
            if (reply.optString("code").equals("1")) {
                // Removes by equals from the list shared with the caller, then redraws every row,
                // because the removed row's position is not kept.
                employeesList.remove(lastItem);
                notifyDataSetChanged();
                listener.onItemClick(lastItem, -1, "");
            } else {
                // The server's message is passed when present; otherwise the fallback string
                // resource name stands in.
                listener.onItemClick(lastItem, -2, reply.optString("message", "comunication_error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        View btnDelete;

        MyHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PTEmployee item, int code, String message);
    }
}
