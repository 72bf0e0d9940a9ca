/*
 * Singleton facade for crash reporting, reached through getInstance. The constructor looks up the
 * ICrash service once from AGConnectInstance, and the test crash and the collection switch go
 * through that service. User id, custom keys, log lines and handled exceptions go to the
 * LogDispatcher singleton. Every typed setCustomKey overload turns its value into a string and
 * calls the String overload, so custom values are only ever passed on as text.
 */
package com.huawei.agconnect.crash;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.crash.internal.log.LogDispatcher;

/**
 * Public entry point. Collection on/off and the test crash go through the ICrash service. User id,
 * custom keys, logs and recorded exceptions go straight to LogDispatcher.
 */
public class AGConnectCrash {
    /**
     * Created eagerly when the class loads, so the ICrash lookup in the constructor runs the first
     * time any member of the class is touched.
     */
    private static final AGConnectCrash INSTANCE = new AGConnectCrash();

    private ICrash crash;

    private AGConnectCrash() {
        this.crash = AGConnectInstance.getInstance().getService(ICrash.class);
    }

    public static AGConnectCrash getInstance() {
        return INSTANCE;
    }

    /**
     * CrashServiceImpl, the registered ICrash, throws a NullPointerException here, so this call
     * does not return normally.
     */
    public void testIt(Context context) {
        this.crash.createException(context);
    }

    public void enableCrashCollection(boolean enable) {
        this.crash.enableCrashCollection(enable);
    }

    public void setUserId(String userId) {
        LogDispatcher.getInstance().recordUserId(userId);
    }

    public void setCustomKey(String key, String value) {
        LogDispatcher.getInstance().recordStatus(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        // All typed overloads go through this String version; for example 1.5f is recorded as
        // "1.5" and true as "true".
        setCustomKey(key, Boolean.toString(value));
    }

    public void setCustomKey(String key, double value) {
        setCustomKey(key, Double.toString(value));
    }

    public void setCustomKey(String key, float value) {
        setCustomKey(key, Float.toString(value));
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }

    public void setCustomKey(String key, long value) {
        setCustomKey(key, Long.toString(value));
    }

    public void log(int priority, String msg) {
        LogDispatcher.getInstance().recordLog(priority, msg);
    }

    public void log(String msg) {
        log(Log.INFO, msg);
    }

    public void recordException(Throwable throwable) {
        LogDispatcher.getInstance().recordException(throwable);
    }

}
