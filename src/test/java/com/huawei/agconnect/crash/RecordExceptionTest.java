/*
 * Checks non-fatal reports: each recordException writes one file with level "1" to the non-fatal
 * folder, at most ten are kept with the oldest dropped first, and the next start sends all ten and
 * empties the folder.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class RecordExceptionTest {
    @Test
    public void exceptionsBecomeNonFatalReportsKeptTenAtMostAndSentAtNextStart() throws Exception {
        final Host host = Host.started();
        AGConnectCrash crash = AGConnectCrash.getInstance();
        crash.recordException(new Exception("[RN]boom"));
        crash.recordException(new IllegalStateException("plain", new IllegalArgumentException("cause")));
        for (JSONObject report : host.onDisk(Host.NON_FATAL, 2)) {
            JSONObject event = report.getJSONObject("event");
            assertEquals("1", event.getString("level"));
            String message = event.getJSONArray("stack").getJSONObject(0).getString("message");
            // A message starting with "[RN]" marks the report with type "Other" and is stored
            // without that prefix, with one stack entry; the plain exception has no type key and
            // two stack entries, the second for its cause.
            if (event.has("type")) {
                assertEquals("Other", event.getString("type"));
                assertEquals("java.lang.Exception: boom", message);
                assertTrue(event.getString("summary").startsWith("java.lang.Exception|(at " + getClass().getName()));
                assertEquals(1, event.getJSONArray("stack").length());
            } else {
                assertEquals("java.lang.IllegalStateException: plain", message);
                assertEquals(2, event.getJSONArray("stack").length());
            }
        }

        // Two earlier reports plus these eight fill the folder to its limit of ten.
        for (int i = 0; i < 8; i++) {
            crash.recordException(new IllegalStateException("more " + i));
        }
        Host.waitFor(() -> host.files(Host.NON_FATAL).length == 10);
        final File oldest = Collections.min(Arrays.asList(new File(host.context.getFilesDir(), Host.NON_FATAL).listFiles()),
            Comparator.comparingLong(File::lastModified));
        // Back-dating the oldest file makes it clearly the oldest even when several files share a
        // timestamp.
        assertTrue(oldest.setLastModified(1000000L));
        // An eleventh report evicts the back-dated file, so the count stays at ten.
        crash.recordException(new IllegalStateException("eleventh"));
        Host.waitFor(() -> !oldest.exists());
        assertEquals(10, host.files(Host.NON_FATAL).length);
        assertFalse(oldest.exists());

        host.start();
        assertEquals(10, host.reports(10).size());
        Host.waitFor(() -> host.files(Host.NON_FATAL).length == 0);
    }
}
