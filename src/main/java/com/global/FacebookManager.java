package com.global;

import android.app.Activity;
import android.util.Log;

import com.sromku.simple.fb.SimpleFacebook;

/**
 * Facebook sign-in for the admin app. appObject holds what the last sign-in gave (the flow that
 * asked for it, the account's e-mail and id); the completion handler is told whether it worked.
 */
public class FacebookManager {
    public static FacebookManager appObject = new FacebookManager();
    private static OnResultListener completionHandler;
    private String source = "", facebookEmail = "", facebookId = "";

    public static void setCompletionHandler(OnResultListener handler) {
        completionHandler = handler;
    }

    public static void loginToFacebook(Activity activity) {
        appObject.cleanData();
        appObject.source = "login";
        SimpleFacebook.getInstance(activity).login(new SimpleFacebook.OnLoginListener() {
            @Override
            public void onLogin(String facebookId, String email) {
                appObject.facebookId = facebookId;
                appObject.facebookEmail = email;
                done(true);
            }

            @Override
            public void onFail(String reason) {
                Log.w("facebook", reason);
                done(false);
            }
        });
    }

    private static void done(boolean success) {
        if (completionHandler != null) completionHandler.handle(success);
    }

    public void cleanData() {
        source = facebookEmail = facebookId = "";
    }

    public String getSource() { return source; }
    public String getFacebookEmail() { return facebookEmail; }
    public String getFacebookId() { return facebookId; }
}
