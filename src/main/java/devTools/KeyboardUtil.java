package devTools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the content above the soft keyboard where the window's resize mode can't (full-screen or
 * translucent windows): while the keyboard is up, the content view gets a bottom padding of its
 * height. One listener per window, so disable() on a new instance undoes an earlier enable().
 */
public class KeyboardUtil {

    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> listeners = new WeakHashMap<>();

    private final View decorView;

    private final View contentView;

    public KeyboardUtil(Activity act, View contentView) {
        this.decorView = act.getWindow().getDecorView();
        this.contentView = contentView;
    }

    public void enable() {
        disable();
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int screenHeight = decorView.getResources().getDisplayMetrics().heightPixels;
            int keyboard = screenHeight - visible.bottom;
            // a smaller gap is the navigation bar, not the keyboard
            setBottomPadding(keyboard > screenHeight / 5 ? keyboard : 0);
        };
        listeners.put(decorView, listener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void disable() {
        ViewTreeObserver.OnGlobalLayoutListener listener = listeners.remove(decorView);
        if (listener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            setBottomPadding(0);
        }
    }

    private void setBottomPadding(int bottom) {
        if (contentView.getPaddingBottom() != bottom) {
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), bottom);
        }
    }
}
