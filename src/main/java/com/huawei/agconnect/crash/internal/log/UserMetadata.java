/*
 * Holds one process-wide set of crash-report user metadata: a user id and up to 64 custom
 * key-value pairs, each value trimmed and cut to 1024 characters. Each setter changes the
 * in-memory state, copies all of it into a UserMetadataManager, then rewrites that manager's JSON
 * to a file named per process inside a per-identifier folder under the app's files directory.
 * initialize must run before any setter, because it creates the map and manager and stores the
 * context used for paths. Until then, customMetadata and metadataManager are null.
 */
package com.huawei.agconnect.crash.internal.log;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.StatusInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

public class UserMetadata {
    private static final String TAG = "UserMetadata";

    private static final String FILE_NAME_PREFIX = "AGConnect-usermetadata_";

    private static UserMetadata instance = new UserMetadata();

    private static final int MAX_CUSTOM_EXCEPTION_KEYS = 64;

    private Map<String, String> customMetadata;

    private String userId;

    private Context context;

    private UserMetadataManager metadataManager;

    public static UserMetadata getInstance() {
        return instance;
    }

    private UserMetadata() {
    }

    /**
     * Starts each run empty and removes the file left by an earlier run in this process, so stale
     * metadata is not reported.
     */
    public void initialize(Context context) {
        metadataManager = new UserMetadataManager();
        this.context = context;
        customMetadata = new HashMap<>();
        userId = null;
        deleteFile();
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void setUserId(String identifier) {
        this.userId = trimValue(identifier);
        updateManager();
        writeToFile();
    }

    /**
     * Sets a custom key-value pair and writes the metadata to file.
     *
     * @param key Custom information key
     * @param value Custom information value
     */
    public synchronized void setCustomKey(String key, String value) {
        // A null key is rejected here because trimValue would otherwise turn it into an
        // empty-string key.
        if (key == null) {
            Logger.w(TAG, "Custom key can not be null.");
            return;
        }

        key = trimValue(key);
        // The cap blocks only new keys: with 64 keys stored, setting one of those 64 again still
        // replaces its value.
        if (customMetadata.size() >= MAX_CUSTOM_EXCEPTION_KEYS && !customMetadata.containsKey(key)) {
            Logger.w(TAG, "Exceeded maximum number of custom key " + "(" + MAX_CUSTOM_EXCEPTION_KEYS + ")");
            return;
        }

        // A null value is stored as an empty string.
        value = trimValue(value);
        customMetadata.put(key, value);
        updateManager();
        writeToFile();
    }

    /**
     * get custom status
     *
     * @return custom status
     */
    public synchronized List<StatusInfo> getStatusInfos() {
        List<StatusInfo> statusInfos = new ArrayList<>();
        for (Map.Entry<String, String> entry : customMetadata.entrySet()) {
            StatusInfo status = new StatusInfo();
            status.setKey(entry.getKey());
            status.setValue(entry.getValue());
            statusInfos.add(status);
        }
        return statusInfos;
    }

    /**
     * Null becomes "", and other input is trimmed and then cut to its first 1024 characters, so a
     * 1500-character value keeps 1024.
     */
    private String trimValue(String value) {
        if (value == null) {
            return "";
        }

        value = value.trim();
        if (value.length() > 1024) {
            return value.substring(0, 1024);
        }
        return value;
    }

    /**
     * Rebuilds the manager's full status list on each call, so the file always holds every key and
     * the current user id, not just the last change.
     */
    private synchronized void updateManager() {
        List<StatusInfo> statusInfos = getStatusInfos();
        metadataManager.setStatusInfos(statusInfos);
        metadataManager.setUserId(userId);
    }

    /**
     * The sink replaces the file's previous contents with the JSON in the platform default
     * charset. Write errors are only logged, so the in-memory state and the file can then differ.
     */
    private synchronized void writeToFile() {
        File directory = getMetadataDir(context);
        String fileName = getFileName(context);
        File file = new File(directory, fileName);
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeString(metadataManager.toJsonString(), Charset.defaultCharset());
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "FileNotFoundException");
        } catch (IOException e) {
            Logger.e(TAG, "IOException");
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    Logger.e(TAG, "write metadata to file failed");
                }
            }
        }
    }

    private synchronized void deleteFile() {
        File directory = getMetadataDir(context);
        String fileName = getFileName(context);

        File file = new File(directory, fileName);
        if (!file.exists()) {
            return;
        }

        boolean isDeleteSucc = file.delete();
        if (!isDeleteSucc) {
            Logger.e(TAG, "delete file failed");
        }
    }

    /**
     * The folder name ends with the AGConnect instance identifier, so each instance keeps its own
     * metadata. Returns null if the folder cannot be created.
     */
    public static File getMetadataDir(Context ctx) {
        String identifier = AGConnectInstance.getInstance().getIdentifier();
        File directory = new File(ctx.getFilesDir(), ".AGCCrashUserMetadata" + "_" + identifier);
        if (directory.exists() && directory.isDirectory()) {
            return directory;
        }

        boolean isCreatSucc = directory.mkdir();
        if (!isCreatSucc) {
            Logger.e(TAG, "create dir failed");
            return null;
        }

        return directory;
    }

    /**
     * Adds the process name resolved by ProcessNameResolver, so each process of the app writes its
     * own .temp file.
     */
    public static String getFileName(Context ctx) {
        return FILE_NAME_PREFIX + getProcessSuffix(ctx) + ".temp";
    }

    private static String getProcessSuffix(Context ctx) {
        return ProcessNameResolver.getProcessName(ctx);
    }
}
