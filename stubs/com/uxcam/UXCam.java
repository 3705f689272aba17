/*
 * Stand-in for UXCam, the session analytics service, which is not rebuilt: it records nothing
 * and only lets the app's code run.
 */
package com.uxcam;

public class UXCam {

    public static void startWithKey(String appKey) {
    }
}
