package com.jaltaTix;

/**
 * The menu of layout 3: TabBarButtons1's buttons as a column in the side panel.
 */
public class TabBarButtons3 extends TabBarButtons1 {

    public void fillButtons3(int markedIcon) {
        fillButtons1(markedIcon);
    }
}
