package com.global;

/**
 * A fragment that reacts when its activity's back button is pressed.
 */
public interface OnBackPressedListener {
    void doBack();
}
