// Stand-in for the host's task library: see README, "Stand-ins".
package com.huawei.hmf.tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    private TaskExecutors() {
    }

    /**
     * Runs each command on the thread that hands it in.
     */
    public static Executor immediate() {
        return Runnable::run;
    }
}
