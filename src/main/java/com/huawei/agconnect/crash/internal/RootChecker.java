package com.huawei.agconnect.crash.internal;

import java.io.File;

/**
 * Root check for DeviceInfo.
 */
public class RootChecker {
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
        "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    /**
     * Whether the device is rooted: true when an su binary stands in one of the usual system folders.
     */
    public static boolean isRooted() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
