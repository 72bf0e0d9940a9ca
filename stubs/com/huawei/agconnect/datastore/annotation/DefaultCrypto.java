// Stand-in for the host's default preference crypto: values are stored as they are. See README.
package com.huawei.agconnect.datastore.annotation;

public final class DefaultCrypto {
    private DefaultCrypto() {
    }
}
