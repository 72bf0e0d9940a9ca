/*
 * ICrash implementation used by AGConnectCrash. createException throws on purpose so the crash
 * path runs, and first shows a toast if the current default handler is not AGConnectCrashHandler.
 * enableCrashCollection saves the switch through CrashCollectionConfig.
 */
package com.huawei.agconnect.crash.internal;

import android.content.Context;
import android.widget.Toast;

import com.huawei.agconnect.crash.ICrash;

public class CrashServiceImpl implements ICrash {
    @Override
    public void createException(Context context) {

        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Compared by class name, as in scheduleHandlerCapture; the toast warns that the test
        // crash may not reach the AGC handler first.
        if (!AGConnectCrashHandler.class.getName().equals(crashHandler.getClass().getName())) {
            Toast.makeText(context, "The default CrashHandler is not AGC", Toast.LENGTH_SHORT).show();
        }

        // Thrown out of the caller, so it travels up to the thread's uncaught-exception handler
        // like a real crash.
        throw new NullPointerException("");
    }

    @Override
    public void enableCrashCollection(boolean enable) {
        CrashCollectionConfig.getInstance().setEnabled(enable);
    }
}
