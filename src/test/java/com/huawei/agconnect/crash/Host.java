package com.huawei.agconnect.crash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import collector.CrashCollector;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.crash.internal.log.UserMetadata;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host for the tests: the collector on a free loopback port and the host's start.
 */
final class Host {
    static final String FATAL = ".AGConnectCrash_app1";
    static final String NON_FATAL = ".AGCCrashNonFatal_app1";
    static final String NATIVE = ".AGConnectNativeCrash_app1";

    final Context context = RuntimeEnvironment.getApplication();
    final File collected;
    final CrashCollector collector;

    Host() throws IOException {
        collected = Files.createTempDirectory(new File("target").toPath(), "collected").toFile();
        collector = CrashCollector.start(0, collected);
    }

    /**
     * The host's start with the given collector URL; the main looper then runs what the start posted.
     */
    void start(String url) {
        AGConnectInstance.initialize(context, new AGConnectOptions("{\"region\":\"CN\",\"client\":{\"app_id\":\"app1\","
            + "\"product_id\":\"p1\"},\"service\":{\"crash\":{\"collector_url\":\"" + url + "\"}}}"),
            new AGConnectCrashRegistrar());
        shadowOf(Looper.getMainLooper()).idle();
    }

    void start() {
        start(collector.getUrl());
    }

    static Host started() throws IOException {
        Host host = new Host();
        host.start();
        return host;
    }

    String[] files(String dir) {
        String[] names = new File(context.getFilesDir(), dir).list();
        return names == null ? new String[0] : names;
    }

    static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Waits until the folder holds this many files, each read whole as JSON, and gives them.
     */
    static List<JSONObject> readAll(final File dir, final int count) throws Exception {
        final List<JSONObject> reports = new ArrayList<>();
        waitFor(() -> {
            reports.clear();
            try {
                for (File file : dir.listFiles()) {
                    reports.add(new JSONObject(text(file)));
                }
            } catch (Exception e) {
                // no folder yet, or a file that is still being written
                return false;
            }
            return reports.size() >= count;
        });
        return reports;
    }

    /**
     * The metadata file's text, "" while there is none.
     */
    String metadata() {
        try {
            return text(new File(UserMetadata.getMetadataDir(context), UserMetadata.getFileName(context)));
        } catch (IOException e) {
            return "";
        }
    }

    List<JSONObject> onDisk(String dir, int count) throws Exception {
        return readAll(new File(context.getFilesDir(), dir), count);
    }

    List<JSONObject> reports(int count) throws Exception {
        return readAll(collected, count);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Lets the background work of a report settle before checking that nothing happened.
     */
    static void settle() throws InterruptedException {
        Thread.sleep(1500);
    }

    static void crashThread(final RuntimeException exception) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw exception;
        });
        thread.start();
        thread.join();
    }
}
