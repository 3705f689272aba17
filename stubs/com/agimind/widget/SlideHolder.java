/*
 * Stands in for com.agimind.widget.SlideHolder (a side-menu layout library that no registry
 * serves): called members only. Its first child is the menu, the second the content; opening (toggle)
 * shows the menu and slides the content aside by the menu's width, closing puts it back. Swiping is not
 * rebuilt, so setAllowInterceptTouch does nothing.
 */
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {
    private boolean opened;
    private float speed = 1;

    public SlideHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(View.GONE);
    }

    public void setAllowInterceptTouch(boolean allow) {
    }

    /** Pixels per millisecond of the slide. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle() {
        slide(!opened);
    }

    public void close() {
        slide(false);
    }

    private void slide(boolean open) {
        if (open == opened) return;
        opened = open;
        View menu = getChildAt(0);
        menu.setVisibility(open ? View.VISIBLE : View.GONE);
        float x = open ? menu.getLayoutParams().width : 0;
        getChildAt(1).animate().translationX(x).setDuration((long) (Math.abs(x - getChildAt(1).getTranslationX()) / speed)).start();
    }
}
