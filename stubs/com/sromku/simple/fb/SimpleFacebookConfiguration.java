/* Part of the stand-in for simple-facebook (see SimpleFacebook.java): the sign-in settings. */
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

public class SimpleFacebookConfiguration {
    String appId, namespace;
    Permission[] permissions;
    boolean allAtOnce;
    DefaultAudience audience;

    public static class Builder {
        private final SimpleFacebookConfiguration c = new SimpleFacebookConfiguration();

        public Builder setAppId(String appId) { c.appId = appId; return this; }
        public Builder setNamespace(String namespace) { c.namespace = namespace; return this; }
        public Builder setPermissions(Permission[] permissions) { c.permissions = permissions; return this; }
        public Builder setAskForAllPermissionsAtOnce(boolean allAtOnce) { c.allAtOnce = allAtOnce; return this; }
        public Builder setDefaultAudience(DefaultAudience audience) { c.audience = audience; return this; }
        public SimpleFacebookConfiguration build() { return c; }
    }
}
