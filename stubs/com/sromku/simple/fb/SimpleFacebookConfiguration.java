/* Part of the stand-in for simple-facebook (see SimpleFacebook.java): the sign-in settings. */
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

public class SimpleFacebookConfiguration {

    /** Takes the settings; the sign-in they are for is not rebuilt, so none is kept. */
    public static class Builder {
        public Builder setAppId(String appId) { return this; }
        public Builder setNamespace(String namespace) { return this; }
        public Builder setPermissions(Permission[] permissions) { return this; }
        public Builder setAskForAllPermissionsAtOnce(boolean allAtOnce) { return this; }
        public Builder setDefaultAudience(DefaultAudience audience) { return this; }
        public SimpleFacebookConfiguration build() { return new SimpleFacebookConfiguration(); }
    }
}
