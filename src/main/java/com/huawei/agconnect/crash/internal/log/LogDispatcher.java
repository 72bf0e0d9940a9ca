/*
 * Entry point for non-fatal crash data: init wires up the log, metadata and crash recorder
 * singletons with a Context, and each record method queues its work on one shared background
 * thread. Tasks run one at a time in submission order, so a log or user id recorded before an
 * exception is already stored when recordCrash reads them. The enabled check is made when a method
 * is called, not when its task runs; calls made while disabled are dropped.
 */
package com.huawei.agconnect.crash.internal.log;

import android.content.Context;

import com.huawei.agconnect.crash.internal.CrashCollectionConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogDispatcher {
    private static LogDispatcher instance = new LogDispatcher();
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static LogDispatcher getInstance() {
        return instance;
    }

    private LogDispatcher() {
    }

    /**
     * init runs on the caller's thread and must come before any record call, because the queued
     * tasks use the Contexts it stores.
     */
    public void init(Context context) {
        LogManager.getInstance().init(context);
        UserMetadata.getInstance().initialize(context);
        CrashEventRecorder.getInstance().init(context);
    }

    public void recordUserId(final String userId){
        if(CrashCollectionConfig.getInstance().isEnabled()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserMetadata.getInstance().setUserId(userId);
                }
            });
        }
    }

    public void recordStatus(final String key, final String value){
        if(CrashCollectionConfig.getInstance().isEnabled()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    UserMetadata.getInstance().setCustomKey(key, value);
                }
            });
        }
    }

    public void recordLog(final int level, final String message){
        if(CrashCollectionConfig.getInstance().isEnabled()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    long logTime = System.currentTimeMillis();
                    LogManager.getInstance().write(level, logTime, message);
                }
            });
        }
    }

    /**
     * A null throwable is ignored here, so this path never hands null to recordCrash.
     */
    public void recordException(final Throwable throwable){
        if(null != throwable && CrashCollectionConfig.getInstance().isEnabled()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    CrashEventRecorder.getInstance().recordCrash(throwable);
                }
            });
        }
    }
}
