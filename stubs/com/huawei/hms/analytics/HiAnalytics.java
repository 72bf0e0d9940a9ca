// Plain stand-in for the analytics SDK, which is not rebuilt here: it records nothing. See README.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    private static final HiAnalytics INSTANCE = new HiAnalytics();

    public static HiAnalytics getInstance(Context context, String routeName) {
        return INSTANCE;
    }
}
