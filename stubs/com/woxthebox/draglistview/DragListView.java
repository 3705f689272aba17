/*
 * Stands in for com.woxthebox.draglistview.DragListView (a drag-and-drop list library that no
 * registry serves): called members only. A RecyclerView whose ItemTouchHelper does the drag: an
 * item dragged by its handle moves in the adapter's list, the rows are bound again on the drop, and
 * the listener hears where the drag started and where it ended.
 */
package com.woxthebox.draglistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Drags through the support library's ItemTouchHelper rather than the library's own drag view: the
 * list moves the item at each step of the drag, swipes do nothing, only a handle starts a drag,
 * and every row is bound again at the drop before the listener hears the start and end positions.
 */
public class DragListView extends FrameLayout {
    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    public static abstract class DragListListenerAdapter implements DragListListener {
        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
        }
    }

    private final RecyclerView recyclerView;
    private DragListListener listener;
    private boolean canDragHorizontally;
    private int dragFrom;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setDragListListener(DragListListener listener) {
        this.listener = listener;
    }

    public <T> void setAdapter(final DragItemAdapter<T, ?> adapter, boolean hasFixedItemSize) {
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
        adapter.touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                int sideways = canDragHorizontally ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | sideways, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                int from = holder.getAdapterPosition(), to = target.getAdapterPosition();
                List<T> items = adapter.mItemList;
                items.add(to, items.remove(from));
                adapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    dragFrom = holder.getAdapterPosition();
                    if (listener != null) listener.onItemDragStarted(dragFrom);
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                int to = holder.getAdapterPosition();
                adapter.notifyDataSetChanged(); // the dropped rows are bound again at their new positions
                if (listener != null) listener.onItemDragEnded(dragFrom, to);
            }
        });
        adapter.touchHelper.attachToRecyclerView(recyclerView);
    }
}
