/*
 * Checks the whole path of an uncaught exception: the handler installed at start records it with
 * the user ID, custom key and log line set before, the report is sent and its file deleted, and
 * the exception still reaches both the handler set before start and one set afterwards. A second
 * crash in the same process is neither recorded nor passed on.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.agconnect.crash.internal.AGConnectCrashHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FatalCrashTest {
    @Test
    public void uncaughtExceptionIsRecordedSentDeletedAndHandedOnOnce() throws Exception {
        final List<Throwable> previous = new ArrayList<>();
        final List<Throwable> later = new ArrayList<>();
        // Set before start, standing for a handler that was already in place when the crash
        // service came up.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> previous.add(error));
        final Host host = new Host();
        host.start();
        AGConnectCrash crash = AGConnectCrash.getInstance();
        crash.log("before the crash");
        crash.setUserId("u1");
        crash.setCustomKey("k", "v");
        // Waits until the custom key is written to the metadata file, so that write has finished
        // before the crash.
        Host.waitFor(() -> host.metadata().contains("\"key\":\"k\""));
        // Another library installs its handler later; the library chains it after 5 s.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> later.add(error));
        // Advances the main looper's clock by 5 seconds so the delayed re-install runs; afterwards
        // the default handler is the library's again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AGConnectCrashHandler);

        RuntimeException error = new IllegalStateException("outer", new IllegalArgumentException("inner"));
        Host.crashThread(error);

        JSONObject report = host.reports(1).get(0);
        assertEquals("app1", report.getJSONObject("header").getString("appid"));
        JSONObject event = report.getJSONObject("event");
        // Fatal reports carry level "0"; non-fatal ones carry "1".
        assertEquals("0", event.getString("level"));
        assertTrue(event.getString("summary").startsWith("java.lang.IllegalStateException|(at " + getClass().getName()));
        JSONArray stack = event.getJSONArray("stack");
        // One stack entry per throwable in the cause chain: the outer exception, then its cause
        // with a "Caused by: " prefix.
        assertEquals(2, stack.length());
        assertEquals("java.lang.IllegalStateException: outer", stack.getJSONObject(0).getString("message"));
        assertTrue(stack.getJSONObject(0).getString("stack").contains(getClass().getName()));
        assertEquals("Caused by: java.lang.IllegalArgumentException: inner", stack.getJSONObject(1).getString("message"));
        assertTrue(event.getJSONArray("thread").length() > 0);
        assertEquals("Android", event.getJSONObject("properties").getString("os"));
        assertEquals("u1", event.getString("user_id"));
        assertEquals("v", event.getJSONArray("status_infos").getJSONObject(0).getString("value"));
        assertEquals("before the crash", event.getJSONArray("log_infos").getJSONObject(0).getString("context"));
        // The fatal folder exists once the report was written; the next line waits for its file to
        // go after the upload.
        assertTrue(new File(host.context.getFilesDir(), Host.FATAL).isDirectory());
        Host.waitFor(() -> host.files(Host.FATAL).length == 0);
        // Both the handler set after start and the one set before it received the same exception
        // exactly once.
        assertEquals(Collections.singletonList(error), later);
        assertEquals(Collections.singletonList(error), previous);

        // Within one process only the first crash is recorded, and each handler runs once.
        Host.crashThread(new IllegalStateException("second"));
        Host.settle();
        assertEquals(1, host.collected.list().length);
        assertEquals(1, later.size());
        assertEquals(1, previous.size());
    }
}
