package com.global;

import android.content.res.Resources;

/**
 * The resources of a screen, as one object of its own over the activity's resources (same
 * assets, metrics and configuration).
 */
public class Res extends Resources {

    public Res(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
