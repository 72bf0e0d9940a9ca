/*
 * Singleton holding the crash-collection switch. setEnabled saves the field through
 * CrashConfigStore, and isEnabled reloads it from there on every call. The field is therefore a
 * copy of the stored value, and it is true while nothing has been stored.
 */
package com.huawei.agconnect.crash.internal;

import com.huawei.agconnect.datastore.annotation.SharedPreference;

public class CrashCollectionConfig {

    private static CrashCollectionConfig instance = new CrashCollectionConfig();
    @SharedPreference(fileName = "AGConnectCrash", key = "enableCrashCollection")
    boolean enableCrashCollection = true; // 默认收集开启

    private CrashCollectionConfig() {
    }

    public static CrashCollectionConfig getInstance() {
        return instance;
    }

    public void setEnabled(boolean enable) {
        // Saved straight away, so the new value survives a restart.
        enableCrashCollection = enable;// 参数传入修改
        CrashConfigStore.getInstance().saveConfig(instance);
    }

    public boolean isEnabled() {
        // 读取配置
        CrashConfigStore.getInstance().loadConfig(instance);
        // 返回读取结果
        return enableCrashCollection;
    }
}
