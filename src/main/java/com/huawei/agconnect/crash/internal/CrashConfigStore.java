/*
 * Saves and loads the crash-collection switch through SharedPrefUtil, using file "AGConnectCrash",
 * key "enableCrashCollection" and DefaultCrypto. It is a lazily created singleton. The
 * SharedPrefUtil instance is taken once, when this store is first built.
 */
package com.huawei.agconnect.crash.internal;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

public class CrashConfigStore {
    private static CrashConfigStore instance;
    private SharedPrefUtil sharedPrefUtil;

    private CrashConfigStore() {
        sharedPrefUtil = SharedPrefUtil.getInstance();
    }

    public static synchronized CrashConfigStore getInstance() {
        if (instance == null) {
            instance = new CrashConfigStore();
        }
        return instance;
    }

    public void saveConfig(CrashCollectionConfig config) {
        // A null config is ignored, both here and in loadConfig.
        if (config == null) {
            return;
        }
        sharedPrefUtil.put("AGConnectCrash", "enableCrashCollection", Boolean.class, config.enableCrashCollection,
            DefaultCrypto.class);
    }

    public void loadConfig(CrashCollectionConfig config) {
        if (config == null) {
            return;
        }
        // The field's current value is the fallback, so before anything is stored the field keeps
        // its default of true.
        boolean enabled = sharedPrefUtil.get("AGConnectCrash", "enableCrashCollection", Boolean.class, config.enableCrashCollection,
            DefaultCrypto.class);
        config.enableCrashCollection = enabled;
    }
}
