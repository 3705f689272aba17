/*
 * Stand-in for GCMRegistrar of Google's legacy GCM client (gcm.jar, not served): the push
 * registration service is not rebuilt here. register() hands the request on to nothing but the
 * log, so no registration id ever arrives and getRegistrationId() answers "".
 */
package com.google.android.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void register(Context context, String... senderIds) {
        Log.i("GCMRegistrar", "register " + TextUtils.join(",", senderIds));
    }
}
