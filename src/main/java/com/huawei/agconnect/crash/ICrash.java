package com.huawei.agconnect.crash;

import android.content.Context;

/**
 * The crash service that AGConnectCrash looks up; AGConnectCrashRegistrar binds it to CrashServiceImpl.
 */
public interface ICrash {
    void createException(Context context);

    void enableCrashCollection(boolean enable);
}
