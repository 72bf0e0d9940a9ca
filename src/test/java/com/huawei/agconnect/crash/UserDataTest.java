/*
 * Checks that user id, custom keys and log lines set through AGConnectCrash are kept in
 * host.metadata() and copied into reports. nextReport records a non-fatal exception with a
 * numbered message. It then picks that report's event out of the files on disk, so each test reads
 * what the very next report carries.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
    @Test
    public void userIdIsTrimmedCutKeptAndCarriedByTheNextReport() throws Exception {
        final Host host = Host.started();
        AGConnectCrash crash = AGConnectCrash.getInstance();
        // The id is 1500 'u' characters; trimming removes the two spaces on each side, and the
        // result is then cut to 1024 characters.
        String id = new String(new char[1500]).replace('\0', 'u');
        crash.setUserId("  " + id + "  ");
        JSONObject event = nextReport(host);
        assertEquals(id.substring(0, 1024), new JSONObject(host.metadata()).getString("user_id"));
        assertEquals(id.substring(0, 1024), event.getString("user_id"));
    }

    @Test
    public void customKeysAreKeptAsTheirStringFormUpTo64() throws Exception {
        final Host host = Host.started();
        AGConnectCrash crash = AGConnectCrash.getInstance();
        crash.setCustomKey("s", " text ");
        crash.setCustomKey("b", true);
        crash.setCustomKey("d", 2.5d);
        crash.setCustomKey("f", 1.5f);
        crash.setCustomKey("i", 7);
        crash.setCustomKey("l", 8L);
        // Six typed keys plus k0 to k63 are 70 distinct keys, but only 64 are kept: s, b, d, f, i,
        // l and k0 to k57. That is why k57 is present and k58 is null.
        for (int i = 0; i < 64; i++) {
            crash.setCustomKey("k" + i, "v");
        }
        // s is already among the kept keys, so this update still takes effect after the cap is
        // reached.
        crash.setCustomKey("s", "changed");
        JSONObject event = nextReport(host);
        for (Map<String, String> keys : new Map[] {keys(new JSONObject(host.metadata()).getJSONArray("status_infos")),
            keys(event.getJSONArray("status_infos"))}) {
            assertEquals(64, keys.size());
            assertEquals("changed", keys.get("s"));
            assertEquals("true", keys.get("b"));
            assertEquals("2.5", keys.get("d"));
            assertEquals("1.5", keys.get("f"));
            assertEquals("7", keys.get("i"));
            assertEquals("8", keys.get("l"));
            assertEquals("v", keys.get("k57"));
            assertEquals(null, keys.get("k58"));
        }
    }

    @Test
    public void logLinesAreMappedCarriedByTheNextReportAndThenGone() throws Exception {
        final Host host = Host.started();
        AGConnectCrash crash = AGConnectCrash.getInstance();
        String longLine = new String(new char[5000]).replace('\0', 'x');
        crash.log(Log.DEBUG, "debug");
        crash.log("info");
        crash.log(Log.WARN, "two\nlines");
        crash.log(Log.ERROR, longLine);
        JSONArray logs = nextReport(host).getJSONArray("log_infos");
        assertEquals(4, logs.length());
        // Reported levels are the android.util.Log constants minus one: DEBUG 3 becomes 2, the
        // default INFO 4 becomes 3, WARN 5 becomes 4 and ERROR 6 becomes 5.
        int[] levels = {2, 3, 4, 5};
        // The newline becomes a space, and the 5000-character line is cut to 4096.
        String[] lines = {"debug", "info", "two lines", longLine.substring(0, 4096)};
        for (int i = 0; i < 4; i++) {
            assertEquals(levels[i], logs.getJSONObject(i).getInt("level"));
            assertEquals(lines[i], logs.getJSONObject(i).getString("context"));
        }
        // A report takes the logged lines with it, so the report right after has none.
        assertEquals(0, nextReport(host).getJSONArray("log_infos").length());

        // The log keeps at most 64 KB: of 20 capped lines (4117 bytes each) the last 15 stay.
        for (int i = 0; i < 20; i++) {
            crash.log(i + longLine);
        }
        logs = nextReport(host).getJSONArray("log_infos");
        assertEquals(15, logs.length());
        assertEquals(("19" + longLine).substring(0, 4096), logs.getJSONObject(14).getString("context"));
    }

    /**
     * Records an exception and gives the event of the non-fatal report that it leaves on disk.
     */
    private JSONObject nextReport(final Host host) throws Exception {
        // count is one more than the non-fatal files already present, which makes the message
        // "report N" unique to this call; onDisk is asked for that many files.
        final int count = host.files(Host.NON_FATAL).length + 1;
        AGConnectCrash.getInstance().recordException(new IllegalStateException("report " + count));
        for (JSONObject report : host.onDisk(Host.NON_FATAL, count)) {
            JSONObject event = report.getJSONObject("event");
            // Earlier reports are on disk too, so the new one is found by the end of its first
            // stack message.
            if (event.getJSONArray("stack").getJSONObject(0).getString("message").endsWith("report " + count)) {
                return event;
            }
        }
        throw new AssertionError("no report " + count);
    }

    /**
     * Turns status_infos into a key-to-value map; a repeated key would keep its last value.
     */
    private static Map<String, String> keys(JSONArray statusInfos) throws Exception {
        Map<String, String> keys = new HashMap<>();
        for (int i = 0; i < statusInfos.length(); i++) {
            keys.put(statusInfos.getJSONObject(i).getString("key"), statusInfos.getJSONObject(i).getString("value"));
        }
        return keys;
    }
}
