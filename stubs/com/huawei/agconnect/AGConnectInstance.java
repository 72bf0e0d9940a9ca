// Stand-in for the host platform core that starts the library: see README, "Stand-ins".
package com.huawei.agconnect;

import android.content.Context;

import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;

import java.util.HashMap;
import java.util.Map;

public class AGConnectInstance {
    private static AGConnectInstance instance;

    private final AGConnectOptions options;
    private final Map<Class<?>, Class<?>> bindings = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    private AGConnectInstance(AGConnectOptions options) {
        this.options = options;
    }

    /**
     * The host's start: runs each registrar, keeps its service bindings, then marks the start finished.
     */
    public static void initialize(Context context, AGConnectOptions options, ServiceRegistrar... registrars) {
        instance = new AGConnectInstance(options);
        for (ServiceRegistrar registrar : registrars) {
            registrar.initialize(context);
            for (Service service : registrar.getServices(context)) {
                instance.bindings.put(service.getType(), service.getImplementation());
            }
        }
        AGCInitFinishManager.getInstance().finish();
    }

    public static AGConnectInstance getInstance() {
        return instance;
    }

    public synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null && bindings.containsKey(type)) {
            try {
                service = bindings.get(type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + bindings.get(type), e);
            }
            services.put(type, service);
        }
        return type.cast(service);
    }

    public String getIdentifier() {
        return options.getString("client/app_id");
    }

    public AGConnectOptions getOptions() {
        return options;
    }
}
