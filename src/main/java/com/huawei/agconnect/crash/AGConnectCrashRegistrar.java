/*
 * Plugs crash reporting into app startup. initialize makes AGConnectCrashHandler the process-wide
 * default uncaught-exception handler and hands it the handler that was installed before. It then
 * waits in two stages: after AGC initialization finishes, LogDispatcher is initialized; after the
 * network is reported ready, a main-thread task checks the collection switch and, if it is on,
 * creates the analytics instance and asks CrashReporter to send cached crashes. getServices
 * registers CrashServiceImpl as the ICrash implementation that AGConnectCrash looks up.
 */
package com.huawei.agconnect.crash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.agconnect.AGCInitFinishManager;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.common.network.AccessNetworkManager;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.crash.internal.AGConnectCrashHandler;
import com.huawei.agconnect.crash.internal.CrashCollectionConfig;
import com.huawei.agconnect.crash.internal.CrashServiceImpl;
import com.huawei.agconnect.crash.internal.log.LogDispatcher;
import com.huawei.agconnect.crash.internal.report.CrashReporter;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;
import com.huawei.hms.analytics.HiAnalytics;

import java.util.Arrays;
import java.util.List;

public class AGConnectCrashRegistrar implements ServiceRegistrar {
    @Override
    public void initialize(final Context context) {
        Logger.d("AGConnectCrashRegistrar", "initialize");

        // Runs before the handler is installed, because the handler's collection check reads its
        // setting through SharedPrefUtil by way of CrashConfigStore.
        SharedPrefUtil.init(context);

        // 设置异常处理器
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier default handler is read first so the new handler can pass crashes on to it.
        // getInstance keeps only the arguments of its first call, so calling initialize again
        // reinstalls the same instance with the original chain.
        AGConnectCrashHandler crashHandler = AGConnectCrashHandler.getInstance(context, defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        AGCInitFinishManager.getInstance().addAGCInitFinishCallback(new AGCInitFinishManager.AGCInitFinishCallback() {
            @Override
            public void onFinish() {
                // LogDispatcher is set up only after AGC initialization has finished.
                LogDispatcher.getInstance().init(context);

                AccessNetworkManager.getInstance().addCallback(new AccessNetworkManager.AccessNetworkCallback() {
                    @Override
                    public void onNetWorkReady() {
                        // Posted to the main looper, so the switch check and the upload of cached
                        // crashes run on the main thread and not on the network callback's thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The switch is read at this point and not at startup, so turning
                                // collection off before the network becomes ready also stops the
                                // upload of cached crashes.
                                if (CrashCollectionConfig.getInstance().isEnabled()) {
                                    HiAnalytics.getInstance(context,
                                        AGConnectInstance.getInstance().getOptions().getRoutePolicy().getRouteName());

                                    CrashReporter.getInstance().reportCachedCrashes(context);
                                } else {
                                    Logger.i("AGConnectCrashRegistrar", "the collection status is off");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public List<Service> getServices(Context context) {
        return Arrays.asList(Service.builder(ICrash.class, CrashServiceImpl.class).build());
    }
}
