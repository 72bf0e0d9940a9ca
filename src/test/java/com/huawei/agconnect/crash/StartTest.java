/*
 * Checks the whole start path. A fatal report is left on disk before Host.start() runs. The test
 * then expects the crash handler to be installed, ICrash bound to CrashServiceImpl and the two
 * per-app folders created. Finally the leftover report must reach host.reports and its file must
 * be deleted.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.crash.internal.AGConnectCrashHandler;
import com.huawei.agconnect.crash.internal.CrashServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startInstallsHandlerBindsServiceSetsUpLogsAndSendsLeftReports() throws Exception {
        Host host = new Host();
        final File left = new File(host.context.getFilesDir(), Host.FATAL + "/left");
        // assertTrue on mkdirs also proves the fatal folder did not exist yet, so the left file is
        // the only report there at start.
        assertTrue(left.getParentFile().mkdirs());
        Files.write(left.toPath(), "{\"header\":{\"appid\":\"app1\"},\"event\":{\"summary\":\"left\"}}".getBytes("UTF-8"));

        host.start();

        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AGConnectCrashHandler);
        assertTrue(AGConnectInstance.getInstance().getService(ICrash.class) instanceof CrashServiceImpl);
        assertTrue(new File(host.context.getFilesDir(), ".AGCCrashLog_app1").isDirectory());
        assertTrue(new File(host.context.getFilesDir(), ".AGCCrashUserMetadata_app1").isDirectory());
        // Only the event summary is compared, which ties the received report to the left file's
        // content.
        assertEquals("left", host.reports(1).get(0).getJSONObject("event").getString("summary"));
        // The file is removed after sending, not during start(), so the test polls for its absence
        // instead of checking once.
        Host.waitFor(() -> !left.exists());
    }
}
