package com.global;

import ui.objects.ScrollViewExt;

/**
 * Told each time a ScrollViewExt scrolls.
 */
public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
