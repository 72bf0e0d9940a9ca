package com.huawei.agconnect.crash.internal.a;

import java.io.File;

/**
 * Root check for DeviceInfo.
 */
public class b {
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
        "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    /**
     * Whether the device is rooted: true when an su binary stands in one of the usual system folders.
     */
    public static boolean a() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
