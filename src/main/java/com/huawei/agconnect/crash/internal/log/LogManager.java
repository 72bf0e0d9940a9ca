/*
 * Owns the user log file for this process: init creates a CrashLogFile under a per-instance
 * directory, named after the process, with a size limit of 64 * 1024. write and readLogs pass
 * through to it. Both are synchronized, so calls on the file do not overlap.
 */
package com.huawei.agconnect.crash.internal.log;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.LogInfo;

import java.io.File;
import java.util.List;

public class LogManager {
    private static LogManager instance = new LogManager();

    private CrashLogFile logFile;
    private Context context;

    public static LogManager getInstance() {
        return instance;
    }

    private LogManager() {
    }

    public void init(Context context) {
        this.context = context;
        logFile = new CrashLogFile();
        File logFileDir = getLogDir(context);
        logFile.configure(new File(logFileDir, getLogFileName(context)), 64 * 1024);
    }

    /**
     * Maps caller levels onto 2 to 5: 3 or lower gives 2, 4 gives 3, 5 gives 4, and 6 or higher
     * gives 5.
     */
    private int toLogLevel(int level) {
        if (level <= 3) {
            return 2;
        } else if (level == 4) {
            return 3;
        } else if (level == 5) {
            return 4;
        } else {
            return 5;
        }
    }

    public synchronized void write(int level, long timestamp, String msg) {
        logFile.write(toLogLevel(level), timestamp, msg);
    }

    public synchronized List<LogInfo> readLogs() {
        return logFile.readLogs();
    }

    public static File getLogDir(Context context) {
        String identifier = AGConnectInstance.getInstance().getIdentifier();
        String crashRootStr = ".AGCCrashLog_" + identifier;
        File crashRootFile = new File(context.getFilesDir(), crashRootStr);
        if (crashRootFile.exists() && crashRootFile.isDirectory()) {
            return crashRootFile;
        }
        // Returns null if the directory is missing and cannot be created.
        boolean isCreated = crashRootFile.mkdir();
        if(!isCreated){
            Logger.e("CrashLogManager", "create dir failed");
            return null;
        }
        return crashRootFile;
    }

    public static String getLogFileName(Context context) {
        // Including the process name gives each process of the app its own log file.
        return "AGConnect-userlog_" + getProcessName(context) + ".temp";
    }

    private static String getProcessName(Context context) {
        return ProcessNameResolver.getProcessName(context);
    }
}
