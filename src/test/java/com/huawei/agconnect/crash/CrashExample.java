/*
 * Runs one demo crash end to end: a collector on a free port stores reports in a fresh folder
 * under target, the platform is initialised with options pointing at it, and testIt is called on
 * its own thread. The run then waits up to 5 seconds, 50 polls of 100 ms, for a report and prints
 * each one with its file name.
 */
package com.huawei.agconnect.crash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import collector.CrashCollector;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The host's part, as an app's platform core plays it: mvn -B test -Dtest=CrashExample
 */
@RunWith(RobolectricTestRunner.class)
public class CrashExample {
    @Test
    public void crashAndReport() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory(new File("target").toPath(), "collected").toFile();
        CrashCollector collector = CrashCollector.start(0, folder);
        AGConnectInstance.initialize(context, new AGConnectOptions("{\"region\":\"CN\",\"client\":{\"app_id\":\"10086\","
            + "\"product_id\":\"7\"},\"service\":{\"crash\":{\"collector_url\":\"" + collector.getUrl() + "\"}}}"),
            new AGConnectCrashRegistrar());
        // Runs the work that initialisation posted to the main looper before the crash is made.
        shadowOf(Looper.getMainLooper()).idle();

        // On its own thread, anything testIt throws ends only that thread and join still returns.
        Thread thread = new Thread(() -> AGConnectCrash.getInstance().testIt(context));
        thread.start();
        thread.join();
        for (int i = 0; i < 50 && folder.list().length == 0; i++) {
            Thread.sleep(100);
        }
        collector.stop();
        for (File report : folder.listFiles()) {
            System.out.println(report.getName() + ": " + Host.text(report));
        }
    }
}
