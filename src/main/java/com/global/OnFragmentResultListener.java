package com.global;

/**
 * A fragment that receives a result from its activity (e.g. code 83 when the verification form
 * closes).
 */
public interface OnFragmentResultListener {
    void resultFromActivity(int resultCode, Object data);
}
