// Stand-in for the host's registrar interface, which the host calls at start-up: see README, "Stand-ins".
package com.huawei.agconnect.core;

import android.content.Context;

import java.util.List;

public interface ServiceRegistrar {
    void initialize(Context context);

    List<Service> getServices(Context context);
}
