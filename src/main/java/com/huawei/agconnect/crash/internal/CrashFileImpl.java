/*
 * Default file store for Java crash events. writeCrash writes an EventBody as JSON into a new,
 * randomly named file in a per-app directory under the app's files directory. loadCrashes lists
 * that directory, optionally oldest first. The writeCrashTo and loadCrashesFrom variants take the
 * directory as an argument, and the default methods pass them getCrashDir.
 */
package com.huawei.agconnect.crash.internal;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.EventBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import okio.BufferedSink;
import okio.Okio;

public class CrashFileImpl implements CrashFileStore {
    /**
     * Package-private, so outside code reaches the store through CrashFileStore.DEFAULT.
     */
    CrashFileImpl() {
    }

    @Override
    public File writeCrash(Context context, EventBody eventBody) {
        return writeCrashTo(context, eventBody, getCrashDir(context)); // 寻找存放位置
    }

    @Override
    public File writeCrashTo(Context context, EventBody eventBody, File f) {
        Logger.d("CrashFileImpl", "writeFile");
        // A null directory, as returned by getCrashDir when mkdir fails, means no file is written
        // and null is returned.
        if (f == null) {
            return null;
        }

        File destFile = new File(f, generateFileName()); // 存放体
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.sink(destFile));
            // Android's default charset is UTF-8, so the JSON is written as UTF-8.
            bufferedSink.writeString(eventBody.toJsonString(), Charset.defaultCharset());
        } catch (FileNotFoundException e) {
            Logger.e("CrashFileImpl", "FileNotFoundException");
        } catch (IOException ex) {
            Logger.e("CrashFileImpl", "IOException");
        } finally {
            try {
                // Closing the buffered sink flushes it; until it is closed the string may stay in
                // memory and never reach the file.
                if (bufferedSink != null) {
                    bufferedSink.close();
                }
            } catch (IOException e) {
                Logger.e("CrashFileImpl", "write crash to file failed");
            }
        }
        // The file is returned whether or not the write worked, since the catch blocks only log.
        return destFile;
    }

    private File getCrashDir(Context context) {// 获取存放目录
        String appId = AGConnectInstance.getInstance().getIdentifier();
        File f = new File(context.getFilesDir(), ".AGConnectCrash" + "_" + appId);// 存放目录
        // If a plain file already has this name, mkdir fails and null is returned.
        if (!f.exists() || !f.isDirectory()) {
            if (!f.mkdir()) {
                Logger.e("CrashFileImpl", "create dir failed");
                return null;
            }
        } // 不存在创建文件夹
        return f;
    }

    @Override
    public List<File> loadCrashes(Context context, boolean sortByModifiedTimeAsc) {
        return loadCrashesFrom(context, sortByModifiedTimeAsc, getCrashDir(context));
    }

    @Override
    public List<File> loadCrashesFrom(Context context, boolean sortByModifiedTimeAsc, File f) {
        if (f == null) {
            return new ArrayList<>(0);
        }
        File[] files = f.listFiles();
        if (sortByModifiedTimeAsc) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(final File f1, final File f2) {
                    final long at = f1.lastModified();
                    final long bt = f2.lastModified();
                    final long d = at - bt;
                    // Returns the sign of the long difference instead of casting it, so gaps
                    // larger than the int range still sort correctly. For example, 3,000,000,000
                    // ms cast to int would turn negative.
                    return d == 0 ? 0 : (d > 0 ? 1 : -1);
                }
            });
        }
        // If listFiles returns null, an empty immutable list comes back; a null directory gives an
        // empty ArrayList instead.
        return files == null ? Collections.<File>emptyList() : Arrays.asList(files);
    }

    private String generateFileName() {
        return UUID.randomUUID().toString();
    }
}
