/*
 * Uploads crash reports to the collector_url from the platform options. report posts one report's
 * JSON on a background task and deletes the file behind it only after a 2xx answer.
 * reportCachedCrashes takes the files of the fatal, non-fatal and native crash stores and hands
 * each to reportFile, which reads it, builds an EventBody and calls report. Native files are
 * rebuilt by nativeEventBody around data gathered in the current run.
 */
package com.huawei.agconnect.crash.internal.report;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.AGConnectNativeCrash;
import com.huawei.agconnect.crash.internal.AGConnectNativeInfo;
import com.huawei.agconnect.crash.internal.CrashFileStore;
import com.huawei.agconnect.crash.internal.bean.Event;
import com.huawei.agconnect.crash.internal.bean.EventBody;
import com.huawei.agconnect.crash.internal.bean.StackInfo;
import com.huawei.agconnect.crash.internal.log.CrashEventRecorder;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.concurrent.Callable;

import okio.BufferedSource;
import okio.Okio;

/**
 * Sends crash reports to the collector URL of the app's options.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    /**
     * Created when the class loads; getInstance returns this one object every time.
     */
    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the report in the background. On a 2xx answer the file, if any, is deleted and the task
     * succeeds; otherwise the task fails and the file stays for the next start.
     */
    public Task<Void> report(Context context, final CrashReport report, final File file) {
        return Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                // Looked up on every upload, so after the platform is initialised again with a new
                // URL the next report goes there.
                String url = AGConnectInstance.getInstance().getOptions().getString("service/crash/collector_url");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(report.getBody().getBytes(Charset.forName("UTF-8")));
                    out.close();
                    // getResponseCode throws IOException when nothing answers, which fails the
                    // task just as a refusal does and keeps the file.
                    int code = connection.getResponseCode();
                    // Integer division keeps the hundreds digit: 204 / 100 = 2 passes, while 302 /
                    // 100 = 3 or 500 / 100 = 5 throws.
                    if (code / 100 != 2) {
                        throw new IOException("report refused: " + code);
                    }
                } finally {
                    // Runs on success and on failure, so the connection is released even when the
                    // write or the response code throws.
                    connection.disconnect();
                }
                if (file != null && !file.delete()) {
                    Logger.e(TAG, "delete report file failed");
                }
                return null;
            }
        });
    }

    /**
     * Sends every report left on disk: the fatal, the non-fatal and the native ones.
     */
    public void reportCachedCrashes(Context context) {
        // Each file gets its own background upload; this method returns without waiting for any of
        // them, and a failed upload leaves its file in place.
        for (File file : CrashFileStore.DEFAULT.loadCrashes(context, true)) {
            reportFile(context, file, false);
        }
        for (File file : CrashEventRecorder.getInstance().getCrashFiles()) {
            reportFile(context, file, false);
        }
        // Native files are flagged so reportFile parses them with nativeEventBody instead of
        // EventBody.creatByJson.
        for (File file : new AGConnectNativeCrash(context).loadFile(context, true)) {
            reportFile(context, file, true);
        }
    }

    private void reportFile(Context context, File file, boolean isNative) {
        EventBody eventBody = null;
        try {
            BufferedSource source = Okio.buffer(Okio.source(file));
            try {
                // Crash files are written in the platform default charset.
                String text = source.readString(Charset.defaultCharset());
                eventBody = isNative ? nativeEventBody(context, text) : EventBody.creatByJson(text);
            } finally {
                source.close();
            }
        } catch (IOException e) {
            // A file that cannot be read is kept on disk and not sent.
            Logger.e(TAG, "read report file failed");
            return;
        }
        // A file that was read but gave no EventBody is deleted, so it is not read again on every
        // later pass.
        if (eventBody == null) {
            Logger.e(TAG, "drop unreadable report file " + file.getName());
            if (!file.delete()) {
                Logger.e(TAG, "delete report file failed");
            }
            return;
        }
        CrashReport report = new CrashReport(context);
        report.setEventBody(eventBody);
        report(context, report, file);
    }

    private EventBody nativeEventBody(Context context, String text) {
        // A native file that does not parse gives null here, which makes reportFile delete it.
        AGConnectNativeInfo info = AGConnectNativeInfo.creatByJson(text);
        if (info == null) {
            return null;
        }
        AGConnectNativeCrash nativeCrash = new AGConnectNativeCrash(context);
        // collectInfo fills the body with what the current run gathers, such as the header and
        // device properties; the event's time, summary, stack, user, custom keys and log lines are
        // then replaced by the values stored in the crash file.
        nativeCrash.collectInfo();
        EventBody eventBody = nativeCrash.getEventBody();
        Event event = eventBody.getEvent();
        event.setEventtime(info.getEventtime());
        event.setSummary(info.getSummary());
        StackInfo stackInfo = new StackInfo();
        stackInfo.setMessage(info.getSummary());
        stackInfo.setStack(info.getStack());
        // The native stack is one block of text, so the event carries a single StackInfo whose
        // message repeats the summary.
        event.setStack(Collections.singletonList(stackInfo));
        event.setUserId(info.getUserId());
        event.setStatusInfos(info.getStatusInfos());
        event.setLogInfos(info.getLogInfos());
        return eventBody;
    }
}
