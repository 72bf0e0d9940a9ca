/*
 * Checks that turning crash collection off is stored in shared preferences, survives a restart,
 * and stops recording, metadata, logs and uploads until collection is turned back on.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionSwitchTest {
    @Test
    public void switchIsKeptAcrossRestartsAndNothingIsRecordedOrSentWhileOff() throws Exception {
        final Host host = Host.started();
        AGConnectCrash crash = AGConnectCrash.getInstance();
        crash.recordException(new IllegalStateException("while on"));
        Host.waitFor(() -> host.files(Host.NON_FATAL).length == 1);

        crash.enableCrashCollection(false);
        crash.setUserId("off");
        crash.setCustomKey("off", 1);
        crash.log("off");
        crash.recordException(new IllegalStateException("while off"));
        Host.crashThread(new IllegalStateException("crash while off"));
        Host.settle();
        // The user ID, custom key and log line set while off left no metadata file behind.
        assertEquals("", host.metadata());
        assertEquals(1, host.files(Host.NON_FATAL).length);
        assertEquals(0, host.files(Host.FATAL).length);
        assertEquals(0, host.collected.list().length);

        // A restart while off sends nothing, not even the non-fatal file recorded while collection
        // was on.
        host.start();
        Host.settle();
        assertFalse(host.context.getSharedPreferences("AGConnectCrash", Context.MODE_PRIVATE)
            .getBoolean("enableCrashCollection", true));
        assertEquals(0, host.collected.list().length);

        crash.enableCrashCollection(true);
        crash.recordException(new IllegalArgumentException("on again"));
        // Neither stored report carries the log line written while collection was off.
        for (JSONObject report : host.onDisk(Host.NON_FATAL, 2)) {
            assertEquals(0, report.getJSONObject("event").getJSONArray("log_infos").length());
        }
        host.start();
        host.reports(2);
        // With collection on again a fatal crash is sent without a restart, making three reports
        // in all.
        Host.crashThread(new IllegalStateException("crash on again"));
        host.reports(3);
    }
}
