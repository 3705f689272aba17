/*
 * Stands in for com.woxthebox.draglistview.DragItemAdapter (the DragListView library, which no
 * registry serves): called members only. The adapter keeps the caller's item list; a row's grab
 * handle starts a drag in the DragListView's ItemTouchHelper (on touch, or on a long press when
 * dragOnLongPress), which moves the item in that list.
 */
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mItemList;
    ItemTouchHelper touchHelper;

    public DragItemAdapter() {
        setHasStableIds(true);
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public abstract long getUniqueItemId(int position);

    @Override
    public final long getItemId(int position) {
        return getUniqueItemId(position);
    }

    /** Hands the row the list's drag starter: subclasses call it first. */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.touchHelper = touchHelper;
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        ItemTouchHelper touchHelper;

        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            if (dragOnLongPress) {
                handle.setOnLongClickListener(v -> startDrag());
            } else {
                handle.setOnTouchListener((v, e) -> e.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag());
                itemView.setOnLongClickListener(this::onItemLongClicked);
            }
        }

        private boolean startDrag() {
            if (touchHelper != null) touchHelper.startDrag(this);
            return touchHelper != null;
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
