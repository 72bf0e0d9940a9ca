/*
 * Checks that crash files left on disk survive uploads that are refused or cannot connect, and are
 * all sent and deleted once a collector takes them. One fatal, one non-fatal and one hand-written
 * native crash are produced, then three starts follow: a collector path that refuses, a port with
 * nothing listening, and the working collector. The fatal upload must match the saved file
 * exactly.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;

import collector.CrashCollector;

import com.huawei.agconnect.crash.internal.AGConnectNativeCrash;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CachedReportsTest {
    @Test
    public void leftReportsStayWhileRefusedOrUnreachableAndGoOnceTaken() throws Exception {
        final Host host = new Host();
        // The same collector under the /refused path; nothing sent in this round reaches the
        // collected folder.
        host.start(host.collector.getUrl().replace("/crash", "/refused"));
        AGConnectCrash.getInstance().recordException(new IllegalArgumentException("non-fatal"));
        Host.crashThread(new IllegalStateException("fatal"));
        AGConnectNativeCrash nativeCrash = new AGConnectNativeCrash(host.context);
        Files.write(new File(nativeCrash.getFilePath(host.context)).toPath(),
            "{\"eventtime\":5,\"summary\":\"native\",\"stack\":\"#00 pc 0001\"}".getBytes("UTF-8"));
        Host.settle();
        assertEquals(1, host.files(Host.FATAL).length);
        // The fatal report's text is kept so the uploaded copy can be compared with it as JSON.
        File fatal = new File(host.context.getFilesDir(), Host.FATAL).listFiles()[0];
        String fatalText = Host.text(fatal);
        // A non-JSON file in the fatal folder: after the next start only the real fatal file
        // remains there, since unreadable reports are deleted rather than retried.
        Files.write(new File(fatal.getParentFile(), "garbage").toPath(), "not json".getBytes("UTF-8"));

        // Starting and then stopping a collector yields a loopback URL on which nothing listens.
        CrashCollector gone = CrashCollector.start(0, host.collected);
        gone.stop();
        host.start(gone.getUrl());
        Host.settle();
        assertEquals(1, host.files(Host.FATAL).length);
        assertEquals(1, host.files(Host.NON_FATAL).length);
        assertEquals(1, host.files(Host.NATIVE).length);
        assertEquals(0, host.collected.list().length);

        host.start();
        Set<String> summaries = new HashSet<>();
        for (JSONObject report : host.reports(3)) {
            // The part before the first "|" is the exception class for Java crashes; the native
            // summary, "native", has no "|" and stays whole.
            summaries.add(report.getJSONObject("event").getString("summary").split("\\|")[0]);
            if (report.toString().contains("java.lang.IllegalStateException: fatal")) {
                assertEquals(new JSONObject(fatalText).toString(), report.toString());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("java.lang.IllegalStateException", "java.lang.IllegalArgumentException",
            "native")), summaries);
        Host.waitFor(() -> host.files(Host.FATAL).length + host.files(Host.NON_FATAL).length
            + host.files(Host.NATIVE).length == 0);
    }
}
