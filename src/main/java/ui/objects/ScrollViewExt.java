/*
 * Extends ScrollView so that one optional listener hears every scroll change, with the new and old
 * offsets, after the base class has handled it.
 */
package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.global.ScrollViewListener;

/**
 * A ScrollView that tells its listener each time it scrolls.
 */
public class ScrollViewExt extends ScrollView {

    /**
     * Stays null until setScrollViewListener is called, and while it is null scrolls go
     * unreported.
     */
    private ScrollViewListener scrollViewListener = null;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
