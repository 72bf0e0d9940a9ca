// Stand-in for the host's network-access gate; access is open here, see README, "Stand-ins".
package com.huawei.agconnect.common.network;

public class AccessNetworkManager {
    private static final AccessNetworkManager INSTANCE = new AccessNetworkManager();

    public static AccessNetworkManager getInstance() {
        return INSTANCE;
    }

    public void addCallback(AccessNetworkCallback callback) {
        callback.onNetWorkReady();
    }

    public interface AccessNetworkCallback {
        void onNetWorkReady();
    }
}
