/*
 * Lets a vertical LinearLayout reorder its registered children by drag and drop.
 * addDragViewLongClick inserts a child, records it as draggable and arms a long click on its
 * handle. startDragging then begins a platform drag and tints the picked child. For each location
 * event, onDragEvent swaps that child with a neighbour and scrolls the attached ScrollView near
 * its edges; the drag-ended event restores the child's look. The field dragged, set only for the
 * length of one drag, is what onDragEvent keys on.
 */
package ui.objects;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

/**
 * A vertical list whose items are reordered by dragging: a long click on an item's handle picks
 * it up, and it moves past each draggable neighbour whose middle the finger crosses. The
 * container scroll view scrolls near its edges. While dragging, the floating copy is drawn on
 * backgroundColor and the item's slot is marked in asetColor.
 */
public class dragLayoutView extends LinearLayout {

    /**
     * Parsed through color() each time a shadow is drawn; a string that Color.parseColor rejects
     * gives transparent.
     */
    public String backgroundColor = "";

    public String asetColor = "";

    /**
     * Only children in this set are passed over during a drag, so a non-draggable neighbour stops
     * the dragged child from moving past it.
     */
    private final Set<View> draggable = new HashSet<>();

    private ScrollView scrollView;

    /**
     * Non-null only between a drag that started and its ACTION_DRAG_ENDED; onDragEvent ignores
     * events while it is null.
     */
    private View dragged;

    private Drawable draggedBackground;

    public dragLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContainerScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void addDragViewLongClick(View child, View handle) {
        addDragViewLongClick(child, handle, getChildCount());
    }

    public void addDragViewLongClick(final View child, View handle, int position) {
        // The position is clamped, so any index past the end appends: asking for 9 with 4 children
        // inserts at 4.
        addView(child, Math.min(position, getChildCount()));
        draggable.add(child);
        (handle != null ? handle : child).setOnLongClickListener(v -> startDragging(child));
    }

    private boolean startDragging(final View child) {
        View.DragShadowBuilder shadow = new View.DragShadowBuilder(child) {
            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.drawColor(color(backgroundColor));
                super.onDrawShadow(canvas);
            }
        };
        dragged = child;
        // dragged is set first and cleared again if the system refuses the drag, so onDragEvent
        // never acts on a drag that did not begin.
        if (!child.startDrag(ClipData.newPlainText("", ""), shadow, child, 0)) {
            dragged = null;
            return false;
        }
        // The original background is kept so that ACTION_DRAG_ENDED can put it back after the
        // tint.
        draggedBackground = child.getBackground();
        child.setBackgroundColor(color(asetColor));
        child.setAlpha(0.4f);
        return true;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        if (dragged == null) return false;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_LOCATION:
                moveDragged(event.getY());
                if (scrollView != null) {
                    // Subtracting the scroll offset turns the layout y into a y within the visible
                    // window; edge is an eighth of the window height, so an 800 px window gives
                    // 100 px bands and 50 px scroll steps.
                    float y = event.getY() - scrollView.getScrollY(), edge = scrollView.getHeight() / 8f;
                    if (y < edge) scrollView.smoothScrollBy(0, -(int) edge / 2);
                    else if (y > scrollView.getHeight() - edge) scrollView.smoothScrollBy(0, (int) edge / 2);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                dragged.setBackground(draggedBackground);
                dragged.setAlpha(1f);
                dragged = null;
                break;
        }
        return true;
    }

    private void moveDragged(float y) {
        int i = indexOfChild(dragged);
        View before = getChildAt(i - 1), after = getChildAt(i + 1);
        // At most one swap per location event: crossing above the middle of the item before moves
        // that item into the dragged child's slot, so an item with top 200 and height 100 swaps
        // once y is below 250.
        if (before != null && draggable.contains(before) && y < before.getTop() + before.getHeight() / 2f) {
            removeView(before);
            addView(before, i);
        } else if (after != null && draggable.contains(after) && y > after.getTop() + after.getHeight() / 2f) {
            removeView(after);
            addView(after, i);
        }
    }

    /**
     * Falls back to transparent when parsing throws for any reason, including a null string.
     */
    private static int color(String hex) {
        try {
            return Color.parseColor(hex);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }
}
