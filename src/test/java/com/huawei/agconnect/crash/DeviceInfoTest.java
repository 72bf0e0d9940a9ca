/*
 * Checks how DeviceInfo.Builder.getNetworkType turns a NetworkInfo into a code: 0 for none, for a
 * disconnected link, for ethernet or for an unknown mobile subtype; 1 for connected Wi-Fi or Wi-Fi
 * P2P; and 2, 3, 4 and 5 for mobile EDGE, HSPA, LTE and NR.
 */
package com.huawei.agconnect.crash;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.huawei.agconnect.crash.internal.bean.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void networkTypeFollowsConnectionTypeAndSubtype() {
        assertEquals(0, DeviceInfo.Builder.getNetworkType(null));
        // The same Wi-Fi type gives 0 when disconnected and 1 when connected, so the connection
        // state counts, not only the type.
        assertEquals(0, networkType(ConnectivityManager.TYPE_WIFI, 0, false));
        assertEquals(1, networkType(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals(1, networkType(DeviceInfo.Builder.TYPE_WIFI_P2P, 0, true));
        assertEquals(2, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals(3, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true));
        assertEquals(4, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals(5, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true));
        // A mobile link with an unknown subtype falls back to 0, the same as no network.
        assertEquals(0, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true));
        assertEquals(0, networkType(ConnectivityManager.TYPE_ETHERNET, 0, true));
    }

    private static int networkType(int type, int subtype, boolean connected) {
        // Builds the NetworkInfo through Robolectric's shadow, with detailed state and state set
        // together to CONNECTED or DISCONNECTED and the network always marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
            connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, subtype,
            true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        return DeviceInfo.Builder.getNetworkType(info);
    }
}
