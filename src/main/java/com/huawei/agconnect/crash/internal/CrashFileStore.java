/*
 * Contract for storing crash events as files and listing them again. DEFAULT is the shared
 * CrashFileImpl instance that AGConnectCrashHandler writes through.
 */
package com.huawei.agconnect.crash.internal;

import android.content.Context;

import com.huawei.agconnect.crash.internal.bean.EventBody;

import java.io.File;
import java.util.List;

public interface CrashFileStore {
    CrashFileStore DEFAULT = new CrashFileImpl(); // 默认实现

    File writeCrash(Context context, EventBody eventBody); // 写文件操作

    File writeCrashTo(Context context, EventBody eventBody, File f); // 参数：上下文、文件事件体、待写入目录

    /**
     * When sortByModifiedTimeAsc is true, the oldest file by modification time comes first.
     */
    List<File> loadCrashes(Context context, boolean sortByModifiedTimeAsc);

    List<File> loadCrashesFrom(Context context, boolean sortByModifiedTimeAsc, File f);
}
