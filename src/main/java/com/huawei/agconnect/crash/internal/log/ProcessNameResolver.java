/*
 * Finds the name of the current process by trying three sources in turn and taking the first
 * non-null answer. These are Application.getProcessName on Android P and later, then the hidden
 * ActivityThread.currentProcessName via reflection, then the ActivityManager list of running
 * processes matched by pid. It never returns null; if every source fails or anything throws, the
 * result is an empty string.
 */
package com.huawei.agconnect.crash.internal.log;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.huawei.agconnect.common.api.Logger;

import java.lang.reflect.Method;

public class ProcessNameResolver {

    public static String getProcessName(Context context) {
        String processName = "";
        try {
            processName = getProcessNameFromApplication();
            if (null == processName) {
                processName = getProcessNameFromActivityThread();
            }
            if (null == processName) {
                processName = getProcessNameFromActivityManager(context);
            }
            if (null == processName) {
                processName = "";
            }
        } catch (Exception e) {
            processName = "";
        }
        return processName;
    }

    /**
     * Below API 28 this returns null, so the caller falls through to reflection.
     */
    private static String getProcessNameFromApplication() {
        String processName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        return processName;
    }

    private static String getProcessNameFromActivityThread() {
        String currentProcessName = null;
        try {
            // The class is looked up without initializing it, and setAccessible is needed because
            // the method is not public API. Any reflection failure is logged at debug level and
            // yields null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method methodCurrentProcessName = activityThread.getDeclaredMethod("currentProcessName");
            methodCurrentProcessName.setAccessible(true);
            Object objCurrentProcessName = methodCurrentProcessName.invoke(null);
            if (objCurrentProcessName instanceof String) {
                currentProcessName = (String) objCurrentProcessName;
            }
        } catch (Exception e) {
            Logger.d("CurrentProcessName", "getCurrentProcessNameByActivityThread fail");
        }
        return currentProcessName;
    }

    private static String getProcessNameFromActivityManager(Context context) {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The loop stops at the first entry whose pid matches this process; with no match, the
            // name stays null.
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.d("CurrentProcessName", "getCurrentProcessNameByActivityManager fail");
        }
        return processName;
    }
}
