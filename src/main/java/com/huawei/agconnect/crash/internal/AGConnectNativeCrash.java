/*
 * Helpers for native crashes. getCrashDir creates a per-app directory under the app's files
 * directory, and getFilePath returns a fresh random file path inside it. getLogFilePath and
 * getMetadataFilePath give the locations of the files kept by LogManager and UserMetadata.
 * loadFile lists the crash directory, optionally oldest first. collectInfo builds an EventBody
 * holding only device and header info, which getEventBody then returns.
 */
package com.huawei.agconnect.crash.internal;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.DeviceInfo;
import com.huawei.agconnect.crash.internal.bean.Event;
import com.huawei.agconnect.crash.internal.bean.EventBody;
import com.huawei.agconnect.crash.internal.bean.HeaderInfo;
import com.huawei.agconnect.crash.internal.log.LogManager;
import com.huawei.agconnect.crash.internal.log.UserMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class AGConnectNativeCrash {
    private static final String TAG = "AGConnectNativeCrash";

    /**
     * The app identifier is appended to this name, and it differs from the ".AGConnectCrash"
     * prefix used by CrashFileImpl, so Java and native crash files go to separate directories.
     */
    private static final String DIR_NAME = ".AGConnectNativeCrash";

    /**
     * Stays null until collectInfo has run.
     */
    private EventBody body;
    private Context mContext;

    public AGConnectNativeCrash(Context context) {
        mContext = context;
    }

    public EventBody getEventBody() {
        return body;
    }

    private File getCrashDir(Context context) {
        String appId = AGConnectInstance.getInstance().getIdentifier();
        File f = new File(context.getFilesDir(), DIR_NAME + "_" + appId);
        // If a plain file already has this name, isDirectory is false and mkdir fails, so the
        // method returns null and callers get no directory.
        if (!f.exists() || !f.isDirectory()) {
            if (!f.mkdir()) {
                Logger.e(TAG, "create dir failed");
                return null;
            }
        }
        return f;
    }

    private String createRandomFileName() {
        return UUID.randomUUID().toString();
    }

    public String getFilePath(Context context) {
        File dir = getCrashDir(context);
        if (dir == null) {
            return null;
        }
        // The name is a bare random UUID with no extension, so two calls never reuse a path.
        String name = createRandomFileName();
        return dir.getPath() + File.separator + name;
    }

    public String getLogFilePath(Context context) {
        File file = new File(LogManager.getLogDir(context),LogManager.getLogFileName(context));
        if (file == null) {
            return null;
        }
        return file.getPath();
    }

    public String getMetadataFilePath(Context context) {
        File file = new File(UserMetadata.getMetadataDir(context),UserMetadata.getFileName(context));
        if (file == null) {
            return null;
        }
        return file.getPath();
    }

    public List<File> loadFile(Context context, boolean sortByModifiedTimeAsc) {
        File dir = getCrashDir(context);
        if (dir == null) {
            // When the directory cannot be created, the result is a new empty list.
            return new ArrayList<>(0);
        }
        File[] files = dir.listFiles();
        if (sortByModifiedTimeAsc) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(final File f1, final File f2) {
                    final long at = f1.lastModified();
                    final long bt = f2.lastModified();
                    final long d = at - bt;
                    // The sign of the long difference is returned instead of casting it to int,
                    // since differences past the int range would wrap around. For example,
                    // 3,000,000,000 ms cast to int becomes negative and would reverse the order.
                    return d == 0 ? 0 : (d > 0 ? 1 : -1);
                }
            });
        }
        return files == null ? Collections.<File>emptyList() : Arrays.asList(files);
    }

    /**
     * Sets only level and device info, with no time, summary, stacks, threads, user id, status or
     * logs, unlike the event built by AGConnectCrashHandler.collectEvent.
     */
    public void collectInfo() {
        DeviceInfo deviceInfo = new DeviceInfo.Builder(mContext).build();
        Event.Builder builder = new Event.Builder(mContext);
        builder.level(0);
        builder.device(deviceInfo);
        Event event = builder.build();
        HeaderInfo headerInfo = new HeaderInfo.Builder(mContext).build();

        body = new EventBody();
        body.setEvent(event);
        body.setHeader(headerInfo);
    }
}
