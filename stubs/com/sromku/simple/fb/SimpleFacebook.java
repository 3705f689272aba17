/*
 * Stand-in for simple-facebook over the Facebook sign-in service, which is not rebuilt here: it
 * keeps the configuration, and every login ends in the failure path (no account can sign in).
 */
package com.sromku.simple.fb;

import android.app.Activity;

public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration;
    private static final SimpleFacebook instance = new SimpleFacebook();

    /** What a sign-in reports: the account's id and e-mail, or why it failed. */
    public interface OnLoginListener {
        void onLogin(String facebookId, String email);
        void onFail(String reason);
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return instance;
    }

    public void login(OnLoginListener listener) {
        listener.onFail(configuration == null ? "not configured" : "sign-in service not available");
    }
}
