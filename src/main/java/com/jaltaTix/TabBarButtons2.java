package com.jaltaTix;

/**
 * The menu of layout 2: TabBarButtons1's buttons as a column in the side panel.
 */
public class TabBarButtons2 extends TabBarButtons1 {

    public void fillButtons2(int markedIcon) {
        fillButtons1(markedIcon);
    }
}
