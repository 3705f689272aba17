package com.global;

/**
 * Told whether an operation succeeded.
 */
public interface OnResultListener {
    void handle(boolean success);
}
