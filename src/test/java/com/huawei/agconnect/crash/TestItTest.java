/*
 * Covers the two outcomes of testIt. With the library's handler in place, the crash raised on a
 * separate thread becomes a fatal report. With another default handler installed, testIt throws on
 * the caller and shows a warning toast.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.crash.internal.CrashServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestItTest {
    @Test
    public void testCrashTakesTheFatalPath() throws Exception {
        final Host host = Host.started();
        // A separate thread is used so the uncaught exception goes to the default handler rather
        // than failing the test thread; join waits until that thread has ended.
        Thread thread = new Thread(() -> AGConnectCrash.getInstance().testIt(host.context));
        thread.start();
        thread.join();
        String summary = host.reports(1).get(0).getJSONObject("event").getString("summary");
        // The summary has the form "exception class|(at frame", and the first frame lies in
        // CrashServiceImpl.
        assertTrue(summary.startsWith("java.lang.NullPointerException|(at " + CrashServiceImpl.class.getName()));
    }

    @Test
    public void testCrashWarnsWhenAnotherHandlerReplacedTheLibrarys() throws Exception {
        final Host host = Host.started();
        // The swapped-in handler swallows nothing here, because testIt's exception reaches the
        // caller instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        assertThrows(NullPointerException.class, () -> AGConnectCrash.getInstance().testIt(host.context));
        assertEquals("The default CrashHandler is not AGC", ShadowToast.getTextOfLatestToast());
    }
}
