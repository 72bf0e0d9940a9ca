/*
 * Checks the paths handed to native code and the upload of a native crash file at the next start.
 * Each call of getFilePath gives a new file in the native crash folder, and the metadata and log
 * files named for the native side mirror what the Java API set. A hand-written crash file becomes
 * one report whose event fields come from the file while the header and properties come from the
 * current run.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.crash.internal.AGConnectNativeCrash;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashTest {
    @Test
    public void nativeHandlerGetsItsPathsAndItsCrashFileIsSentAtNextStart() throws Exception {
        final Host host = Host.started();
        AGConnectNativeCrash nativeCrash = new AGConnectNativeCrash(host.context);
        final File crashFile = new File(nativeCrash.getFilePath(host.context));
        // Two calls give two different paths, so each native crash gets a file of its own.
        assertNotEquals(crashFile.getPath(), nativeCrash.getFilePath(host.context));
        assertEquals(new File(host.context.getFilesDir(), Host.NATIVE), crashFile.getParentFile());
        AGConnectCrash.getInstance().log("native side reads this");
        AGConnectCrash.getInstance().setUserId("native-user");
        Host.waitFor(() -> host.metadata().contains("native-user"));
        assertTrue(Host.text(new File(nativeCrash.getMetadataFilePath(host.context))).contains("native-user"));
        assertTrue(Host.text(new File(nativeCrash.getLogFilePath(host.context))).contains("native side reads this"));

        // The file holds the fields that nativeEventBody copies: time, summary, one stack text,
        // user ID, custom keys and log lines.
        Files.write(crashFile.toPath(), ("{\"eventtime\":1700000000000,\"summary\":\"SIGSEGV\",\"stack\":\"#00 pc 0001 lib.so\","
            + "\"user_id\":\"u9\",\"status_infos\":[{\"key\":\"k\",\"value\":\"v\"}],"
            + "\"log_infos\":[{\"level\":3,\"logtime\":5,\"context\":\"last line\"}]}").getBytes("UTF-8"));
        host.start();

        JSONObject report = host.reports(1).get(0);
        assertEquals("app1", report.getJSONObject("header").getString("appid"));
        JSONObject event = report.getJSONObject("event");
        assertEquals(1700000000000L, event.getLong("eventtime"));
        assertEquals("SIGSEGV", event.getString("summary"));
        assertEquals("SIGSEGV", event.getJSONArray("stack").getJSONObject(0).getString("message"));
        assertEquals("#00 pc 0001 lib.so", event.getJSONArray("stack").getJSONObject(0).getString("stack"));
        // The user ID comes from the crash file, u9, not from the native-user set in this run.
        assertEquals("u9", event.getString("user_id"));
        assertEquals("v", event.getJSONArray("status_infos").getJSONObject(0).getString("value"));
        assertEquals("last line", event.getJSONArray("log_infos").getJSONObject(0).getString("context"));
        assertEquals("Android", event.getJSONObject("properties").getString("os"));
        // The crash file goes only after the collector accepted its report.
        Host.waitFor(() -> !crashFile.exists());
    }
}
