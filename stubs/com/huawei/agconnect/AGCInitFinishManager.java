// Stand-in for the host's start-finished notice: see README, "Stand-ins".
package com.huawei.agconnect;

import java.util.ArrayList;
import java.util.List;

public class AGCInitFinishManager {
    private static final AGCInitFinishManager INSTANCE = new AGCInitFinishManager();

    private final List<AGCInitFinishCallback> callbacks = new ArrayList<>();
    private boolean finished;

    public static AGCInitFinishManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the callback at once when the start has finished, else when it finishes.
     */
    public synchronized void addAGCInitFinishCallback(AGCInitFinishCallback callback) {
        if (finished) {
            callback.onFinish();
        } else {
            callbacks.add(callback);
        }
    }

    synchronized void finish() {
        finished = true;
        for (AGCInitFinishCallback callback : callbacks) {
            callback.onFinish();
        }
        callbacks.clear();
    }

    public interface AGCInitFinishCallback {
        void onFinish();
    }
}
