/*
 * Process-wide uncaught-exception handler that records a crash, tries to upload it, and then
 * passes the crash down a chain of handlers. uncaughtException calls shouldHandleException, which
 * checks the collection switch and a one-shot flag and builds eventBody through collectEvent.
 * reportCrash then writes eventBody through CrashFileStore, and saveCrash waits up to one second
 * for CrashReporter to send it. Five seconds after construction, scheduleHandlerCapture records
 * any handler installed after this one as lastHandler and puts this one back on top. Three static
 * flags let each stage run at most once per process.
 */
package com.huawei.agconnect.crash.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.DeviceInfo;
import com.huawei.agconnect.crash.internal.bean.Event;
import com.huawei.agconnect.crash.internal.bean.EventBody;
import com.huawei.agconnect.crash.internal.bean.HeaderInfo;
import com.huawei.agconnect.crash.internal.bean.StackInfo;
import com.huawei.agconnect.crash.internal.bean.ThreadInfo;
import com.huawei.agconnect.crash.internal.log.LogManager;
import com.huawei.agconnect.crash.internal.log.UserMetadata;
import com.huawei.agconnect.crash.internal.report.CrashReport;
import com.huawei.agconnect.crash.internal.report.CrashReporter;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hmf.tasks.Tasks;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AGConnectCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set on the first crash and not cleared in this class, so only the first crash in a process
     * is collected and written. Later crashes go straight on to the handler chain.
     */
    private static final AtomicBoolean isHandlingException = new AtomicBoolean(false); // 是否正在处理异常(防止重复处理)
    /**
     * Lets lastHandler be invoked only once, so a handler that calls back into this one does not
     * send the crash round the chain again.
     */
    private static final AtomicBoolean isLastHandlerHandling = new AtomicBoolean(false);// 缓存崩溃最后一个处理器正在处理中
    /**
     * Lets defaultHandler be invoked only once, for the same reason as the flag above.
     */
    private static final AtomicBoolean isDefaultHandlerDone = new AtomicBoolean(false);// 缓存默认崩溃处理完成状态
    private static AGConnectCrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler; // 默认的崩溃处理器
    /**
     * Stays null until scheduleHandlerCapture finds a handler installed after this one; it is
     * called after the crash has been recorded.
     */
    private Thread.UncaughtExceptionHandler lastHandler; // 为了收集其它崩溃处理器的信息，在收集之后调用它们处理
    private Context context; // 为了下面写文件使用
    /**
     * Built by collectEvent and read by reportCrash and saveCrash during the same
     * uncaughtException call. It is null until a crash has been collected.
     */
    private EventBody eventBody; // 为了下面写文件使用

    /**
     * 构造方法实现单例，记录 defaultHandler，再延迟获取之后安装的崩溃处理器
     */
    private AGConnectCrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.context = context;
        this.defaultHandler = defaultHandler;
        lastHandler = null;
        scheduleHandlerCapture();
    }

    /**
     * 单例
     *
     * @param context        上下文
     * @param defaultHandler 默认崩溃处理器
     * @return 当前处理器对象
     */
    public static synchronized AGConnectCrashHandler getInstance(Context context,
                                                                 Thread.UncaughtExceptionHandler defaultHandler) {
        if (instance == null) {
            // Only the first caller's context and defaultHandler are kept; later calls get back
            // the same instance and their arguments are ignored.
            instance = new AGConnectCrashHandler(context, defaultHandler);
        }
        return instance;
    }

    /**
     * 处理异常的时候，主要做了三件事
     * 1. 先去收集需要的相关信息，然后再存入本地文件
     * 2. 调用了最后一个崩溃处理器去处理崩溃
     * 3. 交给默认崩溃处理器，没有则结束进程
     *
     * @param thread    线程
     * @param throwable 捕捉到的异常
     */
    @Override
    public synchronized void uncaughtException(Thread thread, Throwable throwable) {
        // The try covers collection, upload and lastHandler, so a failure in any of them is only
        // logged and the default handler or the process kill below still runs.
        try {
            if (shouldHandleException(thread, throwable)) {
                reportCrash();
            }

            if (lastHandler != null && !isLastHandlerHandling.get()) {
                isLastHandlerHandling.set(true);
                Logger.d("AGConnectCrashHandler", "set last handler handing flag as TRUE");
                lastHandler.uncaughtException(thread, throwable);
            }
        } catch (Throwable e) {
            Logger.e("AGConnectCrashHandler", "An Exception happen when handler uncaught exception");
        }

        Logger.d("AGConnectCrashHandler", "onHandlerException has done");

        // When no earlier handler existed, the process is killed here, so the crashed app does not
        // keep running.
        if (defaultHandler != null) {
            if (!isDefaultHandlerDone.get()) {
                isDefaultHandlerDone.set(true);
                defaultHandler.uncaughtException(thread, throwable);
            }
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 判断是否需要处理异常
     *
     * @param thread    线程
     * @param throwable 捕捉到的异常
     * @return true 证明需要处理 false 不需要处理
     */
    private boolean shouldHandleException(Thread thread, Throwable throwable) {
        // isEnabled reloads the stored value on every call, so the switch saved by
        // enableCrashCollection applies even across restarts.
        if (!CrashCollectionConfig.getInstance().isEnabled()) {
            Logger.i("AGConnectCrashHandler", "the collection status is off");
            return false;
        }

        if (isHandlingException.get()) {
            Logger.e("AGConnectCrashHandler", "is handling exception");
            return false;
        }
        // The flag is set before the null checks, so a crash skipped because throwable or context
        // is null still uses up the single collection.
        isHandlingException.set(true);

        Logger.e("AGConnectCrashHandler",
            "exception catch:'" + throwable + "' from thread " + thread.getName());

        if (throwable == null || context == null) {
            return false;
        }
        collectEvent(throwable);
        return true;
    }

    /**
     * 收集构建异常相关信息
     *
     * @param throwable 捕捉到的异常
     */
    private void collectEvent(Throwable throwable) {// 收集本次异常相关信息

        // 1. device信息收集 : 保存在 deviceInfo中
        DeviceInfo deviceInfo = new DeviceInfo.Builder(context).build();

        // 2. event信息收集 :
        Event.Builder builder = new Event.Builder(context);
        // Uses the same level 0 that AGConnectNativeCrash.collectInfo uses for its events.
        builder.level(0);
        builder.device(deviceInfo);
        builder.now();
        builder.summary(throwable);

        // 3. stack info :
        StackInfo stackInfo = new StackInfo.Builder(throwable, false).build();
        builder.addStack(stackInfo);

        while ((throwable = throwable.getCause()) != null) {
            builder.addStack(new StackInfo.Builder(throwable, true).build());
        }

        // 4. 线程相关信息收集
        for (Map.Entry<Thread, StackTraceElement[]> stackTrace : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] traces = stackTrace.getValue();
            // Threads whose stack trace is empty are left out of the event.
            if (traces.length > 0) {
                ThreadInfo threadInfo = new ThreadInfo.Builder(stackTrace.getKey()).build();
                builder.addThread(threadInfo);
            }
        }

        // 5. user id
        builder.userId(UserMetadata.getInstance().getUserId());

        // 6. status info
        builder.statusInfoList(UserMetadata.getInstance().getStatusInfos());

        // 7. log info
        builder.logInfoList(LogManager.getInstance().readLogs());

        // 8. header信息收集 : 保存在 headerInfo中
        Event event = builder.build();
        HeaderInfo headerInfo = new HeaderInfo.Builder(context).build();

        eventBody = new EventBody();
        eventBody.setEvent(event);
        eventBody.setHeader(headerInfo);
    }

    /**
     * 调用存文件方法。写入本地文件记录
     */
    private void reportCrash() {
        // The file is written before the upload is tried, so the crash is on disk even if the
        // one-second wait in saveCrash runs out.
        File file = CrashFileStore.DEFAULT.writeCrash(context, eventBody);
        saveCrash(file);
    }

    /**
     * 根据包路径获取处理器名字，并记录
     */
    private void scheduleHandlerCapture() {// 延时再获取其它安装的崩溃处理器
        // Runs once on the main looper after 5000 ms. A handler installed in that window becomes
        // lastHandler and this instance goes back on top. A handler installed later stays the
        // default, and this one then runs only if that handler calls it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                // Compared by class name, so any AGConnectCrashHandler already on top is left in
                // place and no chain is set up.
                if (handler != null && !AGConnectCrashHandler.class.getName().equals(handler.getClass().getName())) {
                    setLastHandler(handler);
                    Thread.setDefaultUncaughtExceptionHandler(instance); // 建立调用链路
                } else {
                    Logger.d("AGConnectCrashHandler", "default handler is AGC Crash Handler, ignore...");
                }
            }
        }, 5000);
    }

    /**
     * 记录在我们之后安装的崩溃处理器，处理异常时在收集信息之后调用它
     */
    private synchronized void setLastHandler(Thread.UncaughtExceptionHandler handler) {
        Logger.i("AGConnectCrashHandler", "record last crash handler:" + handler.getClass().getName());
        this.lastHandler = handler;
    }

    private void saveCrash(final File file) {
        // 在后台上报崩溃，最多等待 1 秒
        final CrashReport crashReport = new CrashReport(context);
        crashReport.setEventBody(eventBody);

        // A one-count latch lets the crashing thread block until the report task completes. The
        // wait is capped at one second, so a slow network cannot hold the process open for longer.
        final CountDownLatch latch = new CountDownLatch(1);

        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() {
                // TaskExecutors.immediate runs the listener on the thread that completes the task,
                // so the countdown does not depend on the thread blocked in await below.
                CrashReporter.getInstance().report(context, crashReport, file).addOnCompleteListener(TaskExecutors.immediate(),
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            latch.countDown();
                        }
                    });
                return null;
            }
        };

        Tasks.callInBackground(callable);

        try {
            // A false result means the report did not complete within one second; the handler logs
            // this and moves on down the chain without waiting further.
            if (!latch.await(1, TimeUnit.SECONDS)) {
                Logger.e("AGConnectCrashHandler", "await failed");
            }
        } catch (InterruptedException e) {
            Logger.e("AGConnectCrashHandler", e.getMessage());
        }
    }
}
